// DELETE /v2/bookmarks/{bookmarkId}, no body; reply body empty or {"bookmark":{...}} (not applied)
package no.rensavo.lib.api.pending;

import org.json.JSONObject;

/**
 * Deletes a bookmark on the server (type 16).
 */
public class DeleteBookmarkAction extends BasePendingAction {

    DeleteBookmarkAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    public String getBookmarkId() {
        return entityId;
    }

    @Override
    public String getTypeString() {
        return "DeleteBookmark";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        return buildRequest(METHOD_DELETE, "/v2/bookmarks/" + entityId, null, baseChangeId);
    }
}
