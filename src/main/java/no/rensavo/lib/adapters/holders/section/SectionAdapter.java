/*
 * Drives one RecyclerView section in which every row uses the same holder class, chosen by the
 * integer itemType given at construction. onCreateViewHolder gets that holder from getItem, and
 * onBindViewHolder hands it the item at each position. notifyDataChanged swaps in a new list while
 * DiffUtil dispatches only the changes. For item types 1 and 3, getItemId turns each item's string
 * id into a numeric row id.
 */
package no.rensavo.lib.adapters.holders.section;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.utils.ListDiffCallback;

public class SectionAdapter<ITEM extends ListDiffCallback.DiffComparable<ITEM>> extends RecyclerView.Adapter<BaseSectionHolder<ITEM>> {
    /**
     * Holds the list that was passed in, not a copy; notifyDataChanged replaces it.
     */
    private List<ITEM> data;
    /**
     * Fixed for the adapter's life; getItem maps codes 0 to 8 to holder classes.
     */
    private int itemType;
    private AppCompatActivity appCompatActivity;

    public SectionAdapter(List<ITEM> data, int itemType, AppCompatActivity appCompatActivity) {
        this.data = data;
        this.itemType = itemType;
        this.appCompatActivity = appCompatActivity;
    }

    public void notifyDataChanged(List<ITEM> newData) {
        // The diff needs the old list, so the field is replaced only after calculateDiff. It is
        // also replaced before dispatchUpdatesTo, because the rebinds that dispatch triggers read
        // the new list.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback(this.data, newData));
        this.data = newData;
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public BaseSectionHolder<ITEM> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; the holder comes from itemType alone and is cast to the adapter's
        // item type.
        return (BaseSectionHolder<ITEM>) getItem(parent);
    }

    @Override
    public void onBindViewHolder(BaseSectionHolder<ITEM> holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // 1 = album, 3 = playlist
        if (itemType == 1) {
            // Long.parseLong needs a decimal id: "123" gives row id 123, while a non-numeric id
            // throws NumberFormatException. The casts assume each code's list holds items of that
            // type.
            return Long.parseLong(((AlbumInfo) data.get(position)).id);
        }
        if (itemType == 3) {
            return Long.parseLong(((PlaylistType) data.get(position)).getId());
        }else {
            return super.getItemId(position);
        }
    }

    /**
     * An unknown itemType is detected only here, when the first row is created, and raises an
     * UnsupportedOperationException.
     */
    private BaseSectionHolder<?> getItem(ViewGroup parent) {
        switch (itemType) {
            case 1:
                return AlbumHolder.getHolder(appCompatActivity, parent);
            case 7:
                return AlbumGroupHolder.getHolder(appCompatActivity, parent);
            case 2:
                return ArtistHolder.getHolder(appCompatActivity, parent);
            case 0:
                return GenreHolder.getHolder(appCompatActivity, parent);
            case 3:
                return PlaylistHolder.getHolder(appCompatActivity, parent);
            case 4:
                return RadioRawHolder.getHolder(appCompatActivity, parent);
            case 5:
                return RadioBannerPlaylistHolder.getHolder(appCompatActivity, parent);
            case 6:
                return PodcastHolder.getHolder(appCompatActivity, parent);
            case 8:
                return RoundBannerHolder.getHolder(appCompatActivity, parent);
            default:
                throw new UnsupportedOperationException("Cant create holder for type SectionItemType = " + itemType);
        }
    }
}
