package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A radio program that plays from a stream URL.
 */
public class Program implements Parcelable {

    public String id;
    public String name;
    /** Logo URL. */
    public String logo;
    /** Stream URL. */
    public String url;

    public Program() {
    }

    /**
     * JSON: {"id": "6", "name": "...", "logo": {"&lt;imgSize&gt;": url}?, "stream_url": "..."}.
     */
    public void fromJsonV2(JSONObject obj, String imgSize) {
        try {
            id = obj.getString("id");
            name = ModelJson.string(obj, "name");
            logo = ModelJson.image(obj, "logo", imgSize);
            url = ModelJson.string(obj, "stream_url");
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Program.fromJsonV2 - JSON error", e);
        }
    }

    protected Program(Parcel in) {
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

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}
