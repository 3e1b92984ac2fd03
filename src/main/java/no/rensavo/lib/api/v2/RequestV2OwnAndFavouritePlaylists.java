/*
 * Builds the logged-in user's own playlists followed by the ones the user follows. A visitor gets
 * an empty list from both the database and the network. Otherwise one batch POST carries two GET
 * sub-requests, and parseData merges their answers, keeping each playlist once. It stores the full
 * PlaylistType objects in the shared playlists field and returns their PlaylistInfo views.
 * updateDb then writes every stored playlist with its tracks, so it relies on parseData having
 * filled that field first.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged user's own playlists followed by those the user follows, fetched with their tracks
 * in one batch; each playlist is cached with its tracks.
 */
public class RequestV2OwnAndFavouritePlaylists extends DataFlowV2Request<ArrayList<PlaylistInfo>> {

    public static final String TYPE = "GetOwnAndFavouritePlaylists";

    private final String coverSize;
    /**
     * Captured once at construction and used for the visitor check and the user id in every step.
     */
    private final LoginManager loginManager;
    /** The playlists of the last network answer, with tracks, for updateDb. */
    private final ArrayList<PlaylistType> playlists = new ArrayList<>();

    public RequestV2OwnAndFavouritePlaylists() {
        super(TYPE);
        coverSize = ImageLoadHelper.playlistListTrackThumbCoverSize();
        loginManager = LoginManager.get();
    }

    @Override
    ArrayList<PlaylistInfo> fromDb() {
        // A visitor has no stored playlists of his own, so the cache is not queried.
        if (loginManager.isVisitor()) {
            return new ArrayList<>();
        }
        return beatDB.getOwnAndFavouritePlaylists();
    }

    @Override
    void fromWeb() {
        if (loginManager.isVisitor()) {
            // Publishes the empty list at once, so a visitor never sends the batch.
            result.data = new ArrayList<>();
            publishResult("network");
            return;
        }
        // A single batch call replaces two separate requests, one for each list.
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody()).build(), new HashMap<>()).enqueue(this);
    }

    private JSONObject getRequestBody() {
        // For user 42 the body is
        // {"requests":[{"method":"GET","url":"/v2/users/42/playlists","headers":{...}},{"method":"GET","url":"/v2/users/42/favourites/playlists","headers":{...}}]}.
        JSONObject body = new JSONObject();
        try {
            JSONArray requests = new JSONArray();
            // Own playlists come first; if responses keep this order, a playlist both owned and
            // followed takes its owned place.
            String[] urls = {
                    "/v2/users/" + loginManager.getLoggedUserId() + "/playlists",
                    "/v2/users/" + loginManager.getLoggedUserId() + "/favourites/playlists"};
            for (String url : urls) {
                JSONObject headers = new JSONObject();
                headers.put("X-Release-Cover-Sizes", coverSize);
                // Each sub-request asks for tracks, which updateDb stores with every playlist.
                headers.put("X-Include", "playlist-tracks");
                JSONObject request = new JSONObject();
                request.put("method", "GET");
                request.put("url", url);
                request.put("headers", headers);
                requests.put(request);
            }
            body.put("requests", requests);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return body;
    }

    @Override
    void updateDb() {
        // parseData clears and refills the same list under this lock, so updateDb never sees it
        // half filled.
        synchronized (playlists) {
            for (PlaylistType playlist : playlists) {
                beatDB.updatePlaylistWithTracks(playlist, true);
            }
        }
    }

    /**
     * A playlist in both answers is listed once, in its first place.
     */
    @Override
    ArrayList<PlaylistInfo> parseData(JSONObject object) {
        Map<String, PlaylistType> byId = new LinkedHashMap<>();
        try {
            JSONArray responses = object.getJSONArray("responses");
            for (int i = 0; i < responses.length(); i++) {
                JSONObject response = responses.getJSONObject(i);
                // A failed sub-request, such as a 404 for the followed list, is skipped and the
                // other list is still used. A response without "status" throws, which ends parsing
                // with what was read so far.
                if (response.getInt("status") >= 400 || !response.has("body")) {
                    continue;
                }
                // A "body" that is not an object throws JSONException and ends the loop.
                JSONArray list = response.getJSONObject("body").optJSONArray("playlists");
                if (list == null) {
                    continue;
                }
                for (int j = 0; j < list.length(); j++) {
                    PlaylistType playlist = new PlaylistType();
                    playlist.fromJsonV2(list.getJSONObject(j), coverSize);
                    // If playlist "p1" appears in both answers, the second copy is dropped and
                    // "p1" keeps its first position, since LinkedHashMap keeps insertion order.
                    if (!byId.containsKey(playlist.getId())) {
                        byId.put(playlist.getId(), playlist);
                    }
                }
            }
        } catch (JSONException e) {
            // Playlists parsed before the error stay in byId and are still returned.
            Logger.e(".v2api         ", e);
        }
        ArrayList<PlaylistInfo> data = new ArrayList<>();
        synchronized (playlists) {
            // The previous answer's playlists are replaced, never added to.
            playlists.clear();
            playlists.addAll(byId.values());
            for (PlaylistType playlist : playlists) {
                // The screen gets the PlaylistInfo view, while the full playlist with tracks stays
                // for updateDb.
                data.add(playlist.getPlaylistInfo());
            }
        }
        return data;
    }

    @Override
    protected SelfParcel<ArrayList<PlaylistInfo>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(PlaylistInfo.CREATOR);
    }
}
