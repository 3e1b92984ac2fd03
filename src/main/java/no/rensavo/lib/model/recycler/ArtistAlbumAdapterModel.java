/*
 * Backs an album screen's RecyclerView: an AlbumType carries the album's info, tracks and reviews,
 * and an AlbumExtendInfo carries the artist bio plus similar and other albums. The constructor
 * wraps the given AlbumInfo in a new AlbumType and starts with an empty AlbumExtendInfo, so
 * getters can be called before any extra data arrives. Each setter replaces its part, tells the
 * adapter to redraw every row and returns this for chaining. setAlbumExtendInfo first strips the
 * shown album out of the similar and other lists.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import no.rensavo.lib.model.AlbumExtendInfo;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.ArtistBio;
import no.rensavo.lib.model.Review;
import no.rensavo.lib.model.Track;

public class ArtistAlbumAdapterModel
{
    private AlbumType albumType;
    private AlbumExtendInfo albumExtendInfo;

    private RecyclerView rvBooks;

    public ArtistAlbumAdapterModel(RecyclerView rvBooks, AlbumInfo albumInfo)
    {
        this.rvBooks = rvBooks;

        albumType = new AlbumType();
        albumType.setAlbumInfo(albumInfo);

        albumExtendInfo = new AlbumExtendInfo();
    }

    public void notifyTracks()
    {
        rvBooks.getAdapter().notifyDataSetChanged();
    }

    public ArtistAlbumAdapterModel setAlbumType(AlbumType albumType)
    {
        this.albumType = albumType;
        rvBooks.getAdapter().notifyDataSetChanged();
        return this;
    }

    public ArtistAlbumAdapterModel setAlbumExtendInfo(AlbumExtendInfo albumExtendInfo)
    {
        this.albumExtendInfo = albumExtendInfo;
        // Runs before the redraw, so the album being shown is taken out of its own similar and
        // other lists before they are drawn.
        deleteCopies();
        rvBooks.getAdapter().notifyDataSetChanged();
        return this;
    }

    public int getBioCount()
    {
        // Always zero, so no bio rows are counted whatever getBio returns.
        return 0;
    }

    public int getReviewCount()
    {
        return albumType.getAlbumInfo().reviews.size();
    }

    public Review getReviewByPosition(int position)
    {
        return albumType.getAlbumInfo().reviews.get(position);
    }

    public int getTrackCount()
    {
        return albumType.size();
    }

    public int getAllViewReviewCount()
    {
        // One extra row when reviews exist: 3 reviews give 4, none give 0.
        return getReviewCount() > 0 ? getReviewCount() + 1 : 0;
    }

    public List<Track> getTracks()
    {
        return albumType.getTracks();
    }

    public Track getTrackByPosition(int position)
    {
        return albumType.getTracks().get(position);
    }

    public AlbumType getAlbumType()
    {
        return albumType;
    }

    /**
     * A bio counts only when its summary is non-null and non-empty; otherwise the caller gets
     * null.
     */
    public ArtistBio getBio()
    {
        if (albumExtendInfo != null && albumExtendInfo.getArtistBio() != null
                && albumExtendInfo.getArtistBio().summary != null
                && !albumExtendInfo.getArtistBio().summary.equals(""))
        {
            return albumExtendInfo.getArtistBio();
        }
        else
            return null;

    }

    public List<AlbumInfo> getSimilarAlbums()
    {
        if (albumExtendInfo == null)
            return null;

        return albumExtendInfo.getSimilarAlbums();
    }

    public List<AlbumInfo> getOtherAlbums()
    {
        if (albumExtendInfo == null)
            return null;

        return albumExtendInfo.getOtherReleases();
    }

    public int getSimilarCount()
    {
        // Counts the whole similar list as a single row, so the result is 1 for any non-empty list
        // and 0 when it is missing or empty.
        if (albumExtendInfo == null || albumExtendInfo.getSimilarAlbums() == null
                || albumExtendInfo.getSimilarAlbums().size() <= 0)
            return 0;

        return 1;
    }

    public int getOtherCount()
    {
        // Same rule as getSimilarCount, applied to the other releases.
        if (albumExtendInfo == null || albumExtendInfo.getOtherReleases() == null
                || albumExtendInfo.getOtherReleases().size() <= 0)
            return 0;

        return 1;
    }

    /**
     * Removes the entry whose id equals the shown album's id from each list. The break stops after
     * the first match, so only one copy per list is removed, and it also keeps the index loop from
     * running on past a removal. Both lists must be non-null once albumExtendInfo is set, since
     * their sizes are read directly.
     */
    private void deleteCopies()
    {
        if (albumExtendInfo == null)
            return;

        for (int i = 0; i < albumExtendInfo.getOtherReleases().size(); i++)
        {
            if (albumExtendInfo.getOtherReleases().get(i).id.equals(albumType.getId()))
            {
                albumExtendInfo.getOtherReleases().remove(i);
                break;
            }
        }

        for (int i = 0; i < albumExtendInfo.getSimilarAlbums().size(); i++)
        {
            if (albumExtendInfo.getSimilarAlbums().get(i).id.equals(albumType.getId()))
            {
                albumExtendInfo.getSimilarAlbums().remove(i);
                break;
            }
        }
    }
}
