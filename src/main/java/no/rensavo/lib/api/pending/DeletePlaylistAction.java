// DELETE /v2/playlists/{playlistId}, no body; reply without an entity body (a "playlist" key would store it again)
package no.rensavo.lib.api.pending;

import org.json.JSONObject;

/**
 * Deletes a playlist of the user on the server (type 19).
 */
public class DeletePlaylistAction extends BasePendingAction {

    DeletePlaylistAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    @Override
    public String getTypeString() {
        return "DeletePlaylist";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        return buildRequest(METHOD_DELETE, "/v2/playlists/" + entityId, null, baseChangeId);
    }
}
