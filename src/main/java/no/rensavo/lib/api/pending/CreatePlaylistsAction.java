// POST /v2/users/{userId}/playlists, body {"title":"...","tracks":["trackId",...]}; reply body {"playlist":{... "tracks":[...]}} (replaces the temporary id)
package no.rensavo.lib.api.pending;

import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates on the server a playlist made locally under a temporary id (type 20, extra = title).
 */
public class CreatePlaylistsAction extends BasePendingAction {

    CreatePlaylistsAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    public String getPlaylistId() {
        return entityId;
    }

    @Override
    public String getTypeString() {
        return "CreatePlaylist";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        PlaylistType playlist = beatDB().getPlaylistWithTracks(entityId);
        if (playlist == null) {
            return null;
        }
        JSONObject body = playlistBody(playlist);
        if (body == null) {
            return null;
        }
        return buildRequest(METHOD_POST, "/v2/users/" + userId() + "/playlists", body, baseChangeId);
    }

    /**
     * {"title","tracks":[ids]} of the whole local playlist; also the body of PatchPlaylistAction.
     */
    static JSONObject playlistBody(PlaylistType playlist) {
        JSONObject body = new JSONObject();
        try {
            body.put("title", playlist.getPlaylistInfo().title);
            JSONArray tracks = new JSONArray();
            if (playlist.getTracks() != null) {
                for (Track track : playlist.getTracks()) {
                    tracks.put(track.id);
                }
            }
            body.put("tracks", tracks);
        } catch (JSONException e) {
            Logger.e(Logger.TAG_CHANGES_MANAGER, e);
            return null;
        }
        return body;
    }
}
