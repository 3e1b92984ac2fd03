/*
 * Lists the playlists the logged-in user owns, reading the answer's "playlists" array with the
 * list handling of ListV2Request. A visitor gets an empty list without a network call.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * Playlists the logged user owns (GET v2/users/{id}/playlists). Not cached.
 */
public class RequestV2MyPlaylists extends ListV2Request<PlaylistInfo> {

    public static final String TYPE = "GetMyPlaylists";

    public RequestV2MyPlaylists() {
        super(TYPE, ImageLoadHelper.playlistListTrackThumbCoverSize(), "playlists", PlaylistInfo.CREATOR);
    }

    @Override
    void fromWeb() {
        // The empty list is already published, so returning avoids a call with no user.
        if (publishEmptyForVisitor()) {
            return;
        }
        restAPI.api().getUserPlaylists(LoginManager.get().getLoggedUserId(), getHeaders()).enqueue(this);
    }

    @Override
    PlaylistInfo parseItem(JSONObject json) {
        PlaylistInfo item = new PlaylistInfo();
        // coverSize matches the size sent by getHeaders.
        item.fromJsonV2(json, coverSize);
        return item;
    }
}
