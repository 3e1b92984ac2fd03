package no.rensavo.lib.api.v2;

import java.util.HashMap;

import no.rensavo.lib.model.SearchData;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches releases, artists, playlists, tracks and users at once (one batch), items
 * start..end of each. Network only.
 */
public class RequestV2Search extends DataFlowV2Request<SearchData> {

    public static final String TYPE = "search_new";

    private static final String[] KINDS = {"releases", "artists", "playlists", "tracks", "users"};

    private final String query;
    private final int start;
    private final int end;
    private final String coverSize;

    /**
     * query is URL-encoded already.
     */
    public RequestV2Search(String query, int start, int end) {
        super(TYPE);
        this.query = query;
        this.start = start;
        this.end = end;
        coverSize = ImageLoadHelper.albumListCoverSize();
        setRequestType("network");
    }

    @Override
    SearchData fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody()).build(), new HashMap<>()).enqueue(this);
    }

    private JSONObject getRequestBody() {
        JSONObject body = new JSONObject();
        try {
            JSONArray requests = new JSONArray();
            String range = range(start, end);
            for (String kind : KINDS) {
                JSONObject headers = new JSONObject();
                headers.put("X-Release-Cover-Sizes", coverSize);
                headers.put("X-Artist-Image-Sizes", coverSize);
                if (range != null) {
                    headers.put("Range", range);
                }
                JSONObject request = new JSONObject();
                request.put("method", "GET");
                request.put("url", "/v2/search/" + kind + "?q=" + query);
                request.put("headers", headers);
                requests.put(request);
            }
            body.put("requests", requests);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return body;
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    @Override
    SearchData parseData(JSONObject object) {
        SearchData data = new SearchData();
        try {
            if (object.has("responses")) {
                data.fromJsonV2(object.getJSONArray("responses"), coverSize, beatDB);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return data;
    }

    @Override
    protected SelfParcel<SearchData> getSelfParcel() {
        return parcel -> parcel.readParcelable(SearchData.class.getClassLoader());
    }
}
