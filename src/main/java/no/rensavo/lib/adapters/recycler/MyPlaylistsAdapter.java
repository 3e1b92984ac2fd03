/*
 * Shows playlists in a RecyclerView as header rows followed by playlist items, with a header at
 * every third position. Each header gets a click listener that opens the see-all screen in one of
 * four modes. The mode depends on whether the model marks that position as the user's own
 * playlists, and on the offline flag fixed at construction. A new model is applied through
 * notifyDataChanged, which diffs it against the current one so only changed rows update.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import no.rensavo.lib.activities.SeeAllActivity;
import no.rensavo.lib.adapters.diff.MyPlaylistsDiffUtilCallback;
import no.rensavo.lib.adapters.holders.BaseViewHolder;
import no.rensavo.lib.adapters.holders.MyPlaylistHolder;
import no.rensavo.lib.adapters.holders.SimpleTitleHolder;
import no.rensavo.lib.fragments.SeeAllFragment;
import no.rensavo.lib.model.recycler.MyPlaylistsAdapterModel;

public class MyPlaylistsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private MyPlaylistsAdapterModel model;
    private AppCompatActivity appCompatActivity;
    /**
     * Fixed for the adapter's lifetime; its only use is to choose between the offline and online
     * see-all mode when a header is clicked.
     */
    private boolean offline;

    private final static int HEADER = 22;
    private final static int ITEM = 20;

    public MyPlaylistsAdapter(MyPlaylistsAdapterModel model, AppCompatActivity appCompatActivity, boolean offline) {
        this.model = model;
        this.appCompatActivity = appCompatActivity;
        this.offline = offline;
    }

    /**
     * The diff has to run while the old model is still held. The field is then swapped before
     * dispatching, so rebinds caused by the dispatched updates read the new model.
     */
    public void notifyDataChanged(MyPlaylistsAdapterModel model) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MyPlaylistsDiffUtilCallback(this.model, model));
        this.model = model;
        diffResult.dispatchUpdatesTo(this);
    }


    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cases match the two codes getItemViewType can return; any other code throws.
        switch (viewType) {
            case ITEM:
                return MyPlaylistHolder.getHolder(appCompatActivity, parent);
            case HEADER:
                return SimpleTitleHolder.getHolder(appCompatActivity, parent);
            default:
                throw new IllegalArgumentException("No item for type " + viewType);
        }
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case ITEM:
                ((MyPlaylistHolder)holder).bind(model.getPlaylist(position));
                break;
            case HEADER:
                String title = model.getTitle(position, appCompatActivity);
                // Own playlists map to MODE_PLAYLISTS_MY_* and others to
                // MODE_PLAYLISTS_FOLLOWED_*, with the suffix taken from the offline flag.
                // isMyPlaylists is evaluated when the header is tapped, against the model held at
                // that moment.
                View.OnClickListener listener = view -> SeeAllActivity.launch(appCompatActivity,
                        null,
                        model.isMyPlaylists(position) ? (offline ? SeeAllFragment.Mode.MODE_PLAYLISTS_MY_OFFLINE : SeeAllFragment.Mode.MODE_PLAYLISTS_MY_ONLINE) :
                                (offline ? SeeAllFragment.Mode.MODE_PLAYLISTS_FOLLOWED_OFFLINE : SeeAllFragment.Mode.MODE_PLAYLISTS_FOLLOWED_ONLINE),
                        title,
                        null);
                ((SimpleTitleHolder)holder).bind(title, listener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return model.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 3, 6 and so on are headers, and the two positions between each pair are
        // items, e.g. 4 gives ITEM and 6 gives HEADER.
        return position % 3 == 0 ? HEADER : ITEM;
    }
}
