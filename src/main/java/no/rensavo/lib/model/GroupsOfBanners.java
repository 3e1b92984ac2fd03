/*
 * Holds a group of banners with its id and name, parsed from a v2 reply and carried through
 * Parcels. HomeScreen builds these groups and keeps only their banner lists.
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
 * A named group of banners.
 */
public class GroupsOfBanners implements Parcelable {

    public String id;
    public String name;
    /**
     * Starts empty and non-null; fromJsonV2 replaces it only when the reply has a "banners" array.
     */
    public List<Banner> banners = new ArrayList<>();

    public GroupsOfBanners() {
    }

    public GroupsOfBanners(String id) {
        this.id = id;
    }

    /**
     * JSON: {"id": "2", "name": "...", "banners": [Banner]?} (see Banner.fromJsonV2, image in imgSize).
     * Keys that are absent keep the current values.
     */
    public void fromJsonV2(JSONObject obj, String imgSize) {
        try {
            // A missing "id" throws before any field changes, and the catch then leaves the group
            // as it was.
            id = obj.getString("id");
            if (obj.has("name"))
                name = ModelJson.string(obj, "name");

            // optJSONArray yields null for an absent key or a value that is not an array, so
            // either case keeps the old banners.
            JSONArray jBanners = obj.optJSONArray("banners");
            if (jBanners != null) {
                // A new list per reply; a banner that is not an object stops the loop with only
                // the earlier banners kept.
                banners = new ArrayList<>();
                for (int i = 0; i < jBanners.length(); i++) {
                    Banner banner = new Banner();
                    banner.fromJsonV2(jBanners.getJSONObject(i), imgSize);
                    banners.add(banner);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "GroupsOfBanners.fromJsonV2 - JSON error", e);
        }
    }

    /**
     * Returns the live list, not a copy, so changes by the caller show in this group.
     */
    public List<Banner> getBannersTop() {
        return banners;
    }

    protected GroupsOfBanners(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Read in the order writeToParcel writes; banners come last.
        banners = in.createTypedArrayList(Banner.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(banners);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupsOfBanners> CREATOR = new Creator<GroupsOfBanners>() {
        @Override
        public GroupsOfBanners createFromParcel(Parcel in) {
            return new GroupsOfBanners(in);
        }

        @Override
        public GroupsOfBanners[] newArray(int size) {
            return new GroupsOfBanners[size];
        }
    };
}
