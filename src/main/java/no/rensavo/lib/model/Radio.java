/*
 * Describes a radio station with a name, a logo and a stream URL, parsed from API JSON or carried
 * through a Parcel. Program extends it and reuses this JSON parsing and Parcel layout. For list
 * diffing, identity is the id and visible content is the name and logo.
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
 * A radio station that plays from a stream URL.
 */
public class Radio implements Parcelable, ListDiffCallback.DiffComparable<Radio> {

    public String id;
    public String name;
    /** Logo URL. */
    public String logo;
    /** Stream URL. */
    public String url;

    public Radio() {
    }

    /**
     * JSON: {"id": "6", "name": "...", "logo": {"&lt;imgSize&gt;": url}?, "stream_url": "..."}.
     */
    public void fromJsonV2(JSONObject obj, String imgSize) {
        try {
            // A missing "id" throws here, so the catch leaves name, logo and url with their
            // previous values.
            id = obj.getString("id");
            name = ModelJson.string(obj, "name");
            // The logo is null when the "logo" object, imgSize, or the entry for that size is
            // missing.
            logo = ModelJson.image(obj, "logo", imgSize);
            url = ModelJson.string(obj, "stream_url");
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Radio.fromJsonV2 - JSON error", e);
        }
    }

    protected Radio(Parcel in) {
        // The read order must match writeToParcel. Program's Parcel constructor relies on this
        // same layout.
        id = in.readString();
        name = in.readString();
        logo = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(url);
    }

    /** Same item: same id. */
    @Override
    public boolean areItemsTheSame(Radio other) {
        // A null id never matches, so such items always count as different.
        return id != null && id.equals(other.id);
    }

    @Override
    public boolean areContentsTheSame(Radio other) {
        // url is not compared, so a change only to the stream URL does not count as a content
        // change.
        return Objects.equals(name, other.name) && Objects.equals(logo, other.logo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Radio> CREATOR = new Creator<Radio>() {
        @Override
        public Radio createFromParcel(Parcel in) {
            return new Radio(in);
        }

        @Override
        public Radio[] newArray(int size) {
            return new Radio[size];
        }
    };
}
