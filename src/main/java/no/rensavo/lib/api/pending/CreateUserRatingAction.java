// POST /v2/releases/{releaseId}/ratings, body {"value":double,"note":"..."}; reply body {"rating":{"id","value","type":"user","note","entity_type":"release","entity_id"}}
package no.rensavo.lib.api.pending;

import no.rensavo.lib.model.Rating;

import org.json.JSONObject;

/**
 * Creates on the server the user's rating of a release, made locally (type 22, keyed by release
 * id).
 */
public class CreateUserRatingAction extends BasePendingAction {

    CreateUserRatingAction(int id, int type, String entityId, String extra) {
        super(id, type, entityId, extra);
    }

    public String getReleaseId() {
        return entityId;
    }

    @Override
    public String getTypeString() {
        return "CreateUserRating";
    }

    @Override
    public JSONObject getRequestJSON(int baseChangeId) {
        Rating rating = beatDB().getUserRating(entityId);
        if (rating == null) {
            return null;
        }
        JSONObject body = PatchUserRatingAction.ratingBody(rating);
        if (body == null) {
            return null;
        }
        return buildRequest(METHOD_POST, "/v2/releases/" + entityId + "/ratings", body, baseChangeId);
    }
}
