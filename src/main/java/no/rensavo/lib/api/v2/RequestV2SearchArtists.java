/*
 * Searches artists by text, one page at a time, and turns the "artists" array of the reply into
 * Artist objects. The image size is chosen once in the constructor and used both for the
 * X-Artist-Image-Sizes header and for parsing, so the sizes read match the sizes asked for.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.model.Artist;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches artists by text; one page of Artist.
 */
public class RequestV2SearchArtists extends BaseV2SearchRequest<Artist> {

    public static final String TYPE = "RequestV2SearchArtists";

    private final String imageSize;

    /**
     * query is URL-encoded already; start and end are the item range (inclusive), -1 for the
     * first page.
     */
    public RequestV2SearchArtists(String query, int start, int end) {
        super(TYPE, query, start, end);
        // Artist images are asked for at the album list cover size.
        imageSize = ImageLoadHelper.albumListCoverSize();
    }

    @Override
    void fromWeb() {
        restAPI.api().searchArtists(query, getHeaders()).enqueue(this);
    }

    @Override
    void addImageHeaders(Map<String, String> headers) {
        headers.put("X-Artist-Image-Sizes", imageSize);
    }

    @Override
    List<Artist> parseItems(JSONObject object) throws JSONException {
        List<Artist> items = new ArrayList<>();
        // optJSONArray gives null when "artists" is absent or not an array, and the page then
        // comes back empty instead of failing.
        JSONArray list = object.optJSONArray("artists");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                Artist item = new Artist();
                // The same size is passed for both size parameters of fromJsonV2.
                item.fromJsonV2(list.getJSONObject(i), imageSize, imageSize, true);
                items.add(item);
            }
        }
        return items;
    }
}
