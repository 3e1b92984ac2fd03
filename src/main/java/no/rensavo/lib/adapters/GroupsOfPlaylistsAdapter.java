/*
 * Shows playlists in a RecyclerView, creating a ListsPlaylistHolder for every view type. update
 * compares the current list with the new one through DiffUtil by case-insensitive id, swaps in the
 * new list and dispatches only the changed positions. clear empties the list and redraws
 * everything.
 */
package no.rensavo.lib.adapters;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.adapters.holders.BaseViewHolder;
import no.rensavo.lib.adapters.holders.lists.ListsPlaylistHolder;
import no.rensavo.lib.model.PlaylistInfo;

public class GroupsOfPlaylistsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Empty until the first update call; update keeps the caller's list by reference.
     */
    private List<PlaylistInfo> playlists = new ArrayList<>();
    private AppCompatActivity appCompatActivity;

    public GroupsOfPlaylistsAdapter(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ListsPlaylistHolder.getHolder(appCompatActivity, parent);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ListsPlaylistHolder
        // instances.
        ListsPlaylistHolder listsGroupHolder = (ListsPlaylistHolder) holder;
        listsGroupHolder.bind(playlists.get(position));
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public void clear() {
        // After an update this empties the caller's own list, because update keeps that list by
        // reference.
        playlists.clear();
        notifyDataSetChanged();
    }

    public void update(final List<PlaylistInfo> newPlaylists) {
        // calculateDiff runs on the calling thread before playlists is replaced, so the callbacks
        // still read the old list.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return playlists.size();
            }

            @Override
            public int getNewListSize() {
                return newPlaylists.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                PlaylistInfo oldItem = playlists.get(oldItemPosition);
                PlaylistInfo newItem = newPlaylists.get(newItemPosition);
                // Null entries never match, so a null on either side is treated as a removal plus
                // an insertion; a non-null old item must have a non-null id, or equalsIgnoreCase
                // is called on null.
                return oldItem != null && newItem != null && oldItem.id.equalsIgnoreCase(newItem.id);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                PlaylistInfo oldItem = playlists.get(oldItemPosition);
                PlaylistInfo newItem = newPlaylists.get(newItemPosition);
                // Contents are judged by id alone, so update never rebinds an item whose id
                // matches, whatever its other fields hold.
                return oldItem != null && newItem != null && oldItem.id.equalsIgnoreCase(newItem.id);
            }
        });
        // The new list must be in place before dispatching, because the dispatched notifications
        // make the RecyclerView bind against playlists.
        playlists = newPlaylists;
        diffResult.dispatchUpdatesTo(this);
    }
}
