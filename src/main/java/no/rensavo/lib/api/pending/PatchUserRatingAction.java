// PATCH /v2/ratings/{ratingId}, body {"value":double,"note":"..."}; reply body {"rating":{"id","value","type":"user","note","entity_type":"release","entity_id"}}
package no.rensavo.lib.api.pending;

import no.rensavo.lib.model.Rating;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the current value and note of the user's rating of a release (type 21, keyed by release
 * id).
 */
public class PatchUserRatingAction extends BasePendingAction {

    PatchUserRatingAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    public String getReleaseId() {
        return entityId;
    }

    @Override
    public String getTypeString() {
        return "PatchUserRating";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        Rating rating = beatDB().getUserRating(entityId);
        if (rating == null) {
            return null;
        }
        JSONObject body = ratingBody(rating);
        if (body == null) {
            return null;
        }
        return buildRequest(METHOD_PATCH, "/v2/ratings/" + rating.id, body, baseChangeId);
    }

    /**
     * {"value","note"}; also the body of CreateUserRatingAction.
     */
    static JSONObject ratingBody(Rating rating) {
        JSONObject body = new JSONObject();
        try {
            body.put("value", rating.value);
            body.put("note", rating.note);
        } catch (JSONException e) {
            Logger.e(Logger.TAG_CHANGES_MANAGER, e);
            return null;
        }
        return body;
    }
}
