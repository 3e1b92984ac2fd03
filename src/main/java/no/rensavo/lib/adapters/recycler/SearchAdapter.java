/*
 * Shows search results as up to four sections, in the order tracks, albums, artists and playlists,
 * each opened by a title row. Row positions are derived from the model's four counts. The counts,
 * summed in section order, give the positions of the title rows. An item row's index within its
 * section is its position minus the earlier sections' counts and minus one. getItemViewType picks
 * the row kind from these boundaries, and onBindViewHolder repeats the same arithmetic to find the
 * item.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import no.rensavo.lib.adapters.holders.TitleHolder;
import no.rensavo.lib.adapters.holders.lists.ListsAlbumHolder;
import no.rensavo.lib.adapters.holders.lists.ListsArtistHolder;
import no.rensavo.lib.adapters.holders.lists.ListsPlaylistHolder;
import no.rensavo.lib.adapters.holders.lists.ListsTrackHolder;
import no.rensavo.lib.model.recycler.SearchAdapterModel;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AppCompatActivity appCompatActivity;
    private SearchAdapterModel mSearchAdapterModel;

    public SearchAdapter(AppCompatActivity appCompatActivity, SearchAdapterModel searchAdapterModel) {
        this.appCompatActivity = appCompatActivity;
        this.mSearchAdapterModel = searchAdapterModel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Codes match those getItemViewType returns: 3 for tracks, 10 for albums, 18 for artists,
        // 19 for playlists and 28 for title rows.
        switch (viewType) {
            case 3:
                return ListsTrackHolder.getHolder(appCompatActivity, parent);
            case 18:
                return ListsArtistHolder.getHolder(appCompatActivity, parent);
            case 19:
                return ListsPlaylistHolder.getHolder(appCompatActivity, parent);
            case 10:
                return ListsAlbumHolder.getHolder(appCompatActivity, parent);
            case 28:
                return TitleHolder.getHolder(appCompatActivity, parent);
            default:
                throw new IllegalArgumentException("No holder for view type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 3:
                ((ListsTrackHolder)holder).bind(mSearchAdapterModel.getTracks(), position-1, false, null);
                break;
            // With counts of 4 tracks, 3 albums and 2 artists, the artist row at position 8 maps
            // to index 8 − 1 − 4 − 3 = 0.
            case 18:
                ((ListsArtistHolder)holder).bind(mSearchAdapterModel.getArtistByPosition(position
                        -1
                        -mSearchAdapterModel.getTracksCount()
                        -mSearchAdapterModel.getAlbumsCount()
                ));
                break;
            // With 4 tracks, the album row at position 5 maps to index 5 − 1 − 4 = 0.
            case 10:
                ((ListsAlbumHolder)holder).bind(mSearchAdapterModel.getAlbumByPosition(position
                        -1
                        -mSearchAdapterModel.getTracksCount()
                ));
                break;
            // Continuing the same example, playlist rows start at position 10, which maps to index
            // 10 − 1 − 4 − 3 − 2 = 0.
            case 19:
                ((ListsPlaylistHolder)holder).bind(mSearchAdapterModel.getPlaylistByPosition(position
                        -1
                        -mSearchAdapterModel.getTracksCount()
                        -mSearchAdapterModel.getAlbumsCount()
                        -mSearchAdapterModel.getArtistsCount()
                ));
                break;
            case 28:
                // Title rows pass the section's view type code and the query to TitleHolder. Each
                // branch also requires its section to be non-empty. So when albums count 0, the
                // shared boundary at getTracksCount() fails the albums branch and gets the artists
                // title instead.
                if(position == 0 && mSearchAdapterModel.getTracksCount() > 0) {
                    ((TitleHolder) holder).bind(3, mSearchAdapterModel.getQuery());
                }else if(position == mSearchAdapterModel.getTracksCount() && mSearchAdapterModel.getAlbumsCount() > 0){
                    ((TitleHolder) holder).bind(10, mSearchAdapterModel.getQuery());
                }else if(position == mSearchAdapterModel.getTracksCount()
                        +mSearchAdapterModel.getAlbumsCount()
                        && mSearchAdapterModel.getArtistsCount() > 0){
                    ((TitleHolder) holder).bind(18, mSearchAdapterModel.getQuery());
                }else if(position == mSearchAdapterModel.getTracksCount()
                        +mSearchAdapterModel.getAlbumsCount()
                        +mSearchAdapterModel.getArtistsCount()
                        && mSearchAdapterModel.getPlaylistsCount() > 0){
                    ((TitleHolder) holder).bind(19, mSearchAdapterModel.getQuery());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mSearchAdapterModel.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Title positions are tested first because each boundary is also where the next range
        // would begin. With 4 tracks, 3 albums and 2 artists, titles sit at 0, 4, 7 and 9.
        if(position == 0
                || position == mSearchAdapterModel.getTracksCount()
                || position == mSearchAdapterModel.getTracksCount()
                +mSearchAdapterModel.getAlbumsCount()
                || position == mSearchAdapterModel.getTracksCount()
                +mSearchAdapterModel.getAlbumsCount()
                +mSearchAdapterModel.getArtistsCount()
                || position == mSearchAdapterModel.getTracksCount()
                +mSearchAdapterModel.getAlbumsCount()
                +mSearchAdapterModel.getArtistsCount()
        ){
            return 28;
        }else {
            // Every range excludes both of its ends, so boundary positions never reach these
            // tests. Any position past the last boundary is a playlist row.
            if(position > 0 && position < mSearchAdapterModel.getTracksCount()){
                return 3;
            }else if(position > mSearchAdapterModel.getTracksCount()
                    && position < (mSearchAdapterModel.getTracksCount()
                    + mSearchAdapterModel.getAlbumsCount())){
                return 10;
            }else if(position > (mSearchAdapterModel.getTracksCount()
                    + mSearchAdapterModel.getAlbumsCount())
                    && position < (mSearchAdapterModel.getTracksCount()
                    +mSearchAdapterModel.getAlbumsCount()
                    +mSearchAdapterModel.getArtistsCount())){
                return 18;
            }else if(position > (mSearchAdapterModel.getTracksCount()
                    + mSearchAdapterModel.getAlbumsCount()
                    +mSearchAdapterModel.getArtistsCount())
            ){
                return 19;
            }
        }

        return -1;
    }
}
