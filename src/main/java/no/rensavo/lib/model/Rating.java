/*
 * Holds one rating as filled from a v2 API JSON object by fromJsonV2 or rebuilt from a Parcel. The
 * Parcel constructor reads the six fields in exactly the order writeToParcel writes them, so both
 * must change together.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rating of an entity (a release): a user's own ("user") or the aggregate of all users.
 */
public class Rating implements Parcelable {

    public String id;
    public double value;
    /** "user" for a user's own rating. */
    public String type;
    public String note;
    public String entity_type;
    public String entity_id;

    public Rating() {
    }

    /**
     * JSON: {"id": "5", "value": 4.5, "type": "user"?, "note": "..."?, "entity_type": "release", "entity_id": "7"}.
     */
    public void fromJsonV2(JSONObject obj) {
        try {
            // getString throws when "id" is absent or null. The catch below then logs it, and
            // every later field keeps its previous value because the assignments after this line
            // are skipped.
            id = obj.getString("id");
            // A missing or unparsable "value" gives 0 instead of failing, so a stored 0 cannot be
            // told apart from an absent rating.
            value = obj.optDouble("value", 0);
            type = ModelJson.string(obj, "type");
            note = ModelJson.string(obj, "note");
            entity_type = ModelJson.string(obj, "entity_type");
            entity_id = ModelJson.string(obj, "entity_id");
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Rating.fromJsonV2 - JSON error", e);
        }
    }

    /**
     * Reads id, value, type, note, entity_type and entity_id in writeToParcel's order; any
     * mismatch would shift every later field.
     */
    protected Rating(Parcel in) {
        id = in.readString();
        value = in.readDouble();
        type = in.readString();
        note = in.readString();
        entity_type = in.readString();
        entity_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeDouble(value);
        dest.writeString(type);
        dest.writeString(note);
        dest.writeString(entity_type);
        dest.writeString(entity_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Rating> CREATOR = new Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel in) {
            return new Rating(in);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };
}
