/*
 * Holds a podcast's id, name and logo URL, parsed from API JSON or carried through a Parcel. For
 * list diffing, identity is the id and content is the name and logo. The Parcel constructor reads
 * the three strings in the order writeToParcel writes them.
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
 * Summary of one podcast.
 */
public class PodcastInfo implements Parcelable, ListDiffCallback.DiffComparable<PodcastInfo> {

    public String id;
    public String name;
    /** Logo URL. */
    public String logo;

    public PodcastInfo() {
    }

    /**
     * JSON: {"id": "6", "name": "...", "logo": {"&lt;imgSize&gt;": url}?}.
     */
    public void fromJsonV2(JSONObject obj, String imgSize) {
        try {
            // A missing "id" throws here, before name and logo are read, so those keep their
            // previous values.
            id = obj.getString("id");
            name = ModelJson.string(obj, "name");
            // The logo is null when the "logo" object, imgSize, or its entry is missing.
            logo = ModelJson.image(obj, "logo", imgSize);
        } catch (JSONException e) {
            Logger.e(".v2api         ", "PodcastInfo.fromJsonV2 - JSON error", e);
        }
    }

    protected PodcastInfo(Parcel in) {
        // The order must match writeToParcel: id, name, logo.
        id = in.readString();
        name = in.readString();
        logo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(logo);
    }

    /** Same item: same id. */
    @Override
    public boolean areItemsTheSame(PodcastInfo other) {
        // A null id never counts as the same item.
        return id != null && id.equals(other.id);
    }

    @Override
    public boolean areContentsTheSame(PodcastInfo other) {
        // Only the name and logo decide whether a visible change happened. The id is already
        // settled by areItemsTheSame.
        return Objects.equals(name, other.name) && Objects.equals(logo, other.logo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PodcastInfo> CREATOR = new Creator<PodcastInfo>() {
        @Override
        public PodcastInfo createFromParcel(Parcel in) {
            return new PodcastInfo(in);
        }

        @Override
        public PodcastInfo[] newArray(int size) {
            return new PodcastInfo[size];
        }
    };
}
