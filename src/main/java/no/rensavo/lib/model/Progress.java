/*
 * Records a saved playback position for an entity, parsed from API JSON or restored from a Parcel.
 * Nothing is thrown for missing keys; each field falls back to null or 0. In the Parcel, a null
 * changed date is written as Long.MIN_VALUE and read back as null.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

/**
 * How far the user got in one entity (a track of a book): the stop position and when it was saved.
 */
public class Progress implements Parcelable {

    public String id;
    public String entity_type;
    public String entity_id;
    /** Seconds. */
    public int stop_position;
    public Date changed;

    public Progress() {
    }

    /**
     * Sets every field directly, with no validation. stop_position is in seconds.
     */
    public Progress(String id, String entity_type, String entity_id, int stop_position, Date changed) {
        this.id = id;
        this.entity_type = entity_type;
        this.entity_id = entity_id;
        this.stop_position = stop_position;
        this.changed = changed;
    }

    /**
     * JSON: {"id": "1"?, "entity_type": "track", "entity_id": "11", "stop_position": 95 (seconds),
     * "changed": "2019-05-01T12:30:00Z"}.
     */
    public void fromJsonV2(JSONObject obj) {
        id = ModelJson.string(obj, "id");
        entity_type = ModelJson.string(obj, "entity_type");
        entity_id = ModelJson.string(obj, "entity_id");
        // optInt gives 0 when the key is absent or not a number, so a missing position reads as
        // the start.
        stop_position = obj.optInt("stop_position");
        // This is null when the key is absent or the text does not match the UTC pattern
        // "yyyy-MM-dd'T'HH:mm:ss'Z'".
        changed = ModelJson.date(ModelJson.string(obj, "changed"), ModelJson.TIME);
    }

    protected Progress(Parcel in) {
        id = in.readString();
        entity_type = in.readString();
        entity_id = in.readString();
        stop_position = in.readInt();
        // Long.MIN_VALUE marks a null date, matching writeToParcel.
        long time = in.readLong();
        changed = time == Long.MIN_VALUE ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(entity_type);
        dest.writeString(entity_id);
        dest.writeInt(stop_position);
        // The write order must match the Parcel constructor: the three strings, then the int, then
        // the time.
        dest.writeLong(changed == null ? Long.MIN_VALUE : changed.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Progress> CREATOR = new Creator<Progress>() {
        @Override
        public Progress createFromParcel(Parcel in) {
            return new Progress(in);
        }

        @Override
        public Progress[] newArray(int size) {
            return new Progress[size];
        }
    };
}
