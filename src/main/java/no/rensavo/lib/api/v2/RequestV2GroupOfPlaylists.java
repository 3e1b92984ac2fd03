/*
 * Loads one group of playlists by id from the network only, asking for release covers and playlist
 * group images in one size with the group's playlists included, and parses the "group" object into
 * a GroupsOfPlaylists. Nothing is read from or written to the database.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.GroupsOfPlaylists;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * One group of playlists (GET v2/playlists/groups/{id}). Not cached.
 */
public class RequestV2GroupOfPlaylists extends NetworkV2Request<GroupsOfPlaylists> {

    public static final String TYPE = "GetGroupOfPlaylistV2";

    private final String id;
    private final String coverSize;

    public RequestV2GroupOfPlaylists(String id) {
        super(TYPE);
        this.id = id;
        coverSize = ImageLoadHelper.albumListCoverSize();
    }

    @Override
    void fromWeb() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        // Both image headers get the album list size that fromJsonV2 also receives.
        headers.put("X-Playlist-Group-Image-Sizes", coverSize);
        // Asks for the group's playlists to be embedded in the answer.
        headers.put("X-Include", "group-playlists");
        restAPI.api().getGroupOfPlaylists(id, headers).enqueue(this);
    }

    @Override
    GroupsOfPlaylists parseData(JSONObject object) {
        // An answer without a "group" object gives null data.
        JSONObject js = object.optJSONObject("group");
        if (js == null) {
            return null;
        }
        GroupsOfPlaylists data = new GroupsOfPlaylists();
        data.fromJsonV2(js, coverSize);
        return data;
    }

    @Override
    protected SelfParcel<GroupsOfPlaylists> getSelfParcel() {
        return parcel -> parcel.readParcelable(GroupsOfPlaylists.class.getClassLoader());
    }
}
