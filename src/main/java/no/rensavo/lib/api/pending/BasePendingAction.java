/*
 * Turns a pending_action row into an object that can build its own batch sub-request. create picks
 * the concrete class from the row's integer type, with each add/remove pair sharing one class that
 * reads the type back to choose PUT or DELETE. Subclasses implement getRequestJSON from current
 * local state and wrap it with buildRequest, which adds the method, url, X-Change header and
 * optional body. The fields are set once in the constructor; subclasses in this package read
 * entityId and extra directly.
 */
package no.rensavo.lib.api.pending;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One queued local change (a pending_action row of BeatDB) that ChangesManager sends as a sub-request
 * of POST v2/batch.
 */
public abstract class BasePendingAction {

    /**
     * Values for the "method" field of a sub-request, passed by subclasses to buildRequest.
     */
    static final String METHOD_POST = "POST";
    static final String METHOD_PUT = "PUT";
    static final String METHOD_PATCH = "PATCH";
    static final String METHOD_DELETE = "DELETE";

    private final int id;
    private final int type;
    /**
     * Package-visible so subclasses can build URLs and database lookups from them without getters.
     */
    final String entityId;
    final String extra;

    BasePendingAction(int id, int type, String entityId, String extra) {
        this.id = id;
        this.type = type;
        this.entityId = entityId;
        this.extra = extra;
    }

    /**
     * Builds the action of a pending_action row. Returns null for a type no action handles (7, 8).
     */
    public static BasePendingAction create(int id, int type, String entityId, String extra) {
        // For example, type 2 builds a FavouriteTrackAction, and that class sends DELETE because
        // its type is not 1.
        switch (type) {
            case 1:
            case 2:
                return new FavouriteTrackAction(id, type, entityId, extra);
            case 3:
            case 4:
                return new FavouriteReleaseAction(id, type, entityId, extra);
            case 5:
            case 6:
                return new FavouritePlaylistAction(id, type, entityId, extra);
            case 9:
            case 10:
                return new FavouriteArtistAction(id, type, entityId, extra);
            case 11:
            case 12:
                return new FavouriteUserAction(id, type, entityId, extra);
            case 13:
                return new PatchGroupOfAlbumsAction(id, type, entityId, extra);
            case 14:
                return new DeleteGroupOfAlbumsAction(id, type, entityId, extra);
            case 15:
                return new CreateGroupOfAlbumsAction(id, type, entityId, extra);
            case 16:
                return new DeleteBookmarkAction(id, type, entityId, extra);
            case 17:
                return new CreateBookmarkAction(id, type, entityId, extra);
            case 18:
                return new PatchPlaylistAction(id, type, entityId, extra);
            case 19:
                return new DeletePlaylistAction(id, type, entityId, extra);
            case 20:
                return new CreatePlaylistsAction(id, type, entityId, extra);
            case 21:
                return new PatchUserRatingAction(id, type, entityId, extra);
            case 22:
                return new CreateUserRatingAction(id, type, entityId, extra);
            // Covers 7 and 8 but also 0, negatives and anything above 22, so a caller must expect
            // null for such rows.
            default:
                Logger.e(Logger.TAG_CHANGES_MANAGER, "Unknown pending action type " + type);
                return null;
        }
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public abstract String getTypeString();

    /**
     * The batch sub-request {"method","url","headers","body"?} built from the current local state,
     * or null when there is nothing left to send.
     */
    public abstract JSONObject getRequestJSON(int baseChangeId);

    /**
     * The header X-Change carries the change id the client has synced up to.
     */
    JSONObject buildRequest(String method, String url, JSONObject body, int baseChangeId) {
        // A new object on every call, so nothing is shared between sub-requests.
        JSONObject request = new JSONObject();
        try {
            request.put("method", method);
            request.put("url", url);
            JSONObject headers = new JSONObject();
            // Sent as a string, for example baseChangeId 42 becomes "42".
            headers.put("X-Change", String.valueOf(baseChangeId));
            request.put("headers", headers);
            // With a null body the "body" key is left out entirely, which is how the delete and
            // favourite actions send no body.
            if (body != null) {
                request.put("body", body);
            }
        } catch (JSONException e) {
            Logger.e(Logger.TAG_CHANGES_MANAGER, e);
            // Returns null, the same value getRequestJSON uses for nothing left to send.
            return null;
        }
        return request;
    }

    /**
     * Looked up on each call rather than held in a field.
     */
    BeatDB beatDB() {
        return BeatDB.get();
    }

    String userId() {
        // Read when the request is built, so the URL uses whoever is logged in at that moment.
        return LoginManager.get().getLoggedUserId();
    }
}
