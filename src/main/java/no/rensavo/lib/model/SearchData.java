/*
 * Collects the results of a batch of v2 search requests into five lists, one per kind, which
 * fromJsonV2 appends to and the getters return directly. Each batch reply is checked for status
 * and body. Any of the five keys present in a body is parsed with the matching model's own
 * fromJsonV2, so a body holding several keys fills several lists. Parsing stops at the first JSON
 * error and keeps what was already added. The lists travel in a Parcel as typed lists, in a fixed
 * order shared by writeToParcel and the Parcel constructor.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results of one search over all kinds: releases, artists, playlists, tracks and users.
 */
public class SearchData implements Parcelable {

    private List<AlbumInfo> albums = new ArrayList<>();
    private List<Artist> artists = new ArrayList<>();
    private List<PlaylistInfo> playlists = new ArrayList<>();
    private List<Track> tracks = new ArrayList<>();
    private List<User> users = new ArrayList<>();

    public SearchData() {
    }

    /**
     * responses: batch replies [{"status", "body"}] of the searches, in any order; each body holds one of
     * {"releases": [AlbumInfo]}, {"artists": [Artist]}, {"playlists": [PlaylistInfo]}, {"tracks": [Track]},
     * {"users": [User]}. Replies with status 400 or more are skipped. beatDB is needed to parse users.
     */
    public void fromJsonV2(JSONArray responses, String imgSize, BeatDB beatDB) {
        try {
            // Replies are read in array order, so each list keeps the reply order and, within a
            // reply, the order of its array.
            for (int i = 0; i < responses.length(); i++) {
                JSONObject reply = responses.getJSONObject(i);
                // getInt throws when "status" is missing, which ends the whole loop through the
                // catch. A reply with, say, status 404 or no body is only skipped, and the next
                // one is read.
                if (reply.getInt("status") >= 400 || !reply.has("body"))
                    continue;
                JSONObject body = reply.getJSONObject("body");
                JSONArray array;
                // Each key is tested on its own, not as else-if, so one body can add to several
                // lists. Results are appended and never cleared, so calling fromJsonV2 twice with
                // the same replies duplicates every entry.
                if ((array = body.optJSONArray("releases")) != null) {
                    for (int j = 0; j < array.length(); j++) {
                        AlbumInfo album = new AlbumInfo();
                        album.fromJsonV2(array.getJSONObject(j), imgSize);
                        albums.add(album);
                    }
                }
                if ((array = body.optJSONArray("artists")) != null) {
                    for (int j = 0; j < array.length(); j++) {
                        Artist artist = new Artist();
                        artist.fromJsonV2(array.getJSONObject(j), imgSize, imgSize, true);
                        artists.add(artist);
                    }
                }
                if ((array = body.optJSONArray("playlists")) != null) {
                    for (int j = 0; j < array.length(); j++) {
                        PlaylistInfo playlist = new PlaylistInfo();
                        playlist.fromJsonV2(array.getJSONObject(j), imgSize);
                        playlists.add(playlist);
                    }
                }
                if ((array = body.optJSONArray("tracks")) != null) {
                    for (int j = 0; j < array.length(); j++) {
                        Track track = new Track();
                        track.fromJsonV2(array.getJSONObject(j), imgSize, true);
                        tracks.add(track);
                    }
                }
                // Users are the only kind parsed with beatDB instead of imgSize.
                if ((array = body.optJSONArray("users")) != null) {
                    for (int j = 0; j < array.length(); j++) {
                        User user = new User();
                        user.fromJsonV2(array.getJSONObject(j), beatDB);
                        users.add(user);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error anywhere abandons the remaining replies, while the lists keep the items
            // added before it.
            Logger.e(".v2api         ", "SearchData.fromJsonV2 - JSON error", e);
        }
    }

    /**
     * The getters return the live lists, not copies, so changes made by a caller are seen here and
     * are also written to a Parcel.
     */
    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    public List<PlaylistInfo> getPlaylists() {
        return playlists;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * Reads the five lists in the order writeToParcel writes them; createTypedArrayList replaces
     * the lists the fields were initialised with.
     */
    protected SearchData(Parcel in) {
        albums = in.createTypedArrayList(AlbumInfo.CREATOR);
        artists = in.createTypedArrayList(Artist.CREATOR);
        playlists = in.createTypedArrayList(PlaylistInfo.CREATOR);
        tracks = in.createTypedArrayList(Track.CREATOR);
        users = in.createTypedArrayList(User.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(albums);
        dest.writeTypedList(artists);
        dest.writeTypedList(playlists);
        dest.writeTypedList(tracks);
        dest.writeTypedList(users);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchData> CREATOR = new Creator<SearchData>() {
        @Override
        public SearchData createFromParcel(Parcel in) {
            return new SearchData(in);
        }

        @Override
        public SearchData[] newArray(int size) {
            return new SearchData[size];
        }
    };
}
