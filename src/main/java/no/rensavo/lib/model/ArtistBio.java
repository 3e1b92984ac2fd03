/*
 * Holds an artist's biography summary, filled from JSON and passed through Parcels as a single
 * string.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import org.json.JSONObject;

/**
 * An artist's biography.
 */
public class ArtistBio implements Parcelable {

    public String summary;

    public ArtistBio() {
    }

    /**
     * JSON: {"summary": "..."}. With plainText the HTML markup of the summary is removed.
     */
    public void fromJsonV2(JSONObject obj, boolean plainText) {
        // Without the key an earlier summary stays, so a reply lacking it does not wipe the bio.
        if (!obj.has("summary"))
            return;
        summary = ModelJson.string(obj, "summary");
        // Html.fromHtml drops tags and decodes entities, and trim removes the surrounding
        // whitespace it leaves, e.g. "<b>Singer</b> &amp; writer " becomes "Singer & writer".
        if (plainText && summary != null)
            summary = Html.fromHtml(summary).toString().trim();
    }

    protected ArtistBio(Parcel in) {
        summary = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(summary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ArtistBio> CREATOR = new Creator<ArtistBio>() {
        @Override
        public ArtistBio createFromParcel(Parcel in) {
            return new ArtistBio(in);
        }

        @Override
        public ArtistBio[] newArray(int size) {
            return new ArtistBio[size];
        }
    };
}
