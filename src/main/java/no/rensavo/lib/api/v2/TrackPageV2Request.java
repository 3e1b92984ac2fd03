/*
 * Shared base for the ranged requests whose page is a list of tracks. A subclass only supplies
 * fromWeb. This class asks for release covers at the track cover size and parses the "tracks"
 * array of a page into Track objects at that same size.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the ranged requests whose page is a list of tracks under "tracks".
 */
public abstract class TrackPageV2Request extends BaseV2SearchRequest<Track> {

    private final String coverSize;

    TrackPageV2Request(String type, String query, int start, int end) {
        super(type, query, start, end);
        coverSize = ImageLoadHelper.trackCoverSize();
    }

    @Override
    void addImageHeaders(Map<String, String> headers) {
        headers.put("X-Release-Cover-Sizes", coverSize);
    }

    @Override
    List<Track> parseItems(JSONObject object) throws JSONException {
        List<Track> items = new ArrayList<>();
        // A page without a "tracks" array gives an empty list, not an exception.
        JSONArray list = object.optJSONArray("tracks");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                Track item = new Track();
                item.fromJsonV2(list.getJSONObject(i), coverSize, true);
                items.add(item);
            }
        }
        return items;
    }
}
