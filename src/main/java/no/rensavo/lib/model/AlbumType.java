/*
 * Holds a release together with its track list, built from v2 release JSON and passed between
 * components as a Parcelable. fromJsonV2 lets AlbumInfo parse the release fields, then parses each
 * track and fills a missing release, cover or artist from the release. As an ITrackContainer, it
 * turns its tracks into TrackInfo entries that carry this release as their playback context.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A release with its tracks.
 */
public class AlbumType implements ITrackContainer, Parcelable {

    private AlbumInfo albumInfo = new AlbumInfo();
    private List<Track> tracks = new ArrayList<>();

    public AlbumType() {
    }

    /**
     * JSON: the GET body {"release": {...}} or the inner release object itself: an AlbumInfo object
     * (see AlbumInfo.fromJsonV2) plus "tracks": [Track] (see Track.fromJsonV2). A track without its own
     * "release"/"artist" takes the release's id, title, cover and artist.
     */
    public void fromJsonV2(JSONObject obj, String imgSize) {
        try {
            // Accepts either the wrapped body or the bare release object.
            JSONObject release = obj.has("release") ? obj.getJSONObject("release") : obj;
            albumInfo.fromJsonV2(release, imgSize);

            JSONArray jTracks = release.optJSONArray("tracks");
            if (jTracks != null) {
                // Tracks are replaced only when the JSON has a tracks array; otherwise the
                // previous list stays.
                tracks = new ArrayList<>();
                for (int i = 0; i < jTracks.length(); i++) {
                    Track track = new Track();
                    track.fromJsonV2(jTracks.getJSONObject(i), imgSize, true);
                    // Filled after the track is parsed, so a track's own release, cover or artist
                    // wins over the release's. The title is copied only together with a missing
                    // id.
                    if (track.albumId == null) {
                        track.albumId = albumInfo.id;
                        track.albumTitle = albumInfo.title;
                    }
                    if (track.coverUrl == null)
                        track.coverUrl = albumInfo.coverUrl;
                    if (track.artistId == null) {
                        track.artistId = albumInfo.artistId;
                        track.artistTitle = albumInfo.artist;
                    }
                    tracks.add(track);
                }
            }
        } catch (JSONException e) {
            // A JSON error stops the loop: tracks parsed before it stay in the new list, and
            // albumInfo keeps what it parsed.
            Logger.e(".v2api         ", "AlbumType.fromJsonV2 - JSON error", e);
        }
    }

    @Override
    public String getId() {
        return albumInfo.id;
    }

    public AlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    public void setAlbumInfo(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    /**
     * Every track with this release as its context.
     */
    @Override
    public List<TrackInfo> getTracksInfo() {
        List<TrackInfo> infos = new ArrayList<>(tracks.size());
        // One shared context for every entry, with this release's id and the ALBUM type. The
        // entries follow the order of tracks.
        StreamContext context = new StreamContext(getId(), StreamContext.EntityType.ALBUM);
        for (Track track : tracks)
            infos.add(new TrackInfo(track.id, context));
        return infos;
    }

    public int size() {
        return tracks.size();
    }

    public int getTracksQuantity() {
        return tracks.size();
    }

    /**
     * Sum of the track durations in milliseconds.
     */
    public int getTracksSumLength() {
        // E.g. tracks of 180000, 200000 and 240000 ms give 620000. The int sum wraps above
        // 2147483647 ms, about 24.8 days.
        int sum = 0;
        for (Track track : tracks)
            sum += track.duration;
        return sum;
    }

    protected AlbumType(Parcel in) {
        // Reads in writeToParcel's order: the release first, then the tracks.
        albumInfo = in.readParcelable(AlbumInfo.class.getClassLoader());
        tracks = in.createTypedArrayList(Track.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(albumInfo, flags);
        dest.writeTypedList(tracks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumType> CREATOR = new Creator<AlbumType>() {
        @Override
        public AlbumType createFromParcel(Parcel in) {
            return new AlbumType(in);
        }

        @Override
        public AlbumType[] newArray(int size) {
            return new AlbumType[size];
        }
    };
}
