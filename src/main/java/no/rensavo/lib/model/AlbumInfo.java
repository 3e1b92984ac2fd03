/*
 * Models a release summary parsed from v2 JSON, with favourite and auto-download flags, reviews,
 * and credited authors and narrators. fromJsonV2 updates fields in place, so calling it on an
 * existing object merges a partial reply into it. equals and hashCode cover the scalar fields but
 * not url, reviews, authors or narrators. The list-diff callbacks use id for identity and equals
 * for content, so a change to those lists alone is not reported as changed content. Parcelling
 * writes every field and encodes a missing release date as Long.MIN_VALUE.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary of one release (album, single, video or book) without its tracks.
 */
public class AlbumInfo implements Parcelable, ListDiffCallback.DiffComparable<AlbumInfo> {

    public String id;
    public String title;
    public String description;
    /** Artist name. */
    public String artist;
    public String artistId;
    public String coverUrl;
    /** Share link. */
    public String url;
    /** "audio" or "video". */
    public String type;
    /**
     * Day precision; null when unknown.
     */
    public Date release_date;
    /**
     * The flags are boxed and default to false; parcelling writes them as values, so a null
     * survives the round trip.
     */
    public Boolean isFavourite = false;
    /** Offline auto-download switched on (local state). */
    public Boolean isAutoLoad = false;
    /**
     * Each list is replaced wholesale, not merged, when the JSON carries its key.
     */
    public List<Review> reviews = new ArrayList<>();
    public List<Actor> authors = new ArrayList<>();
    public List<Actor> narrators = new ArrayList<>();

    public AlbumInfo() {
    }

    public AlbumInfo(String id) {
        this.id = id;
    }

    /**
     * JSON: {"id": "7", "title": "...", "type": "audio"|"video", "description": "..."?, "release_date": "2019-05-01"?,
     * "favourite": true?, "share_url": "..."?, "artist": {"id", "name"}, "cover": {"&lt;imgSize&gt;": url},
     * "reviews": [Review]?, "authors": [Actor]?, "narrators": [Actor]?}.
     * Keys that are absent keep the current values.
     */
    public void fromJsonV2(JSONObject obj, String imgSize) {
        try {
            // A missing id throws before any field is touched, so the object stays unchanged.
            id = obj.getString("id");
            if (obj.has("title"))
                title = ModelJson.string(obj, "title");
            if (obj.has("type"))
                type = ModelJson.string(obj, "type");
            if (obj.has("description"))
                description = ModelJson.string(obj, "description");
            if (obj.has("release_date"))
                release_date = ModelJson.date(ModelJson.string(obj, "release_date"), ModelJson.DAY);
            // A value that is neither a JSON boolean nor a "true"/"false" string throws here and
            // ends parsing, leaving the later keys unread.
            if (obj.has("favourite"))
                isFavourite = obj.getBoolean("favourite");
            if (obj.has("share_url"))
                url = ModelJson.string(obj, "share_url");

            // Only a present artist object changes artistId and artist; both are overwritten
            // together.
            JSONObject jArtist = obj.optJSONObject("artist");
            if (jArtist != null) {
                artistId = ModelJson.string(jArtist, "id");
                artist = ModelJson.string(jArtist, "name");
            }

            // The cover is looked up for the requested size; a null result keeps the previous URL.
            String cover = ModelJson.image(obj, "cover", imgSize);
            if (cover != null)
                coverUrl = cover;

            JSONArray jReviews = obj.optJSONArray("reviews");
            if (jReviews != null) {
                // A fresh list, so re-parsing the same reply does not duplicate reviews.
                reviews = new ArrayList<>();
                for (int i = 0; i < jReviews.length(); i++) {
                    Review review = new Review();
                    review.fromJsonV2(jReviews.getJSONObject(i));
                    reviews.add(review);
                }
            }
            // getJSONArray throws when authors is not an array, which ends parsing; reviews use
            // optJSONArray and are skipped instead.
            if (obj.has("authors"))
                authors = parseActors(obj.getJSONArray("authors"));
            if (obj.has("narrators"))
                narrators = parseActors(obj.getJSONArray("narrators"));
        } catch (JSONException e) {
            Logger.e(".v2api         ", "AlbumInfo.fromJsonV2 - JSON error", e);
        }
    }

    private static List<Actor> parseActors(JSONArray array) throws JSONException {
        List<Actor> actors = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Actor actor = new Actor();
            actor.fromJsonV2(array.getJSONObject(i));
            actors.add(actor);
        }
        return actors;
    }

    public String getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public String getAuthorId() {
        // First author only; null when there are none.
        return authors.isEmpty() ? null : authors.get(0).id;
    }

    public String getAuthorName() {
        return authors.isEmpty() ? null : authors.get(0).name;
    }

    public String getNarratorId() {
        return narrators.isEmpty() ? null : narrators.get(0).id;
    }

    public String getNarrator() {
        return narrators.isEmpty() ? null : narrators.get(0).name;
    }

    /**
     * Year of release_date, 0 when the date is unknown.
     */
    public int getReleaseYear() {
        if (release_date == null)
            return 0;
        // Calendar uses the device's default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(release_date);
        return calendar.get(Calendar.YEAR);
    }

    public boolean isVideoSingle() {
        // Case-insensitive compare with Stream.TYPE_VIDEO; a null type gives false.
        return Stream.TYPE_VIDEO.equalsIgnoreCase(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlbumInfo that = (AlbumInfo) o;
        // Leaves out url, reviews, authors and narrators, so two releases that differ only there
        // are equal.
        return Objects.equals(id, that.id)
                && Objects.equals(title, that.title)
                && Objects.equals(description, that.description)
                && Objects.equals(artist, that.artist)
                && Objects.equals(artistId, that.artistId)
                && Objects.equals(coverUrl, that.coverUrl)
                && Objects.equals(type, that.type)
                && Objects.equals(release_date, that.release_date)
                && Objects.equals(isFavourite, that.isFavourite)
                && Objects.equals(isAutoLoad, that.isAutoLoad);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps the two consistent.
        return Objects.hash(id, title, description, artist, artistId, coverUrl, type, release_date, isFavourite, isAutoLoad);
    }

    protected AlbumInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        artist = in.readString();
        artistId = in.readString();
        coverUrl = in.readString();
        url = in.readString();
        type = in.readString();
        // Long.MIN_VALUE is the marker writeToParcel uses for a null date.
        long date = in.readLong();
        release_date = date == Long.MIN_VALUE ? null : new Date(date);
        isFavourite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isAutoLoad = (Boolean) in.readValue(Boolean.class.getClassLoader());
        reviews = in.createTypedArrayList(Review.CREATOR);
        authors = in.createTypedArrayList(Actor.CREATOR);
        narrators = in.createTypedArrayList(Actor.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the parcel constructor exactly.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(artistId);
        dest.writeString(coverUrl);
        dest.writeString(url);
        dest.writeString(type);
        // A null date is written as Long.MIN_VALUE, because writeLong cannot carry null.
        dest.writeLong(release_date == null ? Long.MIN_VALUE : release_date.getTime());
        dest.writeValue(isFavourite);
        dest.writeValue(isAutoLoad);
        dest.writeTypedList(reviews);
        dest.writeTypedList(authors);
        dest.writeTypedList(narrators);
    }

    /** Same item: same id. */
    @Override
    public boolean areItemsTheSame(AlbumInfo other) {
        // A null id never matches, so such items are always treated as different rows.
        return id != null && id.equals(other.id);
    }

    @Override
    public boolean areContentsTheSame(AlbumInfo other) {
        return equals(other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumInfo> CREATOR = new Creator<AlbumInfo>() {
        @Override
        public AlbumInfo createFromParcel(Parcel in) {
            return new AlbumInfo(in);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };
}
