package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the ranged list requests (searches, an artist's releases and tracks): network only,
 * items start..end (inclusive; -1 for the server's first page), result as a SearchResult page.
 */
public abstract class BaseV2SearchRequest<E> extends DataFlowV2Request<SearchResult<E>> {

    protected final String query;
    protected final int start;
    protected final int end;

    BaseV2SearchRequest(String type, String query, int start, int end) {
        super(type);
        this.query = query;
        this.start = start;
        this.end = end;
        setRequestType("network");
    }

    /** The Range header and the image size headers of the items. */
    Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String range = range(start, end);
        if (range != null) {
            headers.put("Range", range);
        }
        addImageHeaders(headers);
        return headers;
    }

    abstract void addImageHeaders(Map<String, String> headers);

    abstract List<E> parseItems(JSONObject object) throws JSONException;

    @Override
    SearchResult<E> fromDb() {
        return null;
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    @Override
    SearchResult<E> parseData(JSONObject object) {
        List<E> items;
        try {
            items = parseItems(object);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
            items = new ArrayList<>();
        }
        return toSearchResult(items, start, responseHeaders);
    }

    @Override
    protected SelfParcel<SearchResult<E>> getSelfParcel() {
        return parcel -> parcel.readParcelable(SearchResult.class.getClassLoader());
    }
}
