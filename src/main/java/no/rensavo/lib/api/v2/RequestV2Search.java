/*
 * Runs one batch of search calls, one per kind in KINDS, all for the same query and item range,
 * and reads their responses into a single SearchData. addRequests builds each call's path and
 * headers, newData gives the empty result, readResponses fills it from the response array, and
 * getSelfParcel reads it back from a parcel.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.SearchData;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches releases, artists, playlists, tracks and users at once (one batch), items
 * start..end of each. Network only.
 */
public class RequestV2Search extends BatchV2Request<SearchData> {

    public static final String TYPE = "search_new";

    private static final String[] KINDS = {"releases", "artists", "playlists", "tracks", "users"};

    private final String query;
    private final int start;
    private final int end;

    /**
     * query is URL-encoded already.
     */
    public RequestV2Search(String query, int start, int end) {
        super(TYPE);
        this.query = query;
        this.start = start;
        this.end = end;
    }

    @Override
    void addRequests(JSONArray requests) throws JSONException {
        // The range is built once and shared by all calls. It may be null, and then the Range
        // header is left out of every call.
        String range = range(start, end);
        for (String kind : KINDS) {
            JSONObject headers = new JSONObject();
            // Both image headers are set on every call, whatever its kind, with the same
            // coverSize, so releases and artists come back at one size.
            headers.put("X-Release-Cover-Sizes", coverSize);
            headers.put("X-Artist-Image-Sizes", coverSize);
            if (range != null) {
                headers.put("Range", range);
            }
            // The query is put into the path as it is, which is why it has to be URL-encoded
            // before it reaches the constructor.
            requests.put(getRequest("/v2/search/" + kind + "?q=" + query, headers));
        }
    }

    @Override
    SearchData newData() {
        return new SearchData();
    }

    @Override
    void readResponses(SearchData data, JSONArray responses) throws JSONException {
        data.fromJsonV2(responses, coverSize, beatDB);
    }

    @Override
    protected SelfParcel<SearchData> getSelfParcel() {
        return parcel -> parcel.readParcelable(SearchData.class.getClassLoader());
    }
}
