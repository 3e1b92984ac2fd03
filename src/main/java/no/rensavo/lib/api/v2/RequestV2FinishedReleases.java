/*
 * Handles the user's group of finished releases, cached as the group type 6. fromDb returns the
 * first stored group of that type. fromWeb fetches the "finished" group with its releases
 * included, parseData reads the answer's "group" object, and updateDb writes it back under the
 * same type 6 that fromDb reads.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * The user's group of finished releases (GET v2/releases/groups/finished); cached as the
 * type-6 group.
 */
public class RequestV2FinishedReleases extends DataFlowV2Request<GroupsOfAlbums> {

    public static final String TYPE = "RequestV2FinishedReleases";

    private final String coverSize;

    public RequestV2FinishedReleases() {
        super(TYPE);
        coverSize = ImageLoadHelper.albumListCoverSize();
    }

    @Override
    GroupsOfAlbums fromDb() {
        ArrayList<GroupsOfAlbums> finished = beatDB.getGroupsOfAlbums(6);
        // With no stored group of type 6 the cache gives null; with several, only the first is
        // used.
        return finished.size() > 0 ? finished.get(0) : null;
    }

    @Override
    void fromWeb() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Include", "group-releases");
        // "finished" takes the place of a group id in the same endpoint RequestV2GroupOfAlbums
        // calls with an id.
        restAPI.api().getGroupOfAlbums("finished", headers).enqueue(this);
    }

    @Override
    void updateDb() {
        // The 6 here must match the type read in fromDb, or the stored group would not be found
        // again.
        beatDB.updateSingleGroupOfAlbums(result.data, true, 6, false);
    }

    @Override
    GroupsOfAlbums parseData(JSONObject object) {
        // An answer without a "group" object gives null data.
        JSONObject js = object.optJSONObject("group");
        if (js == null) {
            return null;
        }
        GroupsOfAlbums group = new GroupsOfAlbums();
        group.fromJsonV2(js, coverSize);
        return group;
    }

    @Override
    protected SelfParcel<GroupsOfAlbums> getSelfParcel() {
        return parcel -> parcel.readParcelable(GroupsOfAlbums.class.getClassLoader());
    }
}
