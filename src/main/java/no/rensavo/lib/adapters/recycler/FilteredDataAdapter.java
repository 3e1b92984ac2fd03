/*
 * Shows one filtered list at a time (playlists, albums, tracks or artists), picking the row layout
 * from the model's current mode. getItemViewType maps the mode, plus position 0 in track mode, to
 * a view-type code. onCreateViewHolder turns that code into a holder, and onBindViewHolder fetches
 * the matching item from the model by position. In track mode with recent tracks present, an extra
 * first row opens the recently played screen, so track indexes are shifted by one. The row count
 * comes entirely from the model.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.splashmusic.R;

import no.rensavo.lib.activities.SeeAllActivity;
import no.rensavo.lib.adapters.holders.MyAlbumHolder;
import no.rensavo.lib.adapters.holders.MyPlaylistHolder;
import no.rensavo.lib.adapters.holders.ViewMoreHolder;
import no.rensavo.lib.adapters.holders.lists.ListsArtistHolder;
import no.rensavo.lib.adapters.holders.lists.ListsTrackHolder;
import no.rensavo.lib.fragments.SeeAllFragment;
import no.rensavo.lib.model.recycler.FilteredDataAdapterModel;

public class FilteredDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in both create and bind, so each
     * must stay distinct and be handled in both switches.
     */
    public final static int VIEW_ALBUM = 1;
    public final static int VIEW_TRACKS = 3;
    public final static int VIEW_RECENTLY_PLAYED_TRACKS = 6;
    public final static int VIEW_ARTISTS = 18;
    public final static int VIEW_PLAYLIST = 20;
    /**
     * Source of mode, count and items; it is read on every call rather than cached, so the rows
     * follow whatever state the model holds when RecyclerView asks.
     */
    private FilteredDataAdapterModel mFilteredDataAdapterModel;
    /**
     * Used to build holders, resolve strings and launch the see-all screen from the recently
     * played row.
     */
    private AppCompatActivity appCompatActivity;

    public FilteredDataAdapter(AppCompatActivity appCompatActivity, FilteredDataAdapterModel mFilteredDataAdapterModel) {
        this.appCompatActivity = appCompatActivity;
        this.mFilteredDataAdapterModel =mFilteredDataAdapterModel;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case VIEW_ALBUM:
                return MyAlbumHolder.getHolder(appCompatActivity,parent);
            case VIEW_TRACKS:
                return ListsTrackHolder.getHolder(appCompatActivity,parent);
            case VIEW_RECENTLY_PLAYED_TRACKS:
                return ViewMoreHolder.getHolder(appCompatActivity,parent);
            case VIEW_ARTISTS:
                return  ListsArtistHolder.getHolder(appCompatActivity,parent);
            case VIEW_PLAYLIST:
                return  MyPlaylistHolder.getHolder(appCompatActivity,parent);
            default:
                // Reached only for a code that getItemViewType never returns.
                throw new IllegalArgumentException("Create: Unsupported viewType " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Switching on the holder's own view type keeps each cast matched to the class created for
        // that type in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case VIEW_ALBUM:
                ((MyAlbumHolder)holder).bind(mFilteredDataAdapterModel.getAlbumByPosition(position));
                break;

            // Track index is position minus one when the recent row takes position 0. With 2
            // recent tracks, position 1 binds track 0; with none, position 1 binds track 1. The
            // model's count is expected to include that extra row, so the last track stays
            // reachable.
            case VIEW_TRACKS:
                ((ListsTrackHolder)holder).bind(mFilteredDataAdapterModel.getTracks(),position-(mFilteredDataAdapterModel.getRecentTracks().size()>0?1:0),false,null);
                break;

            // The row's button opens see-all in the online or downloaded recent mode, depending on
            // isRecentOnline, with the recently played string as its title.
            case VIEW_RECENTLY_PLAYED_TRACKS:
                ((ViewMoreHolder)holder).bind(view -> SeeAllActivity.launch(appCompatActivity,null,mFilteredDataAdapterModel.isRecentOnline()?SeeAllFragment.Mode.MODE_RECENT_ONLINE_TRACKS:SeeAllFragment.Mode.MODE_RECENT_DOWNLOADED_TRACKS,appCompatActivity.getString(R.string.recently_played),null),appCompatActivity.getString(R.string.view_recent_played));
                break;

            case VIEW_ARTISTS:
                ((ListsArtistHolder) holder).bind( mFilteredDataAdapterModel.getArtistByPosition(position));
                break;

            case VIEW_PLAYLIST:
                ((MyPlaylistHolder) holder).bind( mFilteredDataAdapterModel.getPlaylistByPosition(position));
                break;


            default:
                throw new IllegalArgumentException("Bind: Unsupported viewType " + holder.getItemViewType());
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredDataAdapterModel.getCount();
    }

    // Modes: 0 playlists, 1 albums, 2 tracks with a recently played row on top, 3 artists
    @Override
    public int getItemViewType(int position) {


        // Only position 0 becomes the recently played row, and only while the recent list is
        // non-empty; every other track-mode position is a plain track.
        if (mFilteredDataAdapterModel.getCurrentMode()== 2) {
            if (position == 0 && mFilteredDataAdapterModel.getRecentTracks().size()>0) return VIEW_RECENTLY_PLAYED_TRACKS;
            return VIEW_TRACKS;


        }else if (mFilteredDataAdapterModel.getCurrentMode()== 3) {
            return VIEW_ARTISTS;
        } else if (mFilteredDataAdapterModel.getCurrentMode()== 1) {
            return VIEW_ALBUM;
        } else if (mFilteredDataAdapterModel.getCurrentMode()== 0) {
            return VIEW_PLAYLIST;
        } else {
            // Any mode outside 0 to 3 fails here, at the first layout pass.
            throw new IllegalArgumentException("Can't resolve viewType for position " + position);
        }
    }

}
