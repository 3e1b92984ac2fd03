/*
 * Fetches releases recommended to the user, parsing the answer's "releases" array into AlbumInfo
 * items with the list handling of ListV2Request; nothing is cached.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * Releases recommended to the user (GET v2/releases/recommended). Not cached.
 */
public class RequestV2RecommendedAlbums extends ListV2Request<AlbumInfo> {

    public static final String TYPE = "RequestV2RecommendedAlbums";

    public RequestV2RecommendedAlbums() {
        super(TYPE, ImageLoadHelper.albumListCoverSize(), "releases", AlbumInfo.CREATOR);
    }

    @Override
    void fromWeb() {
        // There is no visitor check here, so visitors also make this call; getHeaders sends the
        // album list cover size.
        restAPI.api().getRecommendedAlbums(getHeaders()).enqueue(this);
    }

    @Override
    AlbumInfo parseItem(JSONObject json) {
        AlbumInfo item = new AlbumInfo();
        item.fromJsonV2(json, coverSize);
        return item;
    }
}
