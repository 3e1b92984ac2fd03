/*
 * Shows one kind of catalogue item in a flat list: tracks, albums, artists or playlists, fixed by
 * the mode given at construction. The mode doubles as the view type of every row. So
 * onCreateViewHolder builds one holder kind, and onBindViewHolder casts the list elements to the
 * matching model type. sortName re-sorts the list by title in place. update replaces the list and
 * diffs old against new by item id and content.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import no.rensavo.lib.adapters.holders.BaseViewHolder;
import no.rensavo.lib.adapters.holders.lists.ListsAlbumHolder;
import no.rensavo.lib.adapters.holders.lists.ListsArtistHolder;
import no.rensavo.lib.adapters.holders.lists.ListsPlaylistHolder;
import no.rensavo.lib.adapters.holders.lists.ListsTrackHolder;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;

public class SeeAllAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Mode values, which also serve as the view type codes; any other mode makes
     * onCreateViewHolder throw.
     */
    public static final int TRACKS = 3;
    public static final int ALBUMS = 10;
    public static final int ARTISTS = 18;
    public static final int PLAYLISTS = 19;

    private AppCompatActivity appCompatActivity;

    private int mode;
    /**
     * Raw list holding Track, Artist, AlbumInfo, AlbumType, PlaylistInfo or PlaylistType elements.
     * The constructor stores the caller's list object itself, so sorting here reorders the
     * caller's list too.
     */
    private List data = new ArrayList();

    public SeeAllAdapter(int mode, List data, AppCompatActivity appCompatActivity) {
        this.mode = mode;
        this.data = data;
        this.appCompatActivity = appCompatActivity;
    }

    public void sortName(boolean isChecked) {
        // Sorts the held list in place by title, then redraws every row, since any item's position
        // may have changed.
        Collections.sort(data,new SortComparator(isChecked));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case TRACKS:
                return ListsTrackHolder.getHolder(appCompatActivity, parent);
            case ALBUMS:
                return ListsAlbumHolder.getHolder(appCompatActivity, parent);
            case ARTISTS:
                return ListsArtistHolder.getHolder(appCompatActivity, parent);
            case PLAYLISTS:
                return ListsPlaylistHolder.getHolder(appCompatActivity, parent);
            default:
                throw new IllegalArgumentException("No view holder for view type = "+viewType);
        }
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

            switch (mode) {
                case TRACKS:
                    ((ListsTrackHolder) holder).bind(data, position, false, null);
                    break;
                case ALBUMS:
                    // Album lists may hold AlbumType wrappers or bare AlbumInfo. Wrappers are
                    // unwrapped, so the holder gets an AlbumInfo either way.
                    AlbumInfo album = data.get(position) instanceof AlbumType ? ((AlbumType) data.get(position)).getAlbumInfo() :
                            (AlbumInfo) data.get(position);
                    ((ListsAlbumHolder) holder).bind(album);
                    break;
                case ARTISTS:
                    ((ListsArtistHolder) holder).bind((Artist) data.get(position));
                    break;
                case PLAYLISTS:
                    // Playlists are unwrapped the same way, from PlaylistType to PlaylistInfo.
                    PlaylistInfo playlist = data.get(position) instanceof PlaylistType ? ((PlaylistType)data.get(position)).getPlaylistInfo() :
                            (PlaylistInfo)data.get(position);
                    ((ListsPlaylistHolder) holder).bind(playlist);
                    break;
            }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mode;
    }


    public void update(List data){

        final List newData = data;

        // The callback reads the current field for the old side, so the diff has to run before the
        // field is replaced. The field is then set before dispatch, so rebinds triggered by it see
        // the new list.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return SeeAllAdapter.this.data.size();
            }

            @Override
            public int getNewListSize() {
                return newData.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                Object oldItem = SeeAllAdapter.this.data.get(oldItemPosition);
                Object newItem = newData.get(newItemPosition);
                // Items match by id, compared ignoring case, for whichever model type the old item
                // has. The new item is cast to that same type, so both lists must hold the same
                // element type. Nulls and other types never match, so such rows are treated as
                // removed and reinserted.
                if(oldItem != null && newItem != null){

                    if(oldItem instanceof Artist){
                        return ((Artist)oldItem).id.equalsIgnoreCase(((Artist)newItem).id);
                    }else if(oldItem instanceof Track){
                        return ((Track)oldItem).id.equalsIgnoreCase(((Track)newItem).id);
                    }else if(oldItem instanceof PlaylistInfo){
                        return ((PlaylistInfo)oldItem).id.equalsIgnoreCase(((PlaylistInfo)newItem).id);
                    }else if(oldItem instanceof PlaylistType){
                        return ((PlaylistType)oldItem).getPlaylistInfo().id.equalsIgnoreCase(((PlaylistType)newItem).getPlaylistInfo().id);
                    }else if(oldItem instanceof AlbumInfo){
                        return ((AlbumInfo)oldItem).id.equalsIgnoreCase(((AlbumInfo)newItem).id);
                    }else if(oldItem instanceof AlbumType){
                        return ((AlbumType)oldItem).getAlbumInfo().id.equalsIgnoreCase(((AlbumType)newItem).getAlbumInfo().id);
                    }
                }
                return false;
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                Object oldItem = SeeAllAdapter.this.data.get(oldItemPosition);
                Object newItem = newData.get(newItemPosition);
                if(oldItem != null && newItem != null){
                    // Matched items are compared with equals. A null on either side counts as
                    // changed content, so that row is rebound.
                    return oldItem.equals(newItem);
                }
                return false;
            }
        });

        SeeAllAdapter.this.data = data;
        diffResult.dispatchUpdatesTo(SeeAllAdapter.this);
    }

    /**
     * Orders items by title using String.compareTo, which is case-sensitive: in ascending order
     * "Zed" comes before "abc" because uppercase letters sort below lowercase ones. Descending
     * order negates the result.
     */
    private static class SortComparator implements Comparator {

        private boolean ascending = true;

        SortComparator(boolean ascending){
            this.ascending = ascending;
        }

        @Override
        public int compare(Object item1, Object item2) {
            int result = 0;
            // The first item's type picks the branch, and the second item is cast to the same
            // type, so the list must not mix kinds. Items of any other type compare as equal, and
            // since Collections.sort is stable they keep their relative order.
            if(item1 instanceof Artist){
                result = ascending ? ((Artist)item1).title.compareTo(((Artist)item2).title) : -1 *
                        ((Artist)item1).title.compareTo(((Artist)item2).title);
            }else if(item1 instanceof Track){
                result = ascending ? ((Track)item1).title.compareTo(((Track)item2).title) : -1 *
                        ((Track)item1).title.compareTo(((Track)item2).title);
            }else if(item1 instanceof PlaylistInfo){
                result = ascending ? ((PlaylistInfo)item1).title.compareTo(((PlaylistInfo)item2).title) : -1 *
                        ((PlaylistInfo)item1).title.compareTo(((PlaylistInfo)item2).title);
            }else if(item1 instanceof PlaylistType){
                result = ascending ? ((PlaylistType)item1).getPlaylistInfo().title.compareTo(
                        ((PlaylistType)item2).getPlaylistInfo().title) : -1 *
                        ((PlaylistType)item1).getPlaylistInfo().title.compareTo(
                                ((PlaylistType)item2).getPlaylistInfo().title);
            }else if(item1 instanceof AlbumInfo){
                result = ascending ? ((AlbumInfo)item1).title.compareTo(((AlbumInfo)item2).title) : -1 *
                        ((AlbumInfo)item1).title.compareTo(((AlbumInfo)item2).title);
            }else if(item1 instanceof AlbumType){
                result = ascending ? ((AlbumType)item1).getAlbumInfo().title.compareTo(
                        ((AlbumType)item2).getAlbumInfo().title) : -1 *
                        ((AlbumType)item1).getAlbumInfo().title.compareTo(
                                ((AlbumType)item2).getAlbumInfo().title);
            }
            return result;
        }
    }

}
