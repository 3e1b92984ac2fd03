/*
 * Lays out the home screen as a fixed sequence of rows built from one HomeScreen wrapped in a
 * HomeAdapterModel. getItemViewType maps positions to numeric view types in this order: a header,
 * three fixed sections, one album row per release group, two banner sections, then either a
 * most-listened song list or a single album row. onCreateViewHolder builds the holder for each
 * code, and onBindViewHolder picks its data by holder class. notifyDataChanged swaps in a new
 * model, dispatches DiffUtil updates and keeps the scroll position.
 */
package no.rensavo.lib.adapters.recycler;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import co.splashmusic.R;

import no.rensavo.lib.activities.SeeAllActivity;
import no.rensavo.lib.adapters.diff.HomeDiffUtilCallback;
import no.rensavo.lib.adapters.holders.BannerHolder;
import no.rensavo.lib.adapters.holders.ExploreHolder;
import no.rensavo.lib.adapters.holders.ListHeaderHolder;
import no.rensavo.lib.adapters.holders.SingleAlbumHolder;
import no.rensavo.lib.adapters.holders.VerticalSongListHolder;
import no.rensavo.lib.adapters.holders.section.SectionHolder;
import no.rensavo.lib.fragments.SeeAllFragment;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.HomeScreen;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.recycler.HomeAdapterModel;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only these view types are named; the other codes written inline in getItemViewType must
     * match the cases in onCreateViewHolder one for one.
     */
    private static final int MOST_LISTENING_SONGS_TYPE = 25;
    private static final int ALBUM_OF_THE_WEEK_TYPE = 9;
    private static final int HEADER = 40;
    /**
     * Replaced as a whole in notifyDataChanged; the shown code never changes it in place.
     */
    private HomeAdapterModel mHomeAdapterModel = null;
    private final AppCompatActivity appCompatActivity;
    /**
     * Header title, set once to the app name string.
     */
    private String listTitle;

    public HomeAdapter(HomeScreen theAdapterData, AppCompatActivity appCompatActivity) {
        super();
        this.mHomeAdapterModel = new HomeAdapterModel(theAdapterData);
        this.listTitle = appCompatActivity.getString(R.string.app_name);
        this.appCompatActivity = appCompatActivity;
    }

    public void notifyDataChanged(HomeScreen fullData, RecyclerView theRecyclerView) {
        final Parcelable recyclerViewState;
        // The layout state is saved before any updates are dispatched, so that the restore at the
        // end puts the list back where it was after inserted or removed rows shift it.
        recyclerViewState = theRecyclerView.getLayoutManager().onSaveInstanceState();
        // Null data leaves the current model and rows untouched.
        if (fullData == null) {
            return;
        }
        HomeAdapterModel theNewAdapterData = new HomeAdapterModel(fullData);
        final HomeDiffUtilCallback rVDiffCallback = new HomeDiffUtilCallback(mHomeAdapterModel, theNewAdapterData);
        // The diff compares the old model, still held in the field, with the new one.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(rVDiffCallback);
        // The field is switched before dispatching, because the dispatched notifications make
        // RecyclerView read counts and bind through this adapter's current model.
        mHomeAdapterModel = theNewAdapterData;
        diffResult.dispatchUpdatesTo(this);
        theRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * The declared return type is ExploreHolder, so every factory used below has to return a
     * subtype of it.
     */
    @Override
    public ExploreHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // An unknown code throws here rather than returning null.
        switch (viewType) {
            case HEADER:
                return ListHeaderHolder.HomeListHeaderHolder.getHolder(appCompatActivity, parent);
            case 38:
                return BannerHolder.getHolder(appCompatActivity, parent);
            case 30:
                return SectionHolder.GenreSectionHolder.getHolder(appCompatActivity, parent);

            case 32:
                return SectionHolder.PlaylistSectionHolder.getHolder(appCompatActivity, parent);

            case 31:
                return SectionHolder.AlbumSectionHolder.getHolder(appCompatActivity, parent);

            case 37:
                return SectionHolder.RoundBannerSectionHolder.getHolder(appCompatActivity, parent);

            case 34:
                return SectionHolder.PodcastSectionHolder.getHolder(appCompatActivity, parent);

            case 39:
                return SectionHolder.RadioBannerPlaylistSectionHolder.getHolder(appCompatActivity, parent);

            case ALBUM_OF_THE_WEEK_TYPE:
                return SingleAlbumHolder.getHolder(appCompatActivity, parent);

            case MOST_LISTENING_SONGS_TYPE:
                return VerticalSongListHolder.getHolder(appCompatActivity, parent);


            default:
                throw new IllegalArgumentException("No item for itemViewType " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Data is chosen by holder class rather than by view type, and only the album section also
        // needs the position.
        if (holder instanceof ListHeaderHolder) {
            ((ListHeaderHolder) holder).bind(listTitle, true,true);
        } else if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bindList(mHomeAdapterModel.getHomeScreen().getBannersTop(),"",false);
        } else if (holder instanceof SectionHolder.GenreSectionHolder) {
            ((SectionHolder.GenreSectionHolder) holder).bindList(mHomeAdapterModel.getHomeScreen().getGroupsOfPlaylists(), appCompatActivity.getResources().getString(R.string.genres),false);
        } else if (holder instanceof SectionHolder.PlaylistSectionHolder) {
            ((SectionHolder.PlaylistSectionHolder) holder).bindList(mHomeAdapterModel.getHomeScreen().getFeaturedPlaylist(), appCompatActivity.getResources().getString(R.string.featured_playlistts),false);
        } else if (holder instanceof SectionHolder.AlbumSectionHolder) {
            // The group index is position minus the four fixed rows above it: position 4 gives
            // group 0, and position 6 gives group 2.
            GroupsOfAlbums e = mHomeAdapterModel.getGroupOfAlbumByValidPosition(position-4);
            ((SectionHolder.AlbumSectionHolder) holder).bindList(e.albums, e.name ,false);
        } else if (holder instanceof SectionHolder.RoundBannerSectionHolder){
            ((SectionHolder.RoundBannerSectionHolder) holder).bindList(mHomeAdapterModel.getHomeScreen().getBannersThird(),appCompatActivity.getResources().getString(R.string.featured_artists),false);
        } else if (holder instanceof SectionHolder.RadioBannerPlaylistSectionHolder){
            ((SectionHolder.RadioBannerPlaylistSectionHolder) holder).bindList(mHomeAdapterModel.getHomeScreen().getBannersFirst(),appCompatActivity.getResources().getString(R.string.radio_stations),false);
        } else if (holder instanceof VerticalSongListHolder){
            // Binds only when the second banner list is non-empty and its first entry has link
            // data. That data is cast to PlaylistType and its tracks are listed, and see-all opens
            // the most-listening mode with the banner id for position 0.
            if (mHomeAdapterModel.getHomeScreen().getBannersSecond()!=null && mHomeAdapterModel.getHomeScreen().getBannersSecond().size()!=0 ) {
                if (mHomeAdapterModel.getHomeScreen().getBannersSecond().get(0).link.data!=null) {
                    ((VerticalSongListHolder) holder).bindList(((PlaylistType) mHomeAdapterModel.getHomeScreen().getBannersSecond().get(0).link.data).getTracks(), appCompatActivity.getResources().getString(R.string.most_listening), true,view -> SeeAllActivity.launch(appCompatActivity,mHomeAdapterModel.getBannerIdForPosition(0), SeeAllFragment.Mode.MODE_MOST_LISTENING_HOME_BANNER, appCompatActivity.getResources().getString(R.string.most_listening),null));
                }
            }
        } else if (holder instanceof SingleAlbumHolder ){
            // The album row uses the second entry of the same banner list, casting its link data
            // to AlbumInfo and showing that entry's title.
            if (mHomeAdapterModel.getHomeScreen().getBannersSecond()!=null && mHomeAdapterModel.getHomeScreen().getBannersSecond().size()!=0 ) {
                if (mHomeAdapterModel.getHomeScreen().getBannersSecond().get(1).link.data!=null) {
                    ((SingleAlbumHolder) holder).bindList((AlbumInfo) mHomeAdapterModel.getHomeScreen().getBannersSecond().get(1).link.data ,mHomeAdapterModel.getHomeScreen().getBannersSecond().get(1).title,false,null);

                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports no rows if no model is set.
        if (mHomeAdapterModel==null) return 0;
        return mHomeAdapterModel.getCount();

    }

    @Override
    public long getItemId(int position) {
        // Defers to the base implementation, which returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Position layout with 3 release groups: 0 header (40), 1 banner (38), 2 genres (30), 3
        // playlists (32), 4 to 6 album groups (31), 7 round banner (37), 8 radio (39). Position 9
        // is the most-listened row if valid, otherwise the album of the week, and any later
        // position also maps to the album of the week.
        if(position == 0) {
            return HEADER;
        } else if (position == 1) {
            return 38;
        } else if (position == 2) {
            return 30;
        } else if (position == 3) {
            return 32;
        } else if (position >= 4 && position < 4+mHomeAdapterModel.getNumberOfReleaseGroups()) {
            return 31;
        } else if (position == 4+mHomeAdapterModel.getNumberOfReleaseGroups()){
            return 37;
        } else if (position == 4+mHomeAdapterModel.getNumberOfReleaseGroups()+1){
            return 39;
        }else if (position == 4+mHomeAdapterModel.getNumberOfReleaseGroups()+2 && mHomeAdapterModel.isSeconBannerMostLisenValid()){
            return MOST_LISTENING_SONGS_TYPE;
        } else {
            return ALBUM_OF_THE_WEEK_TYPE;
        }

    }

}
