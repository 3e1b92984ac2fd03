/*
 * Lists the playlists the logged-in user follows, reading the "playlists" array of the answer with
 * the list handling of ListV2Request; a visitor gets an empty list without any network call.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * Playlists the logged user follows (GET v2/users/{id}/favourites/playlists). Not cached.
 */
public class RequestV2FavouritePlaylists extends ListV2Request<PlaylistInfo> {

    public static final String TYPE = "GetFavoritePlaylists";

    public RequestV2FavouritePlaylists() {
        super(TYPE, ImageLoadHelper.playlistListTrackThumbCoverSize(), "playlists", PlaylistInfo.CREATOR);
    }

    @Override
    void fromWeb() {
        // publishEmptyForVisitor has already published the empty list, so returning here stops a
        // second result.
        if (publishEmptyForVisitor()) {
            return;
        }
        restAPI.api().getFavoritePlaylists(LoginManager.get().getLoggedUserId(), getHeaders()).enqueue(this);
    }

    @Override
    PlaylistInfo parseItem(JSONObject json) {
        PlaylistInfo item = new PlaylistInfo();
        // coverSize matches the X-Release-Cover-Sizes value that getHeaders sends.
        item.fromJsonV2(json, coverSize);
        return item;
    }
}
