// PATCH /v2/playlists/{playlistId}, body {"title":"...","tracks":["trackId",...]} (the whole playlist); reply body {"playlist":{... "tracks":[...]}}
package no.rensavo.lib.api.pending;

import no.rensavo.lib.model.PlaylistType;

import org.json.JSONObject;

/**
 * Sends the current title and track list of a playlist (type 18: rename, reorder, add or remove
 * tracks).
 */
public class PatchPlaylistAction extends BasePendingAction {

    PatchPlaylistAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    public String getPlaylistId() {
        return entityId;
    }

    @Override
    public String getTypeString() {
        return "PatchPlaylist";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        PlaylistType playlist = beatDB().getPlaylistWithTracks(entityId);
        if (playlist == null) {
            return null;
        }
        JSONObject body = CreatePlaylistsAction.playlistBody(playlist);
        if (body == null) {
            return null;
        }
        return buildRequest(METHOD_PATCH, "/v2/playlists/" + entityId, body, baseChangeId);
    }
}
