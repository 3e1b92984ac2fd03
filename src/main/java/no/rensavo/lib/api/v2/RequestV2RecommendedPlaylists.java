/*
 * Requests the playlists recommended to the user and turns each returned JSON object into a
 * PlaylistInfo. The constructor passes the base the playlist thumbnail size, the "playlists" key
 * and the PlaylistInfo CREATOR. fromWeb enqueues the API call with this request as its callback.
 * parseItem fills one PlaylistInfo from one JSON object at coverSize, the base field that holds
 * that thumbnail size.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * Playlists recommended to the user (GET v2/playlists/recommended). Not cached.
 */
public class RequestV2RecommendedPlaylists extends ListV2Request<PlaylistInfo> {

    public static final String TYPE = "GetRecommendedPlaylists";

    public RequestV2RecommendedPlaylists() {
        super(TYPE, ImageLoadHelper.playlistListTrackThumbCoverSize(), "playlists", PlaylistInfo.CREATOR);
    }

    @Override
    void fromWeb() {
        restAPI.api().getRecommendedPlaylists(getHeaders()).enqueue(this);
    }

    @Override
    PlaylistInfo parseItem(JSONObject json) {
        PlaylistInfo item = new PlaylistInfo();
        item.fromJsonV2(json, coverSize);
        return item;
    }
}
