// PUT (type 1) / DELETE (type 2) /v2/users/{userId}/favourites/tracks/{trackId}, no body; reply body {"track":{...}}
package no.rensavo.lib.api.pending;

import org.json.JSONObject;

/**
 * Adds (type 1) or removes (type 2) a track in the user's favourites.
 */
public class FavouriteTrackAction extends BasePendingAction {

    FavouriteTrackAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    private boolean isFavourite() {
        return getType() == 1;
    }

    @Override
    public String getTypeString() {
        return isFavourite() ? "FavouriteTrack" : "UnfavouriteTrack";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        return buildRequest(isFavourite() ? METHOD_PUT : METHOD_DELETE,
                "/v2/users/" + userId() + "/favourites/tracks/" + entityId, null, baseChangeId);
    }
}
