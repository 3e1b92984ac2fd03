/*
 * Holds a series and its releases, filled either from one series JSON object by fromJsonV2 or from
 * a two-reply batch by fromJsonV2Batch. The batch method reuses fromJsonV2 for the first reply and
 * parses the second into releases. Fields whose keys are absent keep their values, so successive
 * calls can update the same object. A Parcel carries the four strings and the release list in the
 * order writeToParcel writes them.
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
 * A book series with its releases.
 */
public class Series implements Parcelable {

    public String id;
    public String title;
    public String description;
    /** Image URL. */
    public String coverUrl;
    public List<AlbumInfo> releases = new ArrayList<>();

    public Series() {
    }

    public Series(String id) {
        this.id = id;
    }

    /**
     * JSON: {"id": "9", "title": "...", "description": "..."?, "image": {"&lt;imgSize&gt;": url}?,
     * "releases": [AlbumInfo]?}. Keys that are absent keep the current values.
     */
    public void fromJsonV2(JSONObject obj, String imgSize) {
        try {
            // A missing "id" throws, and the catch leaves every later field unchanged.
            id = obj.getString("id");
            if (obj.has("title"))
                title = ModelJson.string(obj, "title");
            if (obj.has("description"))
                description = ModelJson.string(obj, "description");
            // The cover is replaced only when an image for imgSize comes back non-null, so a reply
            // without one keeps the earlier URL.
            String cover = ModelJson.image(obj, "image", imgSize);
            if (cover != null)
                coverUrl = cover;
            // When the key is present, the release list is replaced, not merged.
            if (obj.has("releases"))
                releases = AlbumExtendInfo.parseReleases(obj.getJSONArray("releases"), imgSize);
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Series.fromJsonV2 - JSON error", e);
        }
    }

    /**
     * responses: the batch replies [{"status", "body": {"series": Series}}, {"status", "body": {"releases":
     * [AlbumInfo]}}, ...]; a reply with status 400 or more is skipped, later elements are not read here.
     */
    public void fromJsonV2Batch(JSONArray responses, String imgSize) {
        try {
            // Only the first two replies are read: index 0 is expected to carry the series and
            // index 1 its releases. A third reply is ignored.
            for (int i = 0; i < responses.length() && i < 2; i++) {
                JSONObject reply = responses.getJSONObject(i);
                if (reply.getInt("status") >= 400 || !reply.has("body"))
                    continue;
                JSONObject body = reply.getJSONObject("body");
                // The index alone decides each reply's role, so if the replies came in the other
                // order, neither would be read.
                if (i == 0 && body.has("series")) {
                    fromJsonV2(body.getJSONObject("series"), imgSize);
                } else if (i == 1 && body.has("releases")) {
                    // When the series object also has "releases", this list overwrites it, because
                    // it runs after fromJsonV2 set releases from index 0.
                    releases = AlbumExtendInfo.parseReleases(body.getJSONArray("releases"), imgSize);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Series.fromJsonV2Batch - JSON error", e);
        }
    }

    protected Series(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        releases = in.createTypedArrayList(AlbumInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(coverUrl);
        dest.writeTypedList(releases);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Series> CREATOR = new Creator<Series>() {
        @Override
        public Series createFromParcel(Parcel in) {
            return new Series(in);
        }

        @Override
        public Series[] newArray(int size) {
            return new Series[size];
        }
    };
}
