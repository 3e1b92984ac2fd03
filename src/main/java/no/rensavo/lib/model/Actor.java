/*
 * Holds one credited person's id and name. It is filled from a v2 JSON object and carried between
 * components as a Parcelable.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A person credited on a release (author or narrator of a book).
 */
public class Actor implements Parcelable {

    public String id;
    public String name;

    public Actor() {
    }

    /**
     * JSON: {"id": "3", "name": "..."}.
     */
    public void fromJsonV2(JSONObject obj) {
        id = ModelJson.string(obj, "id");
        name = ModelJson.string(obj, "name");
    }

    /**
     * Reads the fields in the order writeToParcel writes them; swapping one side alone would
     * exchange id and name.
     */
    protected Actor(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Actor> CREATOR = new Creator<Actor>() {
        @Override
        public Actor createFromParcel(Parcel in) {
            return new Actor(in);
        }

        @Override
        public Actor[] newArray(int size) {
            return new Actor[size];
        }
    };
}
