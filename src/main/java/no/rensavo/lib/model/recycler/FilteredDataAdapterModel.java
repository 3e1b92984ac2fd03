/*
 * Keeps the data behind one "My music" list in five synchronized lists, and the mode chosen at
 * construction decides which list getCount reports. Every setter goes through replace, which
 * empties the target list, copies the new data in and tells the RecyclerView's adapter to redraw,
 * so the view must already have an adapter when data arrives. In track mode, the recent tracks add
 * one extra row when the list is not empty. isRecentOnline is a flag kept for callers and plays no
 * part in counting.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Track;

/**
 * Adapter model for the "My music" lists. The mode fixed at construction says which list is shown:
 * 0 playlists, 1 albums, 2 tracks (with a "recently played" row first when there are recent tracks), 3 artists.
 */
public class FilteredDataAdapterModel
{
    public final static int MODE_PLAYLISTS = 0;
    public final static int MODE_ALBUMS = 1;
    public final static int MODE_TRACKS = 2;
    public final static int MODE_ARTISTS = 3;

    private RecyclerView rvContent;
    /**
     * Fixed for each instance; a value other than the four modes makes getCount return 0.
     */
    private final int currentMode;
    private boolean isRecentOnline;

    /**
     * Each synchronized wrapper locks every single call. Multi-step walks, such as the one in
     * removeArtistbyId, lock the list themselves.
     */
    private List<PlaylistInfo> playlists = Collections.synchronizedList(new ArrayList<PlaylistInfo>());
    private List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    private List<Track> tracks = Collections.synchronizedList(new ArrayList<Track>());
    private List<Track> recentTracks = Collections.synchronizedList(new ArrayList<Track>());
    private List<Artist> artists = Collections.synchronizedList(new ArrayList<Artist>());

    public FilteredDataAdapterModel(RecyclerView recyclerView, int mode)
    {
        rvContent = recyclerView;
        currentMode = mode;
    }

    public int getCurrentMode()
    {
        return currentMode;
    }

    /**
     * Rows of the current mode; in track mode the "recently played" row counts as one.
     */
    public int getCount()
    {
        switch (currentMode)
        {
            case MODE_PLAYLISTS:
                return playlists.size();
            case MODE_ALBUMS:
                return albums.size();
            case MODE_TRACKS:
                // The recent tracks take one row however many there are: 5 tracks and 3 recent
                // tracks give 6 rows, while 5 tracks and no recent tracks give 5.
                return tracks.size() + (recentTracks.size() > 0 ? 1 : 0);
            case MODE_ARTISTS:
                return artists.size();
            default:
                return 0;
        }
    }

    public void setPlaylists(List<PlaylistInfo> data)
    {
        replace(playlists, data);
    }

    public PlaylistInfo getPlaylistByPosition(int position)
    {
        return playlists.get(position);
    }

    public void setAlbums(List<AlbumInfo> data)
    {
        replace(albums, data);
    }

    public int getAlbumsCount()
    {
        return albums.size();
    }

    public AlbumInfo getAlbumByPosition(int position)
    {
        return albums.get(position);
    }

    public void setTracks(List<Track> data)
    {
        replace(tracks, data);
    }

    public List<Track> getTracks()
    {
        // Returns the live synchronized list; iterating it while other threads may change it needs
        // a lock on the list.
        return tracks;
    }

    public int getTracksCount()
    {
        return tracks.size();
    }

    public void setRecentTracks(List<Track> data)
    {
        replace(recentTracks, data);
    }

    public List<Track> getRecentTracks()
    {
        return recentTracks;
    }

    public void clearRecentTracks()
    {
        // Passing null makes replace clear the list and refresh without adding anything.
        replace(recentTracks, null);
    }

    /**
     * Whether the recent tracks are the online (rather than downloaded) recently played list.
     */
    public boolean isRecentOnline()
    {
        return isRecentOnline;
    }

    public void setIsRecentOnline(boolean recentOnline)
    {
        isRecentOnline = recentOnline;
    }

    public void setArtists(List<Artist> data)
    {
        replace(artists, data);
    }

    public int getArtistsCount()
    {
        return artists.size();
    }

    public Artist getArtistByPosition(int position)
    {
        return artists.get(position);
    }

    /**
     * Removes every artist with this id (ignoring case) and refreshes the list.
     */
    public void removeArtistbyId(String id)
    {
        synchronized (artists)
        {
            // Walks backwards so that removing at i does not shift the indexes still to be
            // visited, and the lock keeps the size check and the removals together. A null id
            // matches nothing, since equalsIgnoreCase(null) is false.
            for (int i = artists.size() - 1; i >= 0; i--)
            {
                if (artists.get(i).id != null && artists.get(i).id.equalsIgnoreCase(id))
                    artists.remove(i);
            }
        }
        // Refreshes even when nothing was removed.
        rvContent.getAdapter().notifyDataSetChanged();
    }

    /**
     * Empties every list and refreshes.
     */
    public void clearAll()
    {
        // The isRecentOnline flag is not reset here.
        playlists.clear();
        albums.clear();
        tracks.clear();
        recentTracks.clear();
        artists.clear();
        rvContent.getAdapter().notifyDataSetChanged();
    }

    private <T> void replace(List<T> list, List<T> data)
    {
        // clear and addAll are two separately locked calls, so another thread can see the list
        // empty between them.
        list.clear();
        if (data != null)
            list.addAll(data);
        rvContent.getAdapter().notifyDataSetChanged();
    }
}
