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
 * Searches tracks by text; one page of Track.
 */
public class RequestV2SearchTracks extends BaseV2SearchRequest<Track> {

    public static final String TYPE = "RequestV2SearchTracks";

    private final String imageSize;

    /**
     * query is URL-encoded already; start and end are the item range (inclusive), -1 for the
     * first page.
     */
    public RequestV2SearchTracks(String query, int start, int end) {
        super(TYPE, query, start, end);
        imageSize = ImageLoadHelper.trackCoverSize();
    }

    @Override
    void fromWeb() {
        restAPI.api().searchTracks(query, getHeaders()).enqueue(this);
    }

    @Override
    void addImageHeaders(Map<String, String> headers) {
        headers.put("X-Release-Cover-Sizes", imageSize);
    }

    @Override
    List<Track> parseItems(JSONObject object) throws JSONException {
        List<Track> items = new ArrayList<>();
        JSONArray list = object.optJSONArray("tracks");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                Track item = new Track();
                item.fromJsonV2(list.getJSONObject(i), imageSize, true);
                items.add(item);
            }
        }
        return items;
    }
}
