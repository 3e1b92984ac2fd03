package no.rensavo.lib.api.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.TokenInfo;
import no.rensavo.lib.utils.Logger;

import okhttp3.Authenticator;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Route;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HeaderMap;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit client of the v2 REST API: OkHttp with the user agent and auth interceptors, a 401
 * authenticator that renews the token once, and a converter between bodies and org.json.JSONObject.
 */
public class RestAPI {

    private static RestAPI instance;

    private final Service service;
    private final LoginManager loginManager;

    public static synchronized RestAPI get() {
        if (instance == null) {
            instance = new RestAPI(LoginManager.get());
        }
        return instance;
    }

    private RestAPI(LoginManager loginManager) {
        this.loginManager = loginManager;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new AuthenticationInterceptor(loginManager))
                .authenticator(new TokenAuthenticator())
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BeatApp.config().getApiV2BaseUrl())
                .client(client)
                // Callbacks run on the main thread, as Retrofit does on Android devices.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(new JSONObjectConverterFactory())
                .build();
        service = retrofit.create(Service.class);
    }

    public Service api() {
        return service;
    }

    /**
     * The v2 endpoints. Lists come as {"<entities>":[...]}, single entities as {"<entity>":{...}};
     * a "Range: a-b" request header asks for items a..b (inclusive) and the reply tells the
     * total in "Content-Range: a-b/count".
     */
    public interface Service {

        // OAuth grants (grant_type in the body); without grant_type, {msisdn} asks for an SMS code.
        @FormUrlEncoded
        @POST("v2/oauth/token")
        Call<JSONObject> requestToken(@FieldMap Map<String, String> body);

        // {"requests":[{"method","url","headers"?,"body"?}]} -> {"responses":[{"status","headers"?,"body"}]} in order.
        // Sub-request urls are the paths below with a leading "/" (query included). Besides those of
        // BatchRequestHomeScreen/MyBooks/SeriesScreen and of the pending actions, the client sends:
        // POST /v2/reports (one play report: event, track_id, time, offline, duration,
        // start_position, stop_position, context); GET /v2/artists/{id} ({"artist"}),
        // /v2/artists/{id}/bio ({"bio"}), /v2/artists/{id}/releases[?type=audio|video],
        // /v2/artists/{id}/tracks, /v2/releases/{id}/similar ({"releases"}),
        // /v2/search/{releases|artists|playlists|tracks|users}?q=, /v2/users/{id}/playlists and
        // /v2/users/{id}/favourites/playlists (X-Include playlist-tracks); Range in the sub-headers.
        @POST("v2/batch")
        Call<JSONObject> sendBatch(@Body RequestBody body, @HeaderMap Map<String, String> headers);

        // {"changes":[{"id","method","body":{<entity key>:{...}}}]}; 206 when more than one page is left.
        @GET("v2/users/{id}/changes")
        Call<JSONObject> getChanges(@Path("id") String userId, @Query("since") int baseChangeId);

        // Header X-Change: id of the newest change.
        @HEAD("v2/users/{id}/changes")
        Call<Void> headChanges(@Path("id") String userId);

        @DELETE("v2/ratings/{id}")
        Call<JSONObject> deleteUserRating(@Path("id") String ratingId);

        // {"user":{...}}
        @GET("v2/users/{id}")
        Call<JSONObject> getUser(@Path("id") String userId, @HeaderMap Map<String, String> headers);

        @PATCH("v2/users/{id}")
        Call<JSONObject> patchUser(@Path("id") String userId, @Body RequestBody body);

        // New account from {"msisdn"[, "msisdn_signature"]}: the token reply of a user grant; 409 if taken.
        @POST("v2/users")
        Call<JSONObject> createAccount(@Body RequestBody body);

        // Sends a password code by SMS to {"username"}.
        @POST("v2/password/code")
        Call<JSONObject> requestSecurityCode(@Body RequestBody body);

        // Sends a password code by SMS to the given user.
        @POST("v2/users/{id}/password/code")
        Call<JSONObject> requestUserSecurityCode(@Path("id") String userId);

        // Sets a new password from {"username","code","password"}.
        @POST("v2/password")
        Call<JSONObject> setNewPassword(@Body RequestBody body);

        // {"msisdn","msisdn_signature"} of the mobile network the request comes from (no auth).
        @GET("v2/msisdn")
        Call<JSONObject> getMsisdnForCookie(@HeaderMap Map<String, String> headers);

        // {"release":{... "tracks":[...]}}
        @GET("v2/releases/{id}")
        Call<JSONObject> getAlbum(@Path("id") String albumId, @HeaderMap Map<String, String> headers);

        // {"group":{... "releases":[...]}}; id may be "featured", "purchased" or "finished".
        @GET("v2/releases/groups/{id}")
        Call<JSONObject> getGroupOfAlbums(@Path("id") String groupId, @HeaderMap Map<String, String> headers);

        // {"releases":[...]}
        @GET("v2/releases/recommended")
        Call<JSONObject> getRecommendedAlbums(@HeaderMap Map<String, String> headers);

        // {"artists":[...]}
        @GET("v2/artists/featured")
        Call<JSONObject> getFeaturedArtists(@HeaderMap Map<String, String> headers);

        // {"releases":[...]} of one artist, type "audio" or "video"; Range header.
        @GET("v2/artists/{id}/releases")
        Call<JSONObject> getArtistReleases(@Path("id") String artistId, @Query("type") String type, @HeaderMap Map<String, String> headers);

        // {"tracks":[...]}: an artist's top tracks; Range header.
        @GET("v2/artists/{id}/tracks")
        Call<JSONObject> getArtistTracks(@Path("id") String artistId, @HeaderMap Map<String, String> headers);

        // {"banner":{...}}
        @GET("v2/banners/{id}")
        Call<JSONObject> getBanner(@Path("id") String bannerId, @HeaderMap Map<String, String> headers);

        // {"playlist":{... "tracks":[...]}}
        @GET("v2/playlists/{id}")
        Call<JSONObject> getPlaylist(@Path("id") String playlistId, @HeaderMap Map<String, String> headers);

        // {"group":{... "playlists":[...]}}
        @GET("v2/playlists/groups/{id}")
        Call<JSONObject> getGroupOfPlaylists(@Path("id") String groupId, @HeaderMap Map<String, String> headers);

        // {"playlists":[...]}
        @GET("v2/playlists/recommended")
        Call<JSONObject> getRecommendedPlaylists(@HeaderMap Map<String, String> headers);

        // {"group":{... "banners":[...]}}
        @GET("v2/banners/groups/{id}")
        Call<JSONObject> getGroupOfBanners(@Path("id") String groupId, @HeaderMap Map<String, String> headers);

        // {"track":{...}}
        @GET("v2/tracks/{id}")
        Call<JSONObject> getTrack(@Path("id") String trackId, @HeaderMap Map<String, String> headers);

        // {"stream":{"id","url"}}; 403 "Subscription required" without a subscription.
        @GET("v2/tracks/{id}/stream")
        Call<JSONObject> getTrackStream(@Path("id") String trackId, @HeaderMap Map<String, String> headers);

        // {"stream":{"id","url"}} of a short preview, open to everyone.
        @GET("v2/tracks/{id}/stream/preview")
        Call<JSONObject> getTrackStreamPreview(@Path("id") String trackId, @HeaderMap Map<String, String> headers);

        // {"episode":{...}}
        @GET("v2/episodes/{id}")
        Call<JSONObject> getEpisode(@Path("id") String episodeId, @HeaderMap Map<String, String> headers);

        // {"stream":{"id","url"}}
        @GET("v2/episodes/{id}/stream")
        Call<JSONObject> getEpisodeStream(@Path("id") String episodeId, @HeaderMap Map<String, String> headers);

        // {"events":[...]} of the logged user; Range header.
        @GET("v2/feed")
        Call<JSONObject> getFeedEvents(@HeaderMap Map<String, String> headers);

        // {"releases":[...]}
        @GET("v2/users/{id}/favourites/releases")
        Call<JSONObject> getFavoriteAlbums(@Path("id") String userId, @HeaderMap Map<String, String> headers);

        // {"releases":[...]} of type "audio" or "video".
        @GET("v2/users/{id}/favourites/releases")
        Call<JSONObject> getFavoriteAlbums(@Path("id") String userId, @Query("type") String type, @HeaderMap Map<String, String> headers);

        // {"artists":[...]}
        @GET("v2/users/{id}/favourites/artists")
        Call<JSONObject> getFavoriteArtists(@Path("id") String userId, @HeaderMap Map<String, String> headers);

        // {"tracks":[...]}
        @GET("v2/users/{id}/favourites/tracks")
        Call<JSONObject> getFavoriteTracks(@Path("id") String userId, @HeaderMap Map<String, String> headers);

        // {"playlists":[...]}
        @GET("v2/users/{id}/favourites/playlists")
        Call<JSONObject> getFavoritePlaylists(@Path("id") String userId, @HeaderMap Map<String, String> headers);

        // {"playlists":[...]} owned by the user.
        @GET("v2/users/{id}/playlists")
        Call<JSONObject> getUserPlaylists(@Path("id") String userId, @HeaderMap Map<String, String> headers);

        // {"rewards":[{"metric":{"id"},"value"}]}
        @GET("v2/users/{id}/rewards")
        Call<JSONObject> getRewards(@Path("id") String userId, @HeaderMap Map<String, String> headers);

        // {"progresses":[{"entity_type","entity_id","stop_position","changed"}]}, newest first.
        @GET("v2/users/{id}/progress")
        Call<JSONObject> getProgress(@Path("id") String userId, @HeaderMap Map<String, String> headers);

        // {"subscriptions":[{"id","product_id",...}]}
        @GET("v2/users/{id}/subscriptions")
        Call<JSONObject> getSubscriptions(@Path("id") String userId, @HeaderMap Map<String, String> headers);

        // {"product_id"} -> {"subscription":{...}}; unpaid answers 402/403 with {"error_description"}.
        @POST("v2/users/{id}/subscriptions")
        Call<JSONObject> activateSubscription(@Path("id") String userId, @Body RequestBody body);

        @DELETE("v2/users/{id}/subscriptions/{subscriptionId}")
        Call<JSONObject> deleteSubscription(@Path("id") String userId, @Path("subscriptionId") String subscriptionId);

        // {"products":[{"id","name","recurring_price"}]}
        @GET("v2/products")
        Call<JSONObject> getProducts(@HeaderMap Map<String, String> headers);

        // Search: q is URL-encoded already; Range header; the reply lists the matches under
        // "releases", "artists", "users", "tracks" or "playlists".
        @GET("v2/search/releases")
        Call<JSONObject> searchReleases(@Query(value = "q", encoded = true) String query, @HeaderMap Map<String, String> headers);

        @GET("v2/search/artists")
        Call<JSONObject> searchArtists(@Query(value = "q", encoded = true) String query, @HeaderMap Map<String, String> headers);

        @GET("v2/search/users")
        Call<JSONObject> searchUsers(@Query(value = "q", encoded = true) String query, @HeaderMap Map<String, String> headers);

        @GET("v2/search/tracks")
        Call<JSONObject> searchTracks(@Query(value = "q", encoded = true) String query, @HeaderMap Map<String, String> headers);

        @GET("v2/search/playlists")
        Call<JSONObject> searchPlaylists(@Query(value = "q", encoded = true) String query, @HeaderMap Map<String, String> headers);
    }

    /**
     * On a 401 renews the token once (refresh grant for users, client grant for visitors) and
     * repeats the request with the new Authorization header.
     */
    private class TokenAuthenticator implements Authenticator {

        @Override
        public synchronized Request authenticate(Route route, okhttp3.Response response) throws IOException {
            Request request = response.request();
            if (request.url().toString().contains("token") || request.header("Authorization") == null
                    || response.priorResponse() != null) {
                return null;
            }
            // Another request may have renewed the token while this one waited.
            okhttp3.Headers renewed = AuthenticationInterceptor.replaceAuthToken(request.headers(), loginManager);
            String currentAuth = renewed.get("Authorization");
            if (currentAuth != null && !currentAuth.equals(request.header("Authorization"))) {
                return request.newBuilder().headers(renewed).build();
            }
            try {
                if (loginManager.isVisitor()) {
                    Response<JSONObject> r = service.requestToken(AuthManager.getAppTokenBody()).execute();
                    if (!r.isSuccessful()) {
                        return null;
                    }
                    TokenInfo tokenInfo = new TokenInfo();
                    tokenInfo.fromJson(r.body());
                    loginManager.setAppTokenInfo(tokenInfo);
                } else {
                    if (loginManager.getRefreshTokenV2() == null) {
                        return null;
                    }
                    Response<JSONObject> r = service.requestToken(AuthManager.getRefreshToken()).execute();
                    if (!r.isSuccessful()) {
                        return null;
                    }
                    TokenInfo tokenInfo = new TokenInfo();
                    tokenInfo.fromJson(r.body());
                    loginManager.saveV2TokenInfo(tokenInfo);
                }
            } catch (IOException e) {
                Logger.e(".v2api         ", e);
                return null;
            }
            return request.newBuilder().headers(AuthenticationInterceptor.replaceAuthToken(request.headers(), loginManager)).build();
        }
    }

    /**
     * Reads every response body as a JSONObject (an empty body gives an empty object) and writes
     * JSONObject request bodies as application/json.
     */
    static class JSONObjectConverterFactory extends Converter.Factory {

        private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != JSONObject.class) {
                return null;
            }
            return (Converter<ResponseBody, JSONObject>) body -> {
                try {
                    String text = body.string();
                    return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    body.close();
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            if (type != JSONObject.class) {
                return null;
            }
            return (Converter<JSONObject, RequestBody>) value -> RequestBody.create(JSON, value.toString());
        }
    }
}
