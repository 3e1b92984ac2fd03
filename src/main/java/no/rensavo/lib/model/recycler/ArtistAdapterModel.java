/*
 * Holds one ArtistTop and turns it into row counts and section lists for the artist screen's
 * RecyclerView, asking that view's adapter to redraw when data changes. setArtistTop swaps in new
 * data and refreshes every row, while notifyTracks refreshes only the track rows. The list getters
 * return the ArtistTop's own lists, or fresh empty lists when there is no ArtistTop.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.ArtistTop;
import no.rensavo.lib.model.Track;

public class ArtistAdapterModel
{
    private RecyclerView rvReleases;
    private ArtistTop artistTop = new ArtistTop();

    public ArtistAdapterModel(RecyclerView rvReleases)
    {
        this.rvReleases = rvReleases;
    }

    /**
     * Three rows are always present, plus one per non-empty section; for example tracks and videos
     * but no releases give 3 + 1 + 1 = 5.
     */
    public int getCount()
    {
        int count = 3;

        if (getTracksCount() != 0)
            count += 1;

        if (getReleasesCount() != 0)
            count += 1;

        if (getVideosCount() != 0)
            count += 1;

        return count;
    }

    public String getFirstReleaseCoverUrl()
    {
        // Returns null when there are no albums; otherwise the cover of the first album in list
        // order.
        if (artistTop == null || artistTop.getAlbums() == null || artistTop.getAlbums().size() <= 0)
            return null;

        return artistTop.getAlbums().get(0).coverUrl;
    }


    public void notifyTracks()
    {
        // Track rows are taken to start at adapter position 4, and the range covers at most five
        // tracks, matching the cap in getTracksCount.
        rvReleases.getAdapter().notifyItemRangeChanged(4, getTracksCount() <= 5 ? getTracksCount() : 5);
    }

    public void setArtistTop(ArtistTop artistTop)
    {
        // A null argument is ignored, so the field keeps its last value, starting with the empty
        // ArtistTop it is initialised with.
        if (artistTop == null)
            return;

        this.artistTop = artistTop;
        rvReleases.getAdapter().notifyDataSetChanged();
    }

    public int getReleasesCount()
    {
        if (artistTop == null)
            return 0;

        return artistTop.getAlbumsCount();
    }

    public int getVideosCount()
    {
        if (artistTop == null)
            return 0;

        return artistTop.getVideosCount();
    }

    public List<AlbumInfo> getReleases()
    {
        if (artistTop == null)
            return new ArrayList<>();

        return artistTop.getAlbums();
    }

    public int getTracksCount()
    {
        // Capped at five, so an artist with 12 tracks reports 5 and one with 3 reports 3.
        if (artistTop == null)
            return 0;
        else if (artistTop.getTracksCount() > 5)
            return 5;
        else
            return artistTop.getTracksCount();
    }

    public List<Track> getTracks()
    {
        if (artistTop == null)
            return new ArrayList<>();

        return artistTop.getTracks();
    }

    public List<AlbumInfo> getVideos()
    {
        if (artistTop == null)
            return new ArrayList<>();

        return artistTop.getVideos();
    }

    public ArtistTop getArtistTop()
    {
        return artistTop;
    }
}
