/*
 * Holds a group of playlists with a name and image, parsed from a v2 reply and passed through
 * Parcels. fromJsonV2 merges into the current values, and a "playlists" array rebuilds both
 * playlists and playlistsShort. The Parcel pair writes the two lists one after the other. The
 * DiffComparable pair matches groups by id and reports change only from name or image.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named group of playlists (a genre).
 */
public class GroupsOfPlaylists implements Parcelable, ListDiffCallback.DiffComparable<GroupsOfPlaylists> {

    public String id;
    public String name;
    /** Group image URL. */
    public String image;
    public List<PlaylistInfo> playlists = new ArrayList<>();
    /** The playlists as listed with the group on the home screen. */
    public List<PlaylistInfo> playlistsShort = new ArrayList<>();

    public GroupsOfPlaylists() {
    }

    public GroupsOfPlaylists(String id) {
        this.id = id;
    }

    /**
     * JSON: {"id": "8", "name": "...", "image": {"&lt;imgSize&gt;": url}?, "playlists": [PlaylistInfo]?}
     * (see PlaylistInfo.fromJsonV2). The playlists fill both playlists and playlistsShort.
     * Keys that are absent keep the current values.
     */
    public void fromJsonV2(JSONObject obj, String imgSize) {
        try {
            // A missing "id" throws before any field changes, so the catch leaves the group
            // untouched.
            id = obj.getString("id");
            if (obj.has("name"))
                name = ModelJson.string(obj, "name");
            // The image only replaces the old one when a URL comes back for imgSize.
            String img = ModelJson.image(obj, "image", imgSize);
            if (img != null)
                image = img;

            JSONArray jPlaylists = obj.optJSONArray("playlists");
            if (jPlaylists != null) {
                // A fresh list per reply; a key that holds no array keeps both old lists.
                playlists = new ArrayList<>();
                for (int i = 0; i < jPlaylists.length(); i++) {
                    PlaylistInfo playlist = new PlaylistInfo();
                    playlist.fromJsonV2(jPlaylists.getJSONObject(i), imgSize);
                    playlists.add(playlist);
                }
                // The copy is taken after the loop, so it holds every parsed playlist; e.g. three
                // entries give two lists of the same three objects.
                playlistsShort = new ArrayList<>(playlists);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "GroupsOfPlaylists.fromJsonV2 - JSON error", e);
        }
    }

    protected GroupsOfPlaylists(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        playlists = in.createTypedArrayList(PlaylistInfo.CREATOR);
        // Each list is read as its own typed array, so after a round trip the two lists hold
        // distinct objects even where they shared them before.
        playlistsShort = in.createTypedArrayList(PlaylistInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeTypedList(playlists);
        dest.writeTypedList(playlistsShort);
    }

    /** Same item: same id. */
    @Override
    public boolean areItemsTheSame(GroupsOfPlaylists other) {
        // A null id never matches, so groups without ids count as different items.
        return id != null && id.equals(other.id);
    }

    @Override
    public boolean areContentsTheSame(GroupsOfPlaylists other) {
        // Playlists are left out, so a group whose playlists change while name and image stay is
        // reported unchanged.
        return Objects.equals(name, other.name) && Objects.equals(image, other.image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupsOfPlaylists> CREATOR = new Creator<GroupsOfPlaylists>() {
        @Override
        public GroupsOfPlaylists createFromParcel(Parcel in) {
            return new GroupsOfPlaylists(in);
        }

        @Override
        public GroupsOfPlaylists[] newArray(int size) {
            return new GroupsOfPlaylists[size];
        }
    };
}
