// PATCH /v2/releases/groups/{groupId}, body {"name":"...","releases":["releaseId",...]} (the whole group); reply body {"release-group":{... "releases":[...]}}
package no.rensavo.lib.api.pending;

import no.rensavo.lib.model.GroupsOfAlbums;

import org.json.JSONObject;

/**
 * Sends the current name and album list of a bookshelf (type 13: rename, add albums, finished
 * books).
 */
public class PatchGroupOfAlbumsAction extends BasePendingAction {

    PatchGroupOfAlbumsAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    public String getGroupOfAlbumsId() {
        return entityId;
    }

    @Override
    public String getTypeString() {
        return "PatchGroupOfAlbums";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        GroupsOfAlbums group = beatDB().getSingleGroupOfAlbumsWithInfos(entityId);
        if (group == null) {
            return null;
        }
        JSONObject body = CreateGroupOfAlbumsAction.groupBody(group);
        if (body == null) {
            return null;
        }
        return buildRequest(METHOD_PATCH, "/v2/releases/groups/" + entityId, body, baseChangeId);
    }
}
