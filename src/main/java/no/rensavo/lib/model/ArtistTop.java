/*
 * Holds what one artist page shows: the artist, plus lists of albums, videos and tracks. These are
 * filled in one of three ways: from a positional array of API replies by fromJsonV2, by taking
 * over another instance's data in setBatchData, or from a Parcel. fromJsonV2 appends to the lists
 * and writes into the existing artist, so it expects a freshly built instance. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistTop implements Parcelable
{
    Artist          artist;
    /**
     * These start as synchronized lists, but setBatchData, the setters and the Parcel constructor
     * replace the references with whatever list they get, so later lists are synchronized only if
     * the supplied ones are.
     */
    private List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    private List<AlbumInfo> videos = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    List<Track>     tracks = Collections.synchronizedList(new ArrayList<Track>());

    /**
     * An empty Artist is created up front so fromJsonV2 can write artist and bio fields straight
     * into it.
     */
    public ArtistTop() {
        artist = new Artist();
    }

    /**
     * Takes over the other instance's list references instead of copying elements, so both objects
     * share the same lists afterwards; only a null artist is swapped for an empty one.
     */
    public void setBatchData(ArtistTop artist) {
        this.artist = artist.getArtist();
        if(this.artist == null)
            this.artist = new Artist();

        this.albums = artist.getAlbums();
        this.videos = artist.getVideos();
        this.tracks = artist.getTracks();
    }

    /**
     * Reads in the order writeToParcel writes: artist, albums, videos, tracks; the lists come back
     * as built by createTypedArrayList, not wrapped in synchronizedList.
     */
    protected ArtistTop(Parcel in) {
        artist = in.readParcelable(Artist.class.getClassLoader());
        albums = in.createTypedArrayList(AlbumInfo.CREATOR);
        videos = in.createTypedArrayList(AlbumInfo.CREATOR);
        tracks = in.createTypedArrayList(Track.CREATOR);
    }

    public static final Creator<ArtistTop> CREATOR = new Creator<ArtistTop>()
    {
        @Override
        public ArtistTop createFromParcel(Parcel in)
        {
            return new ArtistTop(in);
        }

        @Override
        public ArtistTop[] newArray(int size)
        {
            return new ArtistTop[size];
        }
    };

    public void setArtist(Artist artist)
    {
        this.artist = artist;
    }

    public void setAlbums(List<AlbumInfo> albums)
    {
        this.albums = albums;
    }

    public void setVideos(List<AlbumInfo> videos)
    {
        this.videos = videos;
    }
    public void setTracks(List<Track> tracks)
    {
        this.tracks = tracks;
    }


    public Artist getArtist()
    {
        return artist;
    }

    public int getAlbumsCount()
    {
        return albums.size();
    }

    public int getVideosCount()
    {
        return videos.size();
    }

    /**
     * position must be in 0..getAlbumsCount()-1, otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    public AlbumInfo getAlbumByPosition(int position)
    {
        return albums.get(position);
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up in this object.
     */
    public List<AlbumInfo> getAlbums()
    {
        return albums;
    }

    public List<AlbumInfo> getVideos()
    {
        return videos;
    }

    public int getTracksCount()
    {
        return tracks.size();
    }

    /**
     * Same bounds rule as getAlbumByPosition, checked against getTracksCount().
     */
    public Track getTrackByPosition(int position)
    {
        return tracks.get(position);
    }

    public List<Track> getTracks()
    {
        return tracks;
    }

    /**
     * Each element of rs is a reply with a status and an optional body, and its meaning depends on
     * its index: 0 is the artist, 1 the bio, 2 album releases, and 3 either video releases (splash
     * flavor) or tracks; later indexes are ignored. Parsed items are appended, so calling this
     * twice duplicates entries.
     */
    public void fromJsonV2(JSONArray rs, String imageURL, String artistId)
    {
        try
        {
            JSONObject reply;
            int i, item;

            for(i = 0; i < rs.length(); i++) {
                reply = rs.getJSONObject(i);

                // Check if got error
                if(reply.getInt("status") >= 400) {
                    return; // got error
                }

                if(i == 0) {
                    JSONObject body;
                    if(reply.has("body")) {
                        body = reply.getJSONObject("body");

                        if (body.has("artist")) {
                            JSONObject js = body.getJSONObject("artist");
                            this.artist.fromJsonV2(js, imageURL, imageURL, true);
                        }
                    }

                }
                else if(i == 1) {
                    JSONObject body;
                    if(reply.has("body")) {
                        // The bio is optional, so a malformed body here is swallowed and the album
                        // and track replies are still parsed.
                        try {
                            body = reply.getJSONObject("body");

                            if (body.has("bio")) {
                                JSONObject js = body.getJSONObject("bio");
                                artist.bio.fromJsonV2(js, true);
                            }
                        }
                        catch (JSONException e) { /* it's optional */ }
                    } // if reply has body

                }
                else if(i == 2) {
                    JSONObject body;
                    AlbumInfo album;
                    JSONObject js;
                    JSONArray smallGif;
                    if(reply.has("body")) {
                        body = reply.getJSONObject("body");
                        if (body.has("releases")) {
                            smallGif = body.getJSONArray("releases");
                            for(item = 0; item < smallGif.length(); item++) {
                                js = smallGif.getJSONObject(item);
                                album = new AlbumInfo();
                                album.fromJsonV2(js, imageURL);
                                albums.add(album);
                            }
                        }
                    }
                } // album
                else if(i == 3 && BeatApp.config().checkFlavor("splash")) {
                    JSONObject body;
                    AlbumInfo album;
                    JSONObject js;
                    JSONArray smallGif;
                    if(reply.has("body")) {
                        body = reply.getJSONObject("body");
                        if (body.has("releases")) {
                            smallGif = body.getJSONArray("releases");
                            for(item = 0; item < smallGif.length(); item++) {
                                js = smallGif.getJSONObject(item);
                                album = new AlbumInfo();
                                album.fromJsonV2(js, imageURL);
                                videos.add(album);
                            }
                        }
                    }
                }
                else if(i == 3)
                {
                    JSONObject body, js;
                    Track track;
                    JSONArray ts;

                    if(reply.has("body"))
                    {
                        body = reply.getJSONObject("body");

                        if(body.has("tracks"))
                        {
                            ts = body.getJSONArray("tracks");

                            for(int j = 0; j < ts.length(); j++)
                            {
                                js = ts.getJSONObject(j);
                                track = new Track();
                                track.fromJsonV2(js, imageURL, true);
                                tracks.add(track);
                            }
                        }
                    }
                }

            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error" + e.getMessage());
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order must match the Parcel constructor.
        dest.writeParcelable(artist, flags);
        dest.writeTypedList(albums);
        dest.writeTypedList(videos);
        dest.writeTypedList(tracks);
    }
}
