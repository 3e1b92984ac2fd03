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
 * One page of an artist's top tracks.
 */
public class RequestV2ArtistTracks extends BaseV2SearchRequest<Track> {

    public static final String TYPE = "RequestV2ArtistTracks";

    private final String coverSize;

    public RequestV2ArtistTracks(String artistId, int start, int end) {
        super(TYPE, artistId, start, end);
        coverSize = ImageLoadHelper.trackCoverSize();
    }

    @Override
    void fromWeb() {
        restAPI.api().getArtistTracks(query, getHeaders()).enqueue(this);
    }

    @Override
    void addImageHeaders(Map<String, String> headers) {
        headers.put("X-Release-Cover-Sizes", coverSize);
    }

    @Override
    List<Track> parseItems(JSONObject object) throws JSONException {
        List<Track> items = new ArrayList<>();
        JSONArray list = object.optJSONArray("tracks");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                Track track = new Track();
                track.fromJsonV2(list.getJSONObject(i), coverSize, true);
                items.add(track);
            }
        }
        return items;
    }
}
