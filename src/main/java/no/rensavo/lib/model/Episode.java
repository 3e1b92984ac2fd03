/*
 * Holds one podcast episode parsed from a v2 reply and carried through Parcels. fromJsonV2 merges
 * a reply into the current values and converts the duration from the reply's seconds to the
 * milliseconds kept in the field.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One podcast episode.
 */
public class Episode implements Parcelable {

    public String id;
    public String title;
    public String description;
    public String coverUrl;
    /** Milliseconds. */
    public int duration;

    public Episode() {
    }

    public Episode(String id) {
        this.id = id;
    }

    /**
     * JSON: {"id": "21", "title": "...", "description": "..."?, "duration": 1800 (seconds),
     * "image": {"&lt;imgSize&gt;": url}?}. Keys that are absent keep the current values.
     */
    public void fromJsonV2(JSONObject obj, String imgSize) {
        try {
            // A missing "id" throws before anything changes, and the catch leaves the episode as
            // it was; a bad later key keeps what was read before it.
            id = obj.getString("id");
            if (obj.has("title"))
                title = ModelJson.string(obj, "title");
            if (obj.has("description"))
                description = ModelJson.string(obj, "description");
            if (obj.has("duration"))
                duration = obj.getInt("duration") * 1000;
            // The image only replaces coverUrl when a URL comes back for imgSize, so a reply
            // without it keeps the old cover.
            String cover = ModelJson.image(obj, "image", imgSize);
            if (cover != null)
                coverUrl = cover;
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Episode.fromJsonV2 - JSON error", e);
        }
    }

    /**
     * Same order as writeToParcel; the parcel already holds milliseconds, so no conversion happens
     * here.
     */
    protected Episode(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(coverUrl);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
