/*
 * Tells RecyclerView's DiffUtil how the home screen model changed between two snapshots. Each list
 * size is the model's count, and a null model counts as empty. Both item checks ignore the
 * positions and compare the two models' home screens as whole objects. So any difference, or a
 * home screen missing on either side, makes every item compare as different.
 */
package no.rensavo.lib.adapters.diff;

import androidx.recyclerview.widget.DiffUtil;

import no.rensavo.lib.model.recycler.HomeAdapterModel;

public class HomeDiffUtilCallback extends DiffUtil.Callback {

    private HomeAdapterModel oldData;
    private HomeAdapterModel newData;

    public HomeDiffUtilCallback(HomeAdapterModel oldList, HomeAdapterModel newList) {
        this.oldData = oldList;
        this.newData = newList;
    }

    @Override
    public int getOldListSize() {
        // The count is taken from the whole model, so one home screen object stands behind every
        // row position.
        return oldData == null ? 0 : oldData.getCount();
    }

    @Override
    public int getNewListSize() {
        return newData == null ? 0 : newData.getCount();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        if (oldData.getHomeScreen() != null && newData.getHomeScreen() != null) {
            return oldData.getHomeScreen().equals(newData.getHomeScreen());
        } else return false;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        if (oldData.getHomeScreen() != null && newData.getHomeScreen() != null) {
            return oldData.getHomeScreen().equals(newData.getHomeScreen());
        } else return false;
    }
}
