/*
 * Loads one group of albums by id with its releases. fromDb reads the stored group with its infos
 * by id. fromWeb asks for release covers and group images in one size with the releases included.
 * parseData reads the "group" object, and updateDb stores the parsed group again.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * One group of albums with its releases (GET v2/releases/groups/{id}).
 */
public class RequestV2GroupOfAlbums extends DataFlowV2Request<GroupsOfAlbums> {

    public static final String TYPE = "GetGroupOfAlbumsV2";

    private final String id;
    private final String coverSize;

    public RequestV2GroupOfAlbums(String id) {
        super(TYPE);
        this.id = id;
        coverSize = ImageLoadHelper.albumListCoverSize();
    }

    @Override
    GroupsOfAlbums fromDb() {
        // Cache lookup is by the same id that is sent to the backend.
        return beatDB.getSingleGroupOfAlbumsWithInfos(id);
    }

    @Override
    void fromWeb() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        // Group image and release cover share the album list size, which fromJsonV2 also receives.
        headers.put("X-Release-Group-Image-Sizes", coverSize);
        // Without this include the answer would lack the releases that the group is parsed with.
        headers.put("X-Include", "group-releases");
        restAPI.api().getGroupOfAlbums(id, headers).enqueue(this);
    }

    @Override
    void updateDb() {
        // Writes result.data, the group parsed from the network answer.
        beatDB.updateSingleGroupOfAlbums(result.data, true);
    }

    @Override
    GroupsOfAlbums parseData(JSONObject object) {
        // A missing "group" object gives null data.
        JSONObject js = object.optJSONObject("group");
        if (js == null) {
            return null;
        }
        GroupsOfAlbums data = new GroupsOfAlbums();
        data.fromJsonV2(js, coverSize);
        return data;
    }

    @Override
    protected SelfParcel<GroupsOfAlbums> getSelfParcel() {
        return parcel -> parcel.readParcelable(GroupsOfAlbums.class.getClassLoader());
    }
}
