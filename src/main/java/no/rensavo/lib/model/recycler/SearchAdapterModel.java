/*
 * Keeps search results in five synchronized lists plus the query string, and maps them to rows for
 * the RecyclerView given through setRvContent. setData and the set methods replace list contents
 * without notifying the adapter, so the caller must refresh; clear, notifyArtistChangedById and
 * remove notify it themselves. The per-type count methods include a header row for each non-empty
 * list, while the item getters index the lists directly, so callers must subtract that header.
 * getArtistsAsBanners wraps artists in Banner objects for banner-style views.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.SearchData;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.User;

/**
 * Row model for search results. Every non-empty section SearchAdapter draws gets a header row and
 * one row per item; users are not drawn.
 */
public class SearchAdapterModel
{
    private List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    private List<PlaylistInfo> playlists = Collections.synchronizedList(new ArrayList<PlaylistInfo>());
    private List<Track> tracks = Collections.synchronizedList(new ArrayList<Track>());
    private List<Artist> artists = Collections.synchronizedList(new ArrayList<Artist>());
    private List<User> users = Collections.synchronizedList(new ArrayList<User>());

    private String query = "";

    private RecyclerView rvContent;

    public void setRvContent(RecyclerView rvContent)
    {
        this.rvContent = rvContent;
    }

    public void setData(SearchData data)
    {
        // data and each of its lists must be non-null, since they are read and passed straight to
        // addAll.
        users.clear();
        users.addAll(data.getUsers());

        albums.clear();
        albums.addAll(data.getAlbums());

        playlists.clear();
        playlists.addAll(data.getPlaylists());

        tracks.clear();
        tracks.addAll(data.getTracks());

        artists.clear();
        artists.addAll(data.getArtists());
    }

    public void clear()
    {
        users.clear();
        albums.clear();
        playlists.clear();
        tracks.clear();
        artists.clear();

        // rvContent is optional here: if setRvContent was never called, the lists are emptied
        // without a redraw.
        if (rvContent != null)
            rvContent.getAdapter().notifyDataSetChanged();
    }

    public void setUsers(List<User> users)
    {
        this.users.clear();
        this.users.addAll(users);
    }

    public void addUsers(List<User> users)
    {
        // Appends instead of replacing, unlike setUsers, so repeated calls accumulate users.
        this.users.addAll(users);
    }

    public void setAlbums(List<AlbumInfo> albums)
    {
        this.albums.clear();
        this.albums.addAll(albums);
    }

    public void setPlaylists(List<PlaylistInfo> playlists)
    {
        this.playlists.clear();
        this.playlists.addAll(playlists);
    }

    public void setArtists(List<Artist> artists)
    {
        this.artists.clear();
        this.artists.addAll(artists);
    }

    public void setTracks(List<Track> tracks)
    {
        this.tracks.clear();
        this.tracks.addAll(tracks);
    }

    public int getCount()
    {
        int count = 0;

        if (albums.size() > 0)
            count++;

        if (playlists.size() > 0)
            count++;

        if (tracks.size() > 0)
            count++;

        if (artists.size() > 0)
            count++;

        count += albums.size();
        count += playlists.size();
        count += tracks.size();
        // Users get no rows. For example, 2 albums, 3 tracks, 4 artists and 1 user give
        // 3 headers + 2 + 3 + 4 = 12.
        count += artists.size();

        return count;
    }

    public int getSpanSizeByType(int type)
    {
        // Every type spans one column.
        switch (type)
        {
            default:
                return 1;
        }
    }

    public void notifyArtistChangedById(String id, boolean favourite)
    {
        // Rebuilds the adapter position by walking the sections in the order tracks, albums,
        // artists, each with a header row when non-empty. Example: 2 tracks, no albums and 3
        // artists give 1 + 2 + 0 + 1 = 4 for the first artist and 5 for the second. The id match
        // ignores case, only the first match is updated, and an unknown id changes nothing.
        int position = 0;

        if (tracks.size() > 0)
            position++;

        position += tracks.size();

        if (albums.size() > 0)
            position++;

        position += albums.size();

        if (artists.size() > 0)
            position++;

        for (Artist artist : artists)
        {
            if (artist.id.equalsIgnoreCase(id))
            {
                artist.isFavourite = favourite;
                rvContent.getAdapter().notifyItemChanged(position);
                return;
            }

            position++;
        }

    }

    public int getAlbumsCount()
    {
        // Header plus items: 3 albums give 4, none give 0; the other count methods follow the same
        // rule.
        return albums.size() + (albums.size() > 0 ? 1 : 0);
    }

    public AlbumInfo getAlbumByPosition(int position)
    {
        return albums.get(position);
    }

    public List<AlbumInfo> getAlbums()
    {
        return albums;
    }

    public int getArtistsCount()
    {
        return artists.size() + (artists.size() > 0 ? 1 : 0);
    }

    public Artist getArtistByPosition(int position)
    {
        return artists.get(position);
    }

    public List<Artist> getArtists()
    {
        return artists;
    }

    public List<Banner> getArtistsAsBanners()
    {
        // Each banner carries the artist itself as its link data, along with its title and cover
        // URL.
        List<Banner> banners = new ArrayList<>(artists.size());
        Banner banner;

        for (Artist artist : artists)
        {
            banner = new Banner();
            banner.link.data = artist;
            banner.title = artist.title;
            banner.coverUrl = artist.coverUrl;

            banners.add(banner);
        }

        return banners;
    }

    public int getPlaylistsCount()
    {
        return playlists.size() + (playlists.size() > 0 ? 1 : 0);
    }

    public PlaylistInfo getPlaylistByPosition(int position)
    {
        return playlists.get(position);
    }

    public List<PlaylistInfo> getPlaylists()
    {
        return playlists;
    }

    public int getTracksCount()
    {
        return tracks.size() + (tracks.size() > 0 ? 1 : 0);
    }

    public Track getTrackByPosition(int position)
    {
        return tracks.get(position);
    }

    public List<Track> getTracks()
    {
        return tracks;
    }

    public int getUsersCount()
    {
        return users.size() + (users.size() > 0 ? 1 : 0);
    }

    public User getUserByPosition(int position)
    {
        return users.get(position);
    }

    public List<User> getUsers()
    {
        return users;
    }

    public void remove(AlbumInfo albumInfo)
    {
        for (int i = 0; i < albums.size(); i++)
        {
            // Uses equals, so every matching album is removed, and i-- rechecks the index the next
            // element slid into. A redraw is requested after each removal.
            if (albums.get(i).equals(albumInfo))
            {
                albums.remove(i);
                i--;
                rvContent.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public void setQuery(String query)
    {
        // The query is only stored and returned; no method here filters by it.
        this.query = query;
    }

    public String getQuery()
    {
        return query;
    }
}
