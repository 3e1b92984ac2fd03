// POST /v2/users/{userId}/bookmarks, body {"entity_type":"track","entity_id":"...","position":int,"note":"..."}; reply body {"bookmark":{...}} (replaces the temporary id)
package no.rensavo.lib.api.pending;

import no.rensavo.lib.model.Bookmark;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates on the server a bookmark made locally under a temporary id (type 17).
 */
public class CreateBookmarkAction extends BasePendingAction {

    CreateBookmarkAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    /**
     * The temporary local id under which the bookmark was created.
     */
    public String getBookmarkId() {
        return entityId;
    }

    @Override
    public String getTypeString() {
        return "CreateBookmark";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        // Read at send time, so edits made after queueing go out too; a bookmark already removed
        // locally gives no request.
        Bookmark bookmark = beatDB().getBookmark(entityId);
        if (bookmark == null) {
            return null;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("entity_type", bookmark.entity_type);
            body.put("entity_id", bookmark.entity_id);
            body.put("position", bookmark.position);
            // With org.json, a null note removes the key instead of sending a JSON null.
            body.put("note", bookmark.note);
        } catch (JSONException e) {
            Logger.e(Logger.TAG_CHANGES_MANAGER, e);
            return null;
        }
        // The user id is resolved when the request is built, not when the action was queued.
        return buildRequest(METHOD_POST, "/v2/users/" + userId() + "/bookmarks", body, baseChangeId);
    }
}
