// PUT (type 5) / DELETE (type 6) /v2/users/{userId}/favourites/playlists/{playlistId}, no body; reply body {"playlist":{... "tracks":[...]}}
package no.rensavo.lib.api.pending;

import org.json.JSONObject;

/**
 * Adds (type 5) or removes (type 6) a playlist in the user's favourites.
 */
public class FavouritePlaylistAction extends BasePendingAction {

    FavouritePlaylistAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    private boolean isFavourite() {
        return getType() == 5;
    }

    @Override
    public String getTypeString() {
        return isFavourite() ? "FavouritePlaylist" : "UnfavouritePlaylist";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        return buildRequest(isFavourite() ? METHOD_PUT : METHOD_DELETE,
                "/v2/users/" + userId() + "/favourites/playlists/" + entityId, null, baseChangeId);
    }
}
