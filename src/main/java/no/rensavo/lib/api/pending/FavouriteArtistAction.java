// PUT (type 9) / DELETE (type 10) /v2/users/{userId}/favourites/artists/{artistId}, no body; reply body {"artist":{...}} (not applied)
package no.rensavo.lib.api.pending;

import org.json.JSONObject;

/**
 * Adds (type 9) or removes (type 10) an artist in the user's favourites.
 */
public class FavouriteArtistAction extends BasePendingAction {

    FavouriteArtistAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    private boolean isFavourite() {
        return getType() == 9;
    }

    @Override
    public String getTypeString() {
        return isFavourite() ? "FavouriteArtist" : "UnfavouriteArtist";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        return buildRequest(isFavourite() ? METHOD_PUT : METHOD_DELETE,
                "/v2/users/" + userId() + "/favourites/artists/" + entityId, null, baseChangeId);
    }
}
