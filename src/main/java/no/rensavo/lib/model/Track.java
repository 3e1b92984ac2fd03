/*
 * Holds a track with its artist, release, cover and streams. fromJsonV2 fills it from v2 JSON and
 * overwrites only the fields whose keys are present, so a partial reply can update a track that is
 * already filled. Duration arrives in seconds and is kept in milliseconds. Streams live in a
 * private list that fromJsonV2 and setStreams replace wholesale, and getVideoStream searches it.
 * hasOfflineStatus combines the local downloaded flag with the status TrackStatusInformer keeps
 * per track id. The Parcel form writes every field, booleans as bytes, in one order shared by
 * writeToParcel and the Parcel constructor.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track with the artist and release it belongs to.
 */
public class Track implements Parcelable {

    public String id;
    public String title;
    public String subtitle;
    /** Share link. */
    public String url;
    public String artistId;
    public String artistTitle;
    public String albumId;
    public String albumTitle;
    public String coverUrl;
    /** Milliseconds. */
    public int duration;
    /** "audio" or "video". */
    public String type;
    public boolean isFavourite;
    /** Marked for offline storage. */
    public boolean downloaded;
    private ArrayList<Stream> streams = new ArrayList<>();

    public Track() {
    }

    public Track(String id) {
        this.id = id;
    }

    /**
     * JSON: {"id": "11", "title": "...", "subtitle": "..."?, "duration": 215 (seconds), "type": "audio"|"video",
     * "favourite": true?, "share_url": "..."?, "artist": {"id", "name"}, "release": {"id", "title",
     * "cover": {"&lt;imgSize&gt;": url}}, "streams": [{"id", "type", "url"}]?}.
     * Keys that are absent keep the current values; "favourite" is read only when withFavourite is true.
     */
    public void fromJsonV2(JSONObject obj, String imgSize, boolean withFavourite) {
        try {
            // A missing "id" throws, and the catch skips all later assignments, leaving the other
            // fields as they were.
            id = obj.getString("id");
            if (obj.has("title"))
                title = ModelJson.string(obj, "title");
            if (obj.has("subtitle"))
                subtitle = ModelJson.string(obj, "subtitle");
            if (obj.has("duration"))
                duration = obj.getInt("duration") * 1000;
            if (obj.has("type"))
                type = ModelJson.string(obj, "type");
            if (obj.has("share_url"))
                url = ModelJson.string(obj, "share_url");
            // When withFavourite is false, the flag is left as it was even if the reply has
            // "favourite".
            if (withFavourite && obj.has("favourite"))
                isFavourite = obj.getBoolean("favourite");

            JSONObject artist = obj.optJSONObject("artist");
            // The artist id and name are set together, and only when "artist" is an object.
            if (artist != null) {
                artistId = ModelJson.string(artist, "id");
                artistTitle = ModelJson.string(artist, "name");
            }

            JSONObject release = obj.optJSONObject("release");
            if (release != null) {
                albumId = ModelJson.string(release, "id");
                albumTitle = ModelJson.string(release, "title");
                // The cover changes only when the release has an image for imgSize; otherwise the
                // previous URL stays.
                String cover = ModelJson.image(release, "cover", imgSize);
                if (cover != null)
                    coverUrl = cover;
            }

            JSONArray jStreams = obj.optJSONArray("streams");
            if (jStreams != null) {
                // A new list replaces the old one, so a list returned earlier by getStreams is not
                // changed. An empty array clears the streams, while a missing key keeps them. An
                // error partway through leaves a partial new list.
                streams = new ArrayList<>();
                for (int i = 0; i < jStreams.length(); i++) {
                    Stream stream = new Stream();
                    stream.fromJsonV2(jStreams.getJSONObject(i));
                    streams.add(stream);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Track.fromJsonV2 - JSON error", e);
        }
    }

    public String getId() {
        return id;
    }

    public TrackInfo getTrackInfo() {
        // Built with a null stream context, so under TrackInfo.equals it matches only other
        // TrackInfos that have the same id and no context.
        return new TrackInfo(id, null);
    }

    public ArrayList<Stream> getStreams() {
        // Returns the live list, not a copy.
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        // Copies the given list so that later changes to the caller's list do not reach this
        // track. null becomes an empty list, so getVideoStream and writeToParcel need no null
        // checks.
        this.streams = streams == null ? new ArrayList<>() : new ArrayList<>(streams);
    }

    /**
     * The first video stream, or null when the track has none.
     */
    public Stream getVideoStream() {
        // Returns the first match in list order: with streams [audio, video, video], the first
        // video stream is returned.
        for (Stream stream : streams) {
            if (stream.isVideo())
                return stream;
        }
        return null;
    }

    public boolean downloaded() {
        return downloaded;
    }

    /**
     * Marked for offline storage, or queued, downloading or downloaded (TrackStatusInformer status not 0).
     */
    public boolean hasOfflineStatus() {
        // The flag is checked first, so TrackStatusInformer is asked only when downloaded is
        // false.
        return downloaded || TrackStatusInformer.getStatus(id) != 0;
    }

    public boolean isVideoSingle() {
        // Looks at the track's own type, not at its streams, so an audio track that has a video
        // stream still returns false.
        return Stream.TYPE_VIDEO.equalsIgnoreCase(type);
    }

    protected Track(Parcel in) {
        id = in.readString();
        title = in.readString();
        subtitle = in.readString();
        url = in.readString();
        artistId = in.readString();
        artistTitle = in.readString();
        albumId = in.readString();
        albumTitle = in.readString();
        coverUrl = in.readString();
        duration = in.readInt();
        type = in.readString();
        // Booleans travel as single bytes, 1 or 0, and are read back in the same order they were
        // written.
        isFavourite = in.readByte() != 0;
        downloaded = in.readByte() != 0;
        streams = in.createTypedArrayList(Stream.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(url);
        dest.writeString(artistId);
        dest.writeString(artistTitle);
        dest.writeString(albumId);
        dest.writeString(albumTitle);
        dest.writeString(coverUrl);
        dest.writeInt(duration);
        dest.writeString(type);
        dest.writeByte((byte) (isFavourite ? 1 : 0));
        dest.writeByte((byte) (downloaded ? 1 : 0));
        dest.writeTypedList(streams);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
