package no.rensavo.lib.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A playlist with its tracks; its summary fields are those of the PlaylistInfo it extends.
 */
public class PlaylistType extends PlaylistInfo implements ITrackContainer {

    private List<Track> tracks = new ArrayList<>();
    private List<Artist> relatedArtists = new ArrayList<>();

    public PlaylistType() {
    }

    /** Takes over the summary fields of playlistInfo. */
    public PlaylistType(PlaylistInfo playlistInfo) {
        super(playlistInfo.id);
        title = playlistInfo.title;
        url = playlistInfo.url;
        isFavourite = playlistInfo.isFavourite;
        writePermission = playlistInfo.writePermission;
        isAutoLoad = playlistInfo.isAutoLoad;
        track_count = playlistInfo.track_count;
        uniqueAlbumCoverUrls = playlistInfo.uniqueAlbumCoverUrls;
        updated = playlistInfo.updated;
    }

    /**
     * JSON: a PlaylistInfo object (see PlaylistInfo.fromJsonV2) plus "tracks": [Track] (see Track.fromJsonV2) and
     * "artists": [Artist]? (the playlist's artists; see Artist.fromJsonV2, image in imgSize). Without
     * "track_count" the count is the number of tracks.
     */
    public void fromJsonV2(JSONObject obj, String imgSize) {
        try {
            super.fromJsonV2(obj, imgSize);

            JSONArray jTracks = obj.optJSONArray("tracks");
            if (jTracks != null) {
                tracks = new ArrayList<>();
                for (int i = 0; i < jTracks.length(); i++) {
                    Track track = new Track();
                    track.fromJsonV2(jTracks.getJSONObject(i), imgSize, true);
                    tracks.add(track);
                }
                if (!obj.has("track_count"))
                    track_count = tracks.size();
            }

            JSONArray jArtists = obj.optJSONArray("artists");
            if (jArtists != null) {
                relatedArtists = new ArrayList<>();
                for (int i = 0; i < jArtists.length(); i++) {
                    Artist artist = new Artist();
                    artist.fromJsonV2(jArtists.getJSONObject(i), imgSize, imgSize, true);
                    relatedArtists.add(artist);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistType.fromJsonV2 - JSON error", e);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public PlaylistInfo getPlaylistInfo() {
        return this;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    /**
     * Every track with this playlist as its context.
     */
    @Override
    public List<TrackInfo> getTracksInfo() {
        List<TrackInfo> infos = new ArrayList<>(tracks.size());
        StreamContext context = new StreamContext(getId(), StreamContext.EntityType.PLAYLIST);
        for (Track track : tracks)
            infos.add(new TrackInfo(track.id, context));
        return infos;
    }

    /**
     * Comma-separated cover URLs: the playlist's own list, or else those of the first four different releases of
     * its tracks.
     */
    public String getCovers() {
        if (uniqueAlbumCoverUrls != null && !uniqueAlbumCoverUrls.isEmpty())
            return uniqueAlbumCoverUrls;

        Set<String> covers = new LinkedHashSet<>();
        for (Track track : tracks) {
            if (track.coverUrl != null && !track.coverUrl.isEmpty())
                covers.add(track.coverUrl);
            if (covers.size() == 4)
                break;
        }
        return covers.isEmpty() ? null : android.text.TextUtils.join(",", covers);
    }

    /**
     * The artists sent with the playlist, or else one Artist (id and name) per different artist of its tracks.
     */
    public List<Artist> getRelatedArtists() {
        if (!relatedArtists.isEmpty())
            return relatedArtists;

        Map<String, Artist> artists = new LinkedHashMap<>();
        for (Track track : tracks) {
            if (track.artistId == null || artists.containsKey(track.artistId))
                continue;
            Artist artist = new Artist(track.artistId);
            artist.title = track.artistTitle;
            artists.put(track.artistId, artist);
        }
        return new ArrayList<>(artists.values());
    }

    public int getTracksQuantity() {
        return tracks.size();
    }

    /**
     * Sum of the track durations in seconds.
     */
    public int getTracksSumLength() {
        int sum = 0;
        for (Track track : tracks)
            sum += track.duration / 1000;
        return sum;
    }

    protected PlaylistType(Parcel in) {
        super(in);
        tracks = in.createTypedArrayList(Track.CREATOR);
        relatedArtists = in.createTypedArrayList(Artist.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(tracks);
        dest.writeTypedList(relatedArtists);
    }

    public static final Creator<PlaylistType> CREATOR = new Creator<PlaylistType>() {
        @Override
        public PlaylistType createFromParcel(Parcel in) {
            return new PlaylistType(in);
        }

        @Override
        public PlaylistType[] newArray(int size) {
            return new PlaylistType[size];
        }
    };
}
