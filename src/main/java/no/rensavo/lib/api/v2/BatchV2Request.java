package no.rensavo.lib.api.v2;

import java.util.HashMap;

import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for network-only requests sent as one batch of GET sub-requests (POST v2/batch); the data
 * is read from the answer's "responses" in the order of the sub-requests.
 */
public abstract class BatchV2Request<T> extends NetworkV2Request<T> {

    protected final String coverSize;

    BatchV2Request(String type) {
        super(type);
        coverSize = ImageLoadHelper.albumListCoverSize();
    }

    /** Adds the sub-requests, in the order readResponses reads the answers. */
    abstract void addRequests(JSONArray requests) throws JSONException;

    /** The data before any response is read; also the result when the answer has no "responses". */
    abstract T newData();

    abstract void readResponses(T data, JSONArray responses) throws JSONException;

    @Override
    void fromWeb() {
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody()).build(), new HashMap<>()).enqueue(this);
    }

    private JSONObject getRequestBody() {
        JSONObject body = new JSONObject();
        try {
            JSONArray requests = new JSONArray();
            addRequests(requests);
            body.put("requests", requests);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return body;
    }

    /** One GET sub-request of the batch. */
    static JSONObject getRequest(String url, JSONObject headers) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("method", "GET");
        request.put("url", url);
        request.put("headers", headers);
        return request;
    }

    @Override
    T parseData(JSONObject object) {
        T data = newData();
        try {
            if (object.has("responses")) {
                readResponses(data, object.getJSONArray("responses"));
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return data;
    }
}
