/*
 * Holds one artist parsed from a v2 API JSON object and carries it between Android components as a
 * Parcelable. fromJsonV2 merges a reply into an existing instance, so the same object can be
 * refreshed from partial replies without losing fields the reply leaves out. The Parcel
 * constructor and writeToParcel must keep one field order. The two DiffComparable methods let list
 * diffing tell identity, by id, apart from visible change.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An artist (or author) with cover images and biography.
 */
public class Artist implements Parcelable, ListDiffCallback.DiffComparable<Artist> {

    public String id;
    /** Artist name. */
    public String title;
    public String coverUrl;
    /** Cover in the second requested size, shown when coverUrl fails to load. */
    public String fallbackCoverUrl;
    public boolean isFavourite;
    public int favouritees_count;
    /**
     * Starts non-null so fromJsonV2 can fill the bio in place; the Parcel constructor replaces it
     * with whatever bio was written.
     */
    public ArtistBio bio = new ArtistBio();

    public Artist() {
    }

    public Artist(String id) {
        this.id = id;
    }

    /**
     * JSON: {"id": "5", "name": "...", "favourite": true?, "favouritees_count": 12?,
     * "image": {"&lt;imgSize&gt;": url, "&lt;img2Size&gt;": url}, "bio": {"summary"}?}.
     * coverUrl is image[imgSize], fallbackCoverUrl image[img2Size]. Keys that are absent keep the current values;
     * "favourite" is read only when withFavourite is true.
     */
    public void fromJsonV2(JSONObject obj, String imgSize, String img2Size, boolean withFavourite) {
        try {
            // getString throws when "id" is absent, and the catch below then leaves the whole
            // object untouched; a failure on a later key keeps the keys already read.
            id = obj.getString("id");
            if (obj.has("name"))
                title = ModelJson.string(obj, "name");
            if (withFavourite && obj.has("favourite"))
                isFavourite = obj.getBoolean("favourite");
            if (obj.has("favouritees_count"))
                favouritees_count = obj.getInt("favouritees_count");
            // The cover only replaces coverUrl when a URL comes back for imgSize, so a reply
            // without that size keeps the previous cover.
            String cover = ModelJson.image(obj, "image", imgSize);
            if (cover != null)
                coverUrl = cover;
            String fallback = ModelJson.image(obj, "image", img2Size);
            if (fallback != null)
                fallbackCoverUrl = fallback;
            JSONObject jBio = obj.optJSONObject("bio");
            if (jBio != null)
                bio.fromJsonV2(jBio, true);
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Artist.fromJsonV2 - JSON error", e);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    protected Artist(Parcel in) {
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        fallbackCoverUrl = in.readString();
        // A boolean travels as one byte, 1 for true and 0 for false.
        isFavourite = in.readByte() != 0;
        favouritees_count = in.readInt();
        bio = in.readParcelable(ArtistBio.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(fallbackCoverUrl);
        dest.writeByte((byte) (isFavourite ? 1 : 0));
        dest.writeInt(favouritees_count);
        dest.writeParcelable(bio, flags);
    }

    /** Same item: same id. */
    @Override
    public boolean areItemsTheSame(Artist other) {
        // A null id never matches, so two artists without ids are reported as different items.
        return id != null && id.equals(other.id);
    }

    @Override
    public boolean areContentsTheSame(Artist other) {
        // Only title, cover and the favourite flag count as visible change; a new
        // favouritees_count, fallback cover or bio alone is reported as unchanged.
        return Objects.equals(title, other.title) && Objects.equals(coverUrl, other.coverUrl) && isFavourite == other.isFavourite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };
}
