/*
 * Searches playlists by text, one page at a time, and turns the "playlists" array of the reply
 * into PlaylistInfo objects. The constructor fixes one image size, which addImageHeaders asks for
 * and parseItems uses, so the parsed covers match the size requested.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches playlists by text; one page of PlaylistInfo.
 */
public class RequestV2SearchPlaylists extends BaseV2SearchRequest<PlaylistInfo> {

    public static final String TYPE = "RequestV2SearchPlaylists";

    private final String imageSize;

    /**
     * query is URL-encoded already; start and end are the item range (inclusive), -1 for the
     * first page.
     */
    public RequestV2SearchPlaylists(String query, int start, int end) {
        super(TYPE, query, start, end);
        // Playlist covers use the playlist thumbnail size, the same one used for recommended
        // playlists.
        imageSize = ImageLoadHelper.playlistListTrackThumbCoverSize();
    }

    @Override
    void fromWeb() {
        restAPI.api().searchPlaylists(query, getHeaders()).enqueue(this);
    }

    @Override
    void addImageHeaders(Map<String, String> headers) {
        // Playlist covers are asked for through the release cover header.
        headers.put("X-Release-Cover-Sizes", imageSize);
    }

    @Override
    List<PlaylistInfo> parseItems(JSONObject object) throws JSONException {
        List<PlaylistInfo> items = new ArrayList<>();
        // A reply without a "playlists" array gives an empty page, not an exception.
        JSONArray list = object.optJSONArray("playlists");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                PlaylistInfo item = new PlaylistInfo();
                item.fromJsonV2(list.getJSONObject(i), imageSize);
                items.add(item);
            }
        }
        return items;
    }
}
