/*
 * Holds one playable URL with its id and media type, parsed from v2 JSON or carried in a Parcel;
 * isVideo is the only logic.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A playable media URL of a track or episode.
 */
public class Stream implements Parcelable {

    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_VIDEO = "video";

    public String id;
    public String url;
    /** "audio" or "video". */
    public String type;

    public Stream() {
    }

    /**
     * JSON: {"id": "11", "url": "https://...", "type": "audio"|"video" (optional)}.
     */
    public void fromJsonV2(JSONObject obj) {
        id = ModelJson.string(obj, "id");
        url = ModelJson.string(obj, "url");
        type = ModelJson.string(obj, "type");
    }

    public boolean isVideo() {
        // Calling equalsIgnoreCase on the constant means a null type gives false instead of
        // throwing. Case is ignored, so "Video" also counts.
        return TYPE_VIDEO.equalsIgnoreCase(type);
    }

    /**
     * Reads id, url and type in writeToParcel's order.
     */
    protected Stream(Parcel in) {
        id = in.readString();
        url = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Stream> CREATOR = new Creator<Stream>() {
        @Override
        public Stream createFromParcel(Parcel in) {
            return new Stream(in);
        }

        @Override
        public Stream[] newArray(int size) {
            return new Stream[size];
        }
    };
}
