/*
 * Holds a group of releases with its name, image, favourite and write flags, parsed from a v2
 * reply that may embed the releases. fromJsonV2 merges into the current values, but a "releases"
 * array replaces the whole album list. The Parcel constructor and writeToParcel share one field
 * order, with albums as a typed list. The DiffComparable pair lets list diffing match groups by id
 * and detect changes in name, image or albums.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named group of releases (home row, bookshelf, purchased or finished books).
 */
public class GroupsOfAlbums implements Parcelable, ListDiffCallback.DiffComparable<GroupsOfAlbums> {

    public String id;
    public String name;
    /** Group image URL. */
    public String image;
    public boolean favourite;
    public boolean writePermission;
    /**
     * Starts empty and non-null; only a reply with a "releases" array or a Parcel replaces it.
     */
    public ArrayList<AlbumInfo> albums = new ArrayList<>();

    public GroupsOfAlbums() {
    }

    public GroupsOfAlbums(String id) {
        this.id = id;
    }

    /**
     * JSON: {"id": "4", "name": "...", "image": {"&lt;imgSize&gt;": url}?, "favourite": true?,
     * "write_permission": true?, "releases": [AlbumInfo]?} (releases as in AlbumInfo.fromJsonV2, cover in imgSize).
     * Keys that are absent keep the current values.
     */
    public void fromJsonV2(JSONObject obj, String imgSize) {
        try {
            // A missing "id" throws before any field changes, so the catch leaves the group
            // untouched.
            id = obj.getString("id");
            if (obj.has("name"))
                name = ModelJson.string(obj, "name");
            String img = ModelJson.image(obj, "image", imgSize);
            if (img != null)
                image = img;
            // A reply without "favourite" or "write_permission" keeps the previous flag.
            if (obj.has("favourite"))
                favourite = obj.getBoolean("favourite");
            if (obj.has("write_permission"))
                writePermission = obj.getBoolean("write_permission");

            JSONArray jReleases = obj.optJSONArray("releases");
            if (jReleases != null) {
                // A fresh list rather than a clear of the old one, so a list handed out earlier
                // keeps its old items; an empty array leaves an empty list.
                albums = new ArrayList<>();
                for (int i = 0; i < jReleases.length(); i++) {
                    AlbumInfo album = new AlbumInfo();
                    // Each release uses the group's imgSize for its cover.
                    album.fromJsonV2(jReleases.getJSONObject(i), imgSize);
                    albums.add(album);
                }
            }
        } catch (JSONException e) {
            // If an element is not an object, parsing stops with albums holding only the releases
            // read before it.
            Logger.e(".v2api         ", "GroupsOfAlbums.fromJsonV2 - JSON error", e);
        }
    }

    protected GroupsOfAlbums(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        favourite = in.readByte() != 0;
        writePermission = in.readByte() != 0;
        // Read last, matching the writeTypedList call at the end of writeToParcel.
        albums = in.createTypedArrayList(AlbumInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeByte((byte) (favourite ? 1 : 0));
        dest.writeByte((byte) (writePermission ? 1 : 0));
        dest.writeTypedList(albums);
    }

    /** Same item: same id. */
    @Override
    public boolean areItemsTheSame(GroupsOfAlbums other) {
        // A null id never matches, so groups without ids are reported as different items.
        return id != null && id.equals(other.id);
    }

    @Override
    public boolean areContentsTheSame(GroupsOfAlbums other) {
        // Albums are compared with ArrayList.equals, element by element through AlbumInfo.equals,
        // so a change in order also counts as a change.
        return Objects.equals(name, other.name) && Objects.equals(image, other.image) && Objects.equals(albums, other.albums);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupsOfAlbums> CREATOR = new Creator<GroupsOfAlbums>() {
        @Override
        public GroupsOfAlbums createFromParcel(Parcel in) {
            return new GroupsOfAlbums(in);
        }

        @Override
        public GroupsOfAlbums[] newArray(int size) {
            return new GroupsOfAlbums[size];
        }
    };
}
