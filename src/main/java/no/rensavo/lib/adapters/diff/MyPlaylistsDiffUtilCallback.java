/*
 * DiffUtil calls these methods with positions in the old and new snapshots. A row's kind comes
 * from its position: positions divisible by 3 (0, 3, 6) are title rows, the rest are playlist
 * rows. Identity uses the title id or the playlist id, while contents also compare the playlist's
 * title and cover URLs.
 */
package no.rensavo.lib.adapters.diff;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.recycler.MyPlaylistsAdapterModel;

/**
 * Diffs two MyPlaylistsAdapterModel snapshots row by row: title rows by their title, playlist rows
 * by playlist id. A null snapshot counts as size 0.
 */
public class MyPlaylistsDiffUtilCallback extends DiffUtil.Callback {

    private MyPlaylistsAdapterModel oldData;
    private MyPlaylistsAdapterModel newData;

    public MyPlaylistsDiffUtilCallback(MyPlaylistsAdapterModel oldList, MyPlaylistsAdapterModel newList) {
        this.oldData = oldList;
        this.newData = newList;
    }

    @Override
    public int getOldListSize() {
        return oldData == null ? 0 : oldData.getItemCount();
    }

    @Override
    public int getNewListSize() {
        return newData == null ? 0 : newData.getItemCount();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Every third row is a title row (see MyPlaylistsAdapter.getItemViewType).
        boolean oldHeader = oldItemPosition % 3 == 0;
        // For example, old position 3 against new position 4 pairs a title row with a playlist
        // row, so the result is false at once.
        boolean newHeader = newItemPosition % 3 == 0;
        if (oldHeader != newHeader) {
            return false;
        }
        if (oldHeader) {
            // Title rows whose title ids are equal count as the same row, which lets a moved
            // section title be detected as a move.
            return oldData.getTitleId(oldItemPosition) == newData.getTitleId(newItemPosition);
        }
        PlaylistInfo oldItem = oldData.getPlaylist(oldItemPosition);
        PlaylistInfo newItem = newData.getPlaylist(newItemPosition);
        if (oldItem == null || newItem == null) {
            // Two null playlists count as the same row; a single null does not.
            return oldItem == newItem;
        }
        return TextUtils.equals(oldItem.id, newItem.id);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls this only for pairs that areItemsTheSame accepted, so the old position
        // alone tells the row's kind.
        if (oldItemPosition % 3 == 0) {
            return oldData.getTitleId(oldItemPosition) == newData.getTitleId(newItemPosition);
        }
        PlaylistInfo oldItem = oldData.getPlaylist(oldItemPosition);
        PlaylistInfo newItem = newData.getPlaylist(newItemPosition);
        if (oldItem == null || newItem == null) {
            return oldItem == newItem;
        }
        // If the id is the same but the title or the cover URLs changed, the row is treated as
        // changed and rebound.
        return TextUtils.equals(oldItem.title, newItem.title)
                && TextUtils.equals(oldItem.uniqueAlbumCoverUrls, newItem.uniqueAlbumCoverUrls);
    }
}
