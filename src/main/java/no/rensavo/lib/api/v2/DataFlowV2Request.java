/*
 * Runs a v2 request against the local database, the network, or both, and publishes each result to
 * the listener. exec chooses by requestType. With "db_and_network", DBTask publishes a usable
 * cached value first and then starts the web call from onPostExecute, so the cached result always
 * comes before the network one. The subclasses shown enqueue a call with this object as the
 * callback from fromWeb. onResponse then parses the body, publishes it, and hands updateDb to a
 * pool thread. Failures publish the error text, and a 404 or a 403 on two specific subclasses
 * triggers extra handling first.
 */
package no.rensavo.lib.api.v2;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.model.ITrackContainer;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.Utils;
import no.rensavo.lib.utils.ValidationUtils;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class DataFlowV2Request<T> extends BaseV2Request<T> {

    /**
     * Each request object owns its own pool. onResponse shuts it down right after submitting
     * updateDb, so that task still runs but no further task can be added, which means each
     * instance stores at most once.
     */
    private final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    /**
     * Filled from a successful response before parseData runs, so subclasses can read it while
     * parsing.
     */
    protected HashMap<String, String> responseHeaders = null;
    private NetworkManager networkManager;

    public DataFlowV2Request(String requestType) {
        super(requestType);
        networkManager = NetworkManager.get();
    }

    @Override
    public void exec(IResultListener<T> resultListener) {
        super.exec(resultListener);
        switch (requestType) {
            case "db":
            case "db_and_network":
                new DBTask().execute();
                break;
            case "network":
                webRequestIfPossible();
                break;
        }
    }

    void webRequestIfPossible() {
        // The web call runs when the network manager allows syncing, or always for the "fabel"
        // flavor. Otherwise the result is marked as not executed and still published under
        // "network", so the listener gets a callback either way.
        if (networkManager.canSync() || config.checkFlavor("fabel")) {
            RuntimeLogger.add("Request (v2): " + type + "...", false);
            fromWeb();
        } else {
            result.webRequestNotExecuted = true;
            publishResult("network");
        }
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // The status is stored before the success check, so error results also carry the HTTP
        // code. On success, publishing happens before the database write, so the listener does not
        // wait for storage.
        result.status = response.code();
        if (response.isSuccessful()) {
            RuntimeLogger.add("Request (v2): " + type + " - OK", false);
            responseHeaders = convertHeaders(response.headers());
            result.data = parseData(response.body());
            publishResult("network");
            if (ValidationUtils.present(result.data)) {
                if (completeRequest && updatesDB()) {
                    threadPoolExecutor.execute(this::updateDb);
                    threadPoolExecutor.shutdown();
                }
            }
        } else {
            // The special checks run first, and the generic failure publish always follows them.
            checkErrorForFabel404RequestAlbum(response);
            checkErrorFor403RequestActiveSubscriptions(response);
            onResponseFailure(response);
        }
    }

    protected void onResponseFailure(Response response) {
        // The whole error body is read as text. A non-empty body is logged with the raw code,
        // giving for example "Request (v2): <type> - Forbidden (403)". An empty body logs the
        // generic "Network error" line instead.
        String networkError = Utils.readStream(response.errorBody().byteStream());
        Logger.e(".v2api         ", networkError);

        if (!"".equalsIgnoreCase(networkError)) {
            RuntimeLogger.add("Request (v2): " + type + " - " + networkError + " (" + response.raw().code() + ")", true);
        } else {
            RuntimeLogger.add("Request (v2): " + type + " - Network error", true);
        }

        result.errorRetrofit = networkError;
        publishResult("network");
    }

    /**
     * OkHttp's Headers.get returns the last value for a name, so a repeated header keeps only its
     * last value under one map entry.
     */
    private HashMap<String, String> convertHeaders(Headers headers) {
        HashMap<String, String> output = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            String key = headers.name(i);
            output.put(key, headers.get(key));
        }
        return output;
    }

    /**
     * A 404 on an album request for this flavor marks the album as removed from the catalog.
     * RequestV2Album.parseData clears the mark on the next success.
     */
    private void checkErrorForFabel404RequestAlbum(Response<JSONObject> response) {
        if ((response.code() == 404) && (this instanceof RequestV2Album)) {
            if (config.checkFlavor("fabel")) {
                ((RequestV2Album) this).setBookRemovedFromCatalog();
            }
        }
    }

    /**
     * A 403 on a subscription activation for these flavors broadcasts locally with the
     * confirmation url. The broadcast is sent even when the body is missing or cannot be parsed,
     * and the extra is then "".
     */
    private void checkErrorFor403RequestActiveSubscriptions(Response<JSONObject> response) {
        if ((response.code() == 403) && (this instanceof RequestV2ActivateSubscription)) {
            if (config.checkFlavor("gp", "vibe")) {
                String redirectUrl = "";
                try {
                    if (response.errorBody() != null) {
                        // Falls back to "google.com" when the key is missing. A JSON null comes
                        // back as the string "null" and becomes a null extra below.
                        // peek leaves the body for onResponseFailure, which reads it again.
                        redirectUrl = new JSONObject(response.errorBody().source().peek().readUtf8()).optString("confirmation_url", "google.com");
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (redirectUrl.equalsIgnoreCase("null")) {
                    redirectUrl = null;
                }
                Intent intent = new Intent("no.rensavo.REDIRECTED_FROM_MIGRATION");
                intent.putExtra("RedirectUrl", redirectUrl);
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Runs on the AsyncTask background thread, so blocking database reads are fine here.
     */
    abstract T fromDb();

    abstract void fromWeb();

    /**
     * Runs on the pool thread after publishResult and reads result.data set by onResponse.
     */
    abstract void updateDb();

    abstract T parseData(JSONObject object);

    /**
     * Subclasses return false to skip updateDb after a successful response.
     */
    boolean updatesDB() {
        return true;
    }

    class DBTask extends AsyncTask<Void, Void, T> {

        @Override
        protected T doInBackground(Void... voids) {
            return fromDb();
        }

        @Override
        protected void onPostExecute(T data) {
            // A rejected value is not published, but "db_and_network" still goes on to the web
            // call.
            if (checkResult(data)) {
                result.data = data;
                publishResult("db");
            }

            if (requestType.equals("db_and_network")) {
                webRequestIfPossible();
            }
        }

        /**
         * A null value is rejected. An ITrackContainer needs a non-null, non-empty track list, so
         * a cached album with zero tracks is not shown. Any other value passes, so for example an
         * empty ArrayList is still published.
         */
        boolean checkResult(T data) {
            if (data == null) {
                return false;
            } else {
                if (data instanceof ITrackContainer) {
                    Collection<?> list = ((ITrackContainer) data).getTracksInfo();
                    return list != null && !list.isEmpty();
                } else {
                    return true;
                }
            }
        }

    }
}
