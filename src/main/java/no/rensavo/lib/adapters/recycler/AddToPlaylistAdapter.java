/*
 * Lists the user's playlists under a header so one can be picked. Rows follow a fixed layout: row
 * 0 is the header, and when there is at least one playlist, row 1 is a title, row 2 repeats the
 * first playlist, row 3 is a second title and rows from 4 on hold the playlists in order.
 * getItemCount, getItemViewType and onBindViewHolder all rely on this mapping, and updateAdapter
 * keeps it when turning list changes into row changes.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import co.splashmusic.R;

import java.util.List;

import no.rensavo.lib.adapters.holders.AddToPlaylistHeaderHolder;
import no.rensavo.lib.adapters.holders.BaseViewHolder;
import no.rensavo.lib.adapters.holders.SimpleTitleHolder;
import no.rensavo.lib.adapters.holders.lists.ListsPlaylistHolder;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.OffsetListUpdateCallback;

public class AddToPlaylistAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_HEADER = 13;
    private static final int TYPE_TITLE = 22;
    private static final int TYPE_PLAYLIST = 19;
    private List<PlaylistInfo> data;
    private AppCompatActivity appCompatActivity;


    /**
     * Passed to each playlist row as it is bound, so rows bound before a change keep the listener
     * that was set when they were bound.
     */
    private AddToPlaylistAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onPlaylistClicked(PlaylistInfo item);
    }

    public void setOnItemClickListener(final AddToPlaylistAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public AddToPlaylistAdapter(AppCompatActivity activity, final List<PlaylistInfo> data) {
        this.appCompatActivity = activity;
        this.data = data;
    }

    public void updateAdapter(List<PlaylistInfo> newData) {
        // The diff compares the old list with the new one, so it has to be computed before data is
        // replaced.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback(data, newData));
        // More than one row means the old list had playlists, since an empty list yields only the
        // header row.
        boolean hadPlaylists = getItemCount() > 1;
        this.data = newData;
        // The playlists start at row 4. The titles and the recent slot come and go with the first
        // playlist, and the recent slot shows whichever playlist is first.
        if (hadPlaylists && !newData.isEmpty()) {
            diffResult.dispatchUpdatesTo(new OffsetListUpdateCallback(this, 4));
            notifyItemChanged(2);
        } else {
            // Going from no playlists to some, or back, also adds or removes the three fixed rows,
            // which the offset diff does not cover, so everything is reloaded.
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return AddToPlaylistHeaderHolder.getHolder(appCompatActivity, parent);
            case TYPE_PLAYLIST:
                return ListsPlaylistHolder.getHolder(appCompatActivity, parent);
            case TYPE_TITLE:
                return SimpleTitleHolder.getHolder(appCompatActivity, parent);
            default:
                throw new IllegalStateException("Illegal view type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_PLAYLIST:
                PlaylistInfo playlistInfo;
                // Row 2 is the recent slot and shows the first playlist; row 4 maps to index 0, so
                // with two playlists rows 4 and 5 show indices 0 and 1.
                if (position == 2) {
                    playlistInfo = data.get(0);
                } else {
                    playlistInfo = data.get(position - 4);
                }
                ((ListsPlaylistHolder) holder).bind(playlistInfo, mOnItemClickListener);
                break;
            case TYPE_TITLE:
                // The two title rows get different strings: row 1 heads the recent slot and row 3
                // heads the full list.
                if (position == 1) {
                    ((SimpleTitleHolder) holder).bind(appCompatActivity.getString(R.string.recent_playlist));
                } else if (position == 3) {
                    ((SimpleTitleHolder) holder).bind(appCompatActivity.getString(R.string.all_playlists));
                }
                break;
            case TYPE_HEADER:
                ((AddToPlaylistHeaderHolder) holder).bind();
                break;
            default:
                throw new IllegalStateException("Illegal view type " + holder.getItemViewType());
        }

    }

    @Override
    public int getItemCount() {
        if (data == null)
            return 0;
        // Example: two playlists give 1 + 2 + 3 = 6 rows, while an empty list gives only the
        // header row.
        return 1 + data.size() + (data.size() != 0 ? 3 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // Any other position, including the recent slot at row 2, is a playlist row.
        if (position == 1 || position == 3)
            return TYPE_TITLE;
        return TYPE_PLAYLIST;
    }
}
