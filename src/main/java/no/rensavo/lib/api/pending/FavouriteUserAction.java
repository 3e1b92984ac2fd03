// PUT (type 11) / DELETE (type 12) /v2/users/{userId}/favourites/users/{otherUserId}, no body; reply body {"user":{...}} (not applied)
package no.rensavo.lib.api.pending;

import org.json.JSONObject;

/**
 * Adds (type 11) or removes (type 12) another user in the user's favourites.
 */
public class FavouriteUserAction extends BasePendingAction {

    FavouriteUserAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    private boolean isFavourite() {
        return getType() == 11;
    }

    @Override
    public String getTypeString() {
        return isFavourite() ? "FavouriteUser" : "UnfavouriteUser";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        return buildRequest(isFavourite() ? METHOD_PUT : METHOD_DELETE,
                "/v2/users/" + userId() + "/favourites/users/" + entityId, null, baseChangeId);
    }
}
