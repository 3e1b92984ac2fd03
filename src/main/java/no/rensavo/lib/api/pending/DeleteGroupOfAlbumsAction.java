// DELETE /v2/releases/groups/{groupId}, no body; reply without an entity body (a "release-group" key would store it again)
package no.rensavo.lib.api.pending;

import org.json.JSONObject;

/**
 * Deletes a bookshelf (group of albums) on the server (type 14).
 */
public class DeleteGroupOfAlbumsAction extends BasePendingAction {

    DeleteGroupOfAlbumsAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    public String getGroupOfAlbumsId() {
        return entityId;
    }

    @Override
    public String getTypeString() {
        return "DeleteGroupOfAlbums";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        return buildRequest(METHOD_DELETE, "/v2/releases/groups/" + entityId, null, baseChangeId);
    }
}
