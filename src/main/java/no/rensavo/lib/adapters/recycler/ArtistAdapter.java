/*
 * Builds an artist page as a vertical list: header, action buttons and bio in the first three
 * rows, then an optional top-songs list and horizontal sections for releases and videos.
 * getItemViewType picks the row kind from its position and from whether the model has tracks, and
 * isVideoSection tells the two section rows apart by counting which blocks are present. Each row
 * reads the artist and its lists from the ArtistAdapterModel, which also supplies the total count,
 * and the see-all buttons open SeeAllActivity for the artist id in a mode that matches the row.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.splashmusic.R;

import no.rensavo.lib.activities.SeeAllActivity;
import no.rensavo.lib.adapters.holders.ArtistBioHolder;
import no.rensavo.lib.adapters.holders.ArtistButtonsHolder;
import no.rensavo.lib.adapters.holders.ArtistHeaderHolder;
import no.rensavo.lib.adapters.holders.VerticalSongListHolder;
import no.rensavo.lib.adapters.holders.section.SectionHolder;
import no.rensavo.lib.fragments.SeeAllFragment;
import no.rensavo.lib.model.recycler.ArtistAdapterModel;

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_HEADER = 17;
    private static final int VIEW_BIO = 14;
    private static final int VIEW_BUTTONS = 23;
    private static final int VIEW_SONGS = 25;
    private static final int VIEW_SECTION = 31;

    private ArtistAdapterModel mArtistAdapterModel;
    private AppCompatActivity mContext;

    public ArtistAdapter(AppCompatActivity context, ArtistAdapterModel artistAdapterModel) {
        this.mContext = context;
        this.mArtistAdapterModel = artistAdapterModel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        switch (i) {
            case VIEW_HEADER:
                return ArtistHeaderHolder.getHolder(mContext, viewGroup);
            case VIEW_BIO:
                return ArtistBioHolder.getHolder(mContext, viewGroup);
            case VIEW_BUTTONS:
                return ArtistButtonsHolder.getHolder(mContext, viewGroup);
            case VIEW_SONGS:
                return VerticalSongListHolder.getHolder(mContext, viewGroup);
            case VIEW_SECTION:
                // Both the release and the video sections use the album section holder, so one
                // view type serves both.
                return SectionHolder.AlbumSectionHolder.getHolder(mContext, viewGroup);
            default:
                throw new IllegalStateException("Illegal view type " + i);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        switch (viewHolder.getItemViewType()) {
            case VIEW_HEADER:
                ((ArtistHeaderHolder) viewHolder).bind(mArtistAdapterModel.getArtistTop().getArtist(), mArtistAdapterModel.getFirstReleaseCoverUrl());
                break;
            case VIEW_BIO:
                ((ArtistBioHolder) viewHolder).bind(mArtistAdapterModel.getArtistTop().getArtist());
                break;
            case VIEW_BUTTONS:
                ((ArtistButtonsHolder) viewHolder).bind(mArtistAdapterModel.getArtistTop());
                break;
            case VIEW_SONGS:
                (((VerticalSongListHolder) viewHolder)).bindList(mArtistAdapterModel.getTracks(),
                        mContext.getResources().getString(R.string.top_song),
                        true,
                        view -> SeeAllActivity.launch(mContext,
                                mArtistAdapterModel.getArtistTop().getArtist().id,
                                SeeAllFragment.Mode.MODE_MOST_LISTENING_ARTIST_TOP,
                                mContext.getResources().getString(R.string.top_song), null));
                break;
            case VIEW_SECTION:
                // The title is computed once and used both as the section heading and as the title
                // passed to the see-all screen.
                String title = mContext.getResources().getString(isVideoSection(i) ? R.string.top_videos : R.string.top_releases);
                (((SectionHolder) viewHolder)).bindList(isVideoSection(i) ? mArtistAdapterModel.getVideos() : mArtistAdapterModel.getReleases(),
                        title,
                        true,
                        view -> SeeAllActivity.launch(mContext,
                                mArtistAdapterModel.getArtistTop().getArtist().id,
                                isVideoSection(i) ? SeeAllFragment.Mode.MODE_ARTIST_RELEASES_VIDEO : SeeAllFragment.Mode.MODE_ARTIST_RELEASES_AUDIO,
                                title,
                                null));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mArtistAdapterModel.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return VIEW_HEADER;
        }
        if(position == 1) {
            return VIEW_BUTTONS;
        }
        if(position == 2) {
            return VIEW_BIO;
        }
        // Row 3 holds top songs only when there are tracks; otherwise it falls through and becomes
        // the first section row.
        if(position == 3 && mArtistAdapterModel.getTracksCount() != 0) {
            return VIEW_SONGS;
        }
        // Every later row is a section; whether it shows releases or videos is settled by
        // isVideoSection at bind time.
        return VIEW_SECTION;
    }

    /**
     * Finds the video section as the last block when videos exist. Each present block adds one to
     * a base of 2, the bio row: with tracks, releases and videos all present the start is 5, so
     * row 3 is songs, row 4 releases and row 5 videos; with no tracks it is 4, so row 3 is
     * releases and row 4 videos.
     */
    private boolean isVideoSection(int i) {
        int trackCount = mArtistAdapterModel.getTracksCount() == 0 ? 0 : 1;
        int releaseCount = mArtistAdapterModel.getReleasesCount() == 0 ? 0 : 1;
        int videoCount = mArtistAdapterModel.getVideosCount() == 0 ? 0 : 1;

        int startPosition = 2;
        startPosition += trackCount != 0 ? 1 : 0;
        startPosition += releaseCount != 0 ? 1 : 0;
        startPosition += videoCount != 0 ? 1 : 0;

        // Without videos no row counts as a video section, so every section row shows releases.
        return i == startPosition && videoCount != 0;
    }
}
