package no.rensavo.lib.api.v2;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatConfig;
import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Base of every v2 request: holds the collaborators and the result, and publishes the result to
 * the listener and as a no.rensavo.DATA_ARRIVED broadcast.
 */
public abstract class BaseV2Request<T> implements Callback<JSONObject> {

    /** "db", "network" or "db_and_network". */
    protected String requestType = "db_and_network";
    /** The DataType extra of the broadcast. */
    protected String type;
    protected V2Result<T> result = new V2Result<>();
    /** false: the network result is not written to the database. */
    protected boolean completeRequest = true;

    protected BeatConfig config;
    protected BeatDB beatDB;
    protected RestAPI restAPI;
    protected RequestBodyBuilder requestBodyBuilder;

    private IResultListener<T> resultListener;
    private boolean cancelled = false;

    public BaseV2Request(String type) {
        this.type = type;
        this.config = BeatApp.config();
        this.beatDB = BeatDB.get();
        this.restAPI = RestAPI.get();
        this.requestBodyBuilder = new RequestBodyBuilder();
    }

    /**
     * Starts the request; the listener may be null (then only the broadcast carries the result).
     */
    public void exec(IResultListener<T> resultListener) {
        this.resultListener = resultListener;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /** Overrides the DataType the result is broadcast with. */
    public void setType(String type) {
        this.type = type;
    }

    /** After cancel, no further result is published. */
    public void cancel() {
        cancelled = true;
    }

    protected void publishResult(String source) {
        if (cancelled) {
            return;
        }
        if (resultListener != null) {
            resultListener.onResult(result, source);
        }
        Intent intent = new Intent("no.rensavo.DATA_ARRIVED");
        intent.putExtra("DataType", type);
        intent.putExtra("V2ApiResult", result);
        intent.putExtra("V2DataSourceType", source);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        Logger.e(".v2api         ", "Request (v2): " + type + " failed: " + t);
        RuntimeLogger.add("Request (v2): " + type + " - Network error", true);
        result.errorRetrofit = String.valueOf(t.getMessage());
        publishResult("network");
    }

    /** Value of a "Range: a-b" request header, or null when no range is asked (start below 0). */
    static String range(int start, int end) {
        if (start < 0 || end < start) {
            return null;
        }
        return start + "-" + end;
    }

    /**
     * One page of a ranged list. The range and total come from the "Content-Range: a-b/count"
     * response header; without it the page is taken as the whole list from start.
     */
    static <E> SearchResult<E> toSearchResult(List<E> items, int start, Map<String, String> responseHeaders) {
        SearchResult<E> searchResult = new SearchResult<>();
        searchResult.items = items;
        searchResult.startRange = Math.max(start, 0);
        searchResult.endRange = searchResult.startRange + items.size() - 1;
        searchResult.count = searchResult.startRange + items.size();
        if (responseHeaders != null) {
            for (Map.Entry<String, String> header : responseHeaders.entrySet()) {
                if ("Content-Range".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    Matcher matcher = CONTENT_RANGE.matcher(header.getValue());
                    if (matcher.find()) {
                        searchResult.startRange = Integer.parseInt(matcher.group(1));
                        searchResult.endRange = Integer.parseInt(matcher.group(2));
                        searchResult.count = Integer.parseInt(matcher.group(3));
                    } else {
                        Matcher total = CONTENT_RANGE_EMPTY.matcher(header.getValue());
                        if (total.find()) {
                            searchResult.count = Integer.parseInt(total.group(1));
                        }
                    }
                }
            }
        }
        return searchResult;
    }

    private static final Pattern CONTENT_RANGE = Pattern.compile("(\\d+)-(\\d+)/(\\d+)");
    private static final Pattern CONTENT_RANGE_EMPTY = Pattern.compile("\\*/(\\d+)");

    /** Reads this request's data back from a parcel. */
    protected abstract SelfParcel<T> getSelfParcel();
}
