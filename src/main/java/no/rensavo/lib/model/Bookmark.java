/*
 * Holds one bookmark: the item type and id it points at, a position in seconds, an optional note
 * and the time it was added. fromJsonV2 sets every field from a v2 reply. The Parcel pair carries
 * the object between components and codes a missing date as a reserved long.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's bookmark at a position in a track, with an optional note.
 */
public class Bookmark implements Parcelable {

    public String id;
    public String entity_type;
    public String entity_id;
    /** Seconds. */
    public int position;
    public String note;
    public Date added;

    public Bookmark() {
    }

    public Bookmark(String id) {
        this.id = id;
    }

    /**
     * JSON: {"id": "4", "entity_type": "track", "entity_id": "11", "position": 95 (seconds), "note": "..."?,
     * "added": "2019-05-01T12:30:00Z"}.
     */
    public void fromJsonV2(JSONObject obj) {
        try {
            // A missing "id" throws here, before any field changes, and the catch then logs and
            // leaves the bookmark as it was.
            id = obj.getString("id");
            entity_type = ModelJson.string(obj, "entity_type");
            entity_id = ModelJson.string(obj, "entity_id");
            // optInt gives 0 when "position" is absent or not a number, so such a bookmark points
            // at the start.
            position = obj.optInt("position");
            note = ModelJson.string(obj, "note");
            // The date string is parsed with the ModelJson.TIME pattern.
            added = ModelJson.date(ModelJson.string(obj, "added"), ModelJson.TIME);
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Bookmark.fromJsonV2 - JSON error", e);
        }
    }

    protected Bookmark(Parcel in) {
        id = in.readString();
        entity_type = in.readString();
        entity_id = in.readString();
        position = in.readInt();
        note = in.readString();
        long time = in.readLong();
        // Long.MIN_VALUE marks a null date written by writeToParcel; any other value is
        // milliseconds since the epoch.
        added = time == Long.MIN_VALUE ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(entity_type);
        dest.writeString(entity_id);
        dest.writeInt(position);
        dest.writeString(note);
        // Writes the same reserved value, so a null date survives the round trip as null.
        dest.writeLong(added == null ? Long.MIN_VALUE : added.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>() {
        @Override
        public Bookmark createFromParcel(Parcel in) {
            return new Bookmark(in);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };
}
