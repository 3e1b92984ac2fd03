// POST /v2/users/{userId}/releases/groups, body {"name":"...","releases":["releaseId",...]}; reply body {"release-group":{... "releases":[...]}} (replaces the temporary id)
package no.rensavo.lib.api.pending;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates on the server a bookshelf (group of albums) made locally under a temporary id (type 15,
 * extra = title).
 */
public class CreateGroupOfAlbumsAction extends BasePendingAction {

    CreateGroupOfAlbumsAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    public String getGroupOfAlbumsId() {
        return entityId;
    }

    @Override
    public String getTypeString() {
        return "CreateGroupOfAlbums";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        GroupsOfAlbums group = beatDB().getSingleGroupOfAlbumsWithInfos(entityId);
        if (group == null) {
            return null;
        }
        JSONObject body = groupBody(group);
        if (body == null) {
            return null;
        }
        return buildRequest(METHOD_POST, "/v2/users/" + userId() + "/releases/groups", body, baseChangeId);
    }

    /**
     * {"name","releases":[ids]} of the whole local group; also the body of PatchGroupOfAlbumsAction.
     */
    static JSONObject groupBody(GroupsOfAlbums group) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", group.name);
            JSONArray releases = new JSONArray();
            if (group.albums != null) {
                for (AlbumInfo album : group.albums) {
                    releases.put(album.id);
                }
            }
            body.put("releases", releases);
        } catch (JSONException e) {
            Logger.e(Logger.TAG_CHANGES_MANAGER, e);
            return null;
        }
        return body;
    }
}
