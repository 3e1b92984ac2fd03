// PUT (type 3) / DELETE (type 4) /v2/users/{userId}/favourites/releases/{releaseId}, no body; reply body {"release":{... "tracks":[...]}}
package no.rensavo.lib.api.pending;

import org.json.JSONObject;

/**
 * Adds (type 3) or removes (type 4) a release in the user's favourites.
 */
public class FavouriteReleaseAction extends BasePendingAction {

    FavouriteReleaseAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    private boolean isFavourite() {
        return getType() == 3;
    }

    @Override
    public String getTypeString() {
        return isFavourite() ? "FavouriteRelease" : "UnfavouriteRelease";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        return buildRequest(isFavourite() ? METHOD_PUT : METHOD_DELETE,
                "/v2/users/" + userId() + "/favourites/releases/" + entityId, null, baseChangeId);
    }
}
