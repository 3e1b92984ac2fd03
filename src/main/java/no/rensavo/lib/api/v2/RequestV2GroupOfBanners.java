/*
 * Loads one group of banners by id, caching it under that id. fromDb reads the stored group,
 * fromWeb asks for banner images and release covers in one size plus the group's banners and
 * playlist tracks, parseData reads the "group" object, and updateDb stores the parsed group.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * One group of banners (GET v2/banners/groups/{id}), cached by its id.
 */
public class RequestV2GroupOfBanners extends DataFlowV2Request<GroupsOfBanners> {

    public static final String TYPE = "RequestV2GroupOfBanners";

    private final String id;
    private final String coverSize;

    public RequestV2GroupOfBanners(String id) {
        super(TYPE);
        this.id = id;
        coverSize = ImageLoadHelper.albumListCoverSize();
    }

    @Override
    GroupsOfBanners fromDb() {
        // Looks up the stored group by the id this request was built with.
        return beatDB.getSingleGroupOfBanners(id);
    }

    @Override
    void fromWeb() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Banner-Image-Sizes", coverSize);
        headers.put("X-Release-Cover-Sizes", coverSize);
        // Two includes go in one comma-separated header value: the group's banners and the tracks
        // of any playlists.
        headers.put("X-Include", "group-banners, playlist-tracks");
        restAPI.api().getGroupOfBanners(id, headers).enqueue(this);
    }

    @Override
    void updateDb() {
        // Stores result.data, the group parsed from the network answer.
        beatDB.updateSingleGroupOfBanners(result.data);
    }

    @Override
    GroupsOfBanners parseData(JSONObject object) {
        // A missing "group" object gives null data.
        JSONObject js = object.optJSONObject("group");
        if (js == null) {
            return null;
        }
        GroupsOfBanners data = new GroupsOfBanners();
        data.fromJsonV2(js, coverSize);
        return data;
    }

    @Override
    protected SelfParcel<GroupsOfBanners> getSelfParcel() {
        return parcel -> parcel.readParcelable(GroupsOfBanners.class.getClassLoader());
    }
}
