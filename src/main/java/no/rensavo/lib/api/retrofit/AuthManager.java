/*
 * Exchanges credentials for OAuth tokens and records the outcome. Each public request method
 * builds a form map with one of the private body builders, sends it through RestAPI's requestToken
 * call and enqueues either the app-token callback or the user-token callback. The app-token
 * callback only stores the app token. The user-token callback also saves the returned user_id as
 * the current and logged user, and as master user when asked. It then starts getUserProfile, which
 * stores the profile and broadcasts no.neat.USER_LOG_IN. Body builders read the client id and
 * secret from the app config, and read tokens and the install referrer from LoginManager when the
 * body is built, so those values must be stored before the matching request is made.
 */
package no.rensavo.lib.api.retrofit;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.RequestV2User;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.model.TokenInfo;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds the OAuth token request bodies and handles their responses. Every response stores the
 * token on success, broadcasts a no.rensavo.LOGIN event and then calls the optional listener.
 */
public class AuthManager {

    /**
     * Sends a client_credentials grant and routes the reply to the app-token callback, so no user
     * id or profile state is touched.
     */
    public static void requestAppToken(AuthListener listener){
        Call<JSONObject> call = RestAPI.get().api().requestToken(getAppTokenBody());
        call.enqueue(getCallbackAppToken(listener));
    }

    /**
     * Uses the user-token callback with isMasterUser true, so a successful reply also sets the
     * master user id.
     */
    public static void requestCodeBasedOnMsisdn(String msisdn, AuthListener listener){
        Call<JSONObject> call = RestAPI.get().api().requestToken(getCodeBasedOnMsisdn(msisdn));
        call.enqueue(getCallbackUserToken(listener, true));
    }

    public static void requestTokenV2FromSignedMsisdn(String msisdn, String signature, AuthListener listener){
        Call<JSONObject> call = RestAPI.get().api().requestToken(getTokenV2FromSignedMsisdn(msisdn, signature));
        call.enqueue(getCallbackUserToken(listener, true));
    }

    public static void requestTokenV2FromCodeAndMsisdn(String msisdn, String code, AuthListener listener){
        Call<JSONObject> call = RestAPI.get().api().requestToken(getTokenV2FromCodeAndMsisdn(msisdn, code));
        call.enqueue(getCallbackUserToken(listener, true));
    }

    /**
     * The arguments named msisdn and code are sent as the username and password fields of a
     * password grant.
     */
    public static void requestTokenV2FromUsernameAndPassword(String msisdn, String code, AuthListener listener){
        Call<JSONObject> call = RestAPI.get().api().requestToken(getTokenV2FromUsernameAndPassword(msisdn, code));
        call.enqueue(getCallbackUserToken(listener, true));
    }

    /**
     * The single argument becomes the coupon grant's code field.
     */
    public static void requestTokenV2FromCoupon(String msisdn, AuthListener listener){
        Call<JSONObject> call = RestAPI.get().api().requestToken(getTokenV2FromCoupon(msisdn));
        call.enqueue(getCallbackUserToken(listener, true));
    }

    /**
     * Passes isMasterUser false, so switching to another profile keeps the stored master user id;
     * the body carries the current user token, so a user must already be logged in.
     */
    public static void requestTokenV2ForNewProfile(String userId, AuthListener listener){
        Call<JSONObject> call = RestAPI.get().api().requestToken(getTokenV2ForNewProfile(userId));
        call.enqueue(getCallbackUserToken(listener, false));
    }

    /**
     * Also passes false for the master flag; the refresh token is read from LoginManager when the
     * body is built.
     */
    public static void refreshToken(AuthListener listener){
        Call<JSONObject> call = RestAPI.get().api().requestToken(getRefreshToken());
        call.enqueue(getCallbackUserToken(listener, false));
    }

    /**
     * On a 2xx reply it stores the token, broadcasts LoginEvent(5, 0) and reports true with the
     * HTTP code. Any other reply broadcasts LoginEvent(5, 7). A transport failure reports -1
     * instead of a code.
     */
    private static Callback<JSONObject> getCallbackAppToken(final AuthListener updateListener) {
        return new Callback<JSONObject>() {

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if(response.isSuccessful()) {
                    Logger.vToken(".v2api         ", "RequestToken.response="+response);
                    TokenInfo rToken = new TokenInfo();
                    rToken.fromJson(response.body());

                    // The token is stored before the broadcast, so LOGIN receivers can already
                    // read the new app token.
                    LoginManager.get().setAppTokenInfo(rToken);
                    Intent localIntent = new Intent("no.rensavo.LOGIN");
                    // Receivers of no.rensavo.LOGIN tell app-token events (first argument 5) from
                    // user-token events (6). The second argument is 0 on success.
                    localIntent.putExtra("LoginEvent", new LoginEvent(5, 0));
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(localIntent);
                    if(updateListener != null)
                        updateListener.onAuth(true, response.code());
                } else {
                    // For example a 400 reply broadcasts LoginEvent(5, 7), and the listener gets
                    // false and 400.
                    Intent localIntent = new Intent("no.rensavo.LOGIN");
                    localIntent.putExtra("LoginEvent", new LoginEvent(5, 7));
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(localIntent);
                    if(updateListener != null)
                        updateListener.onAuth(false, response.code());
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {

                Intent localIntent = new Intent("no.rensavo.LOGIN");
                // A failure with no HTTP reply picks the second argument from
                // NetworkManager.canSync(): 5 when it returns true, 3 when it returns false.
                LoginEvent loginEvent = NetworkManager.get().canSync() ?
                        new LoginEvent(5, 5):
                        new LoginEvent(5, 3);
                localIntent.putExtra("LoginEvent", loginEvent);
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(localIntent);
                // Passes -1 because no HTTP status exists when the call itself failed.
                if(updateListener != null)
                    updateListener.onAuth(false, -1);
            }

        };
    }

    /**
     * isMasterUser decides whether the returned user_id is also saved as the master user id.
     */
    private static Callback<JSONObject> getCallbackUserToken(final AuthListener updateListener, final boolean isMasterUser) {
        return new Callback<JSONObject>() {

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    Intent localIntent = new Intent("no.rensavo.LOGIN");
                    Logger.vToken(".v2api         ", "RequestToken.response=" + response);
                    TokenInfo uToken = new TokenInfo();
                    uToken.fromJson(response.body().toString());
                    // The token is saved before user_id is read. A reply without user_id still
                    // keeps the token: the JSONException is only logged, and success is broadcast
                    // without the user_id extra and without a profile fetch.
                    LoginManager.get().saveV2TokenInfo(uToken);

                    try {
                        String userId = response.body().getString("user_id");
                        localIntent.putExtra("user_id", userId);
                        // The same id is stored both as an integer user id and as the logged user
                        // id string.
                        LoginManager.get().setUserId(Integer.valueOf(userId), true);
                        LoginManager.get().setLoggedUserId(userId, true);

                        if(isMasterUser)
                            LoginManager.get().setMasterUserId(userId);

                        // The profile request runs asynchronously, so the LOGIN broadcast below is
                        // sent before the profile arrives.
                        getUserProfile(userId);
                    } catch (JSONException e) {
                        Logger.e(".v2api         ", e.getMessage());
                    }
                    localIntent.putExtra("LoginEvent", new LoginEvent(6, 0));
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(localIntent);
                    if (updateListener != null)
                        updateListener.onAuth(true, response.code());
                } else {
                    Intent localIntent = new Intent("no.rensavo.LOGIN");
                    // A 401 reply broadcasts LoginEvent(6, 2); any other non-2xx reply, for
                    // example 500, broadcasts LoginEvent(6, 5).
                    LoginEvent loginEvent = response.code() == 401?
                            new LoginEvent(6, 2):
                            new LoginEvent(6, 5);
                    localIntent.putExtra("LoginEvent", loginEvent);
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(localIntent);
                    if (updateListener != null)
                        updateListener.onAuth(false, response.code());
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Intent localIntent = new Intent("no.rensavo.LOGIN");
                // Uses the same canSync choice as the app-token failure path, with 6 as the first
                // argument.
                LoginEvent loginEvent = NetworkManager.get().canSync() ?
                        new LoginEvent(6, 5) :
                        new LoginEvent(6, 3);
                localIntent.putExtra("LoginEvent", loginEvent);
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(localIntent);
                if (updateListener != null)
                    updateListener.onAuth(false, -1);
            }

        };
    }

    /**
     * Fetches the profile over the network only. When the result holds data, it writes the User to
     * the database, sets it as the logged user and broadcasts it with the whole result. When data
     * is absent, nothing is stored or broadcast, and the error argument is not read.
     */
    public static void getUserProfile(final String userId){
        RequestV2User requestUserProfile = new RequestV2User(userId);
        requestUserProfile.setRequestType("network");
        requestUserProfile.exec((result, error) -> {
            if (ValidationUtils.present(result.data)) {
                User u = (User) result.data;
                BeatDB.get().updateUserProfile(u, -1);
                LoginManager.get().setLoggedUser(u);

                Intent userLogInIntent = new Intent("no.neat.USER_LOG_IN");
                userLogInIntent.putExtra("DataType", "RequestV2User");
                userLogInIntent.putExtra("V2ApiResult", result);

                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(userLogInIntent);
            }
        });
    }


    /**
     * Public, so the client_credentials body can be built outside the request methods here.
     */
    public static Map<String, String> getAppTokenBody() {
        Map<String, String> body = new HashMap<>();
        body.put("grant_type", "client_credentials");
        body.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        body.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());
        return body;
    }

    private static Map<String, String> getCodeBasedOnMsisdn(String msisdn) {
        Map<String, String> body = new HashMap<>();
        // Every '+' is removed, so "+123" is sent as "123".
        body.put("msisdn", msisdn.replace("+", ""));
        body.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        body.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());
        // The app token is read when the body is built and is placed in the form map under an
        // Authorization key, not in a header.
        body.put("Authorization", "Bearer " + LoginManager.get().getAppToken());
        return body;
    }

    private static Map<String, String> getTokenV2FromSignedMsisdn(String msisdn, String signature) {
        Map<String, String> body = new HashMap<>();
        body.put("grant_type", "signed_msisdn");
        body.put("msisdn", msisdn.replace("+", ""));
        body.put("msisdn_signature", signature);
        body.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        body.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());

        // install_referrer is added only when a referrer is present; otherwise the key is left out
        // entirely.
        String referrer = LoginManager.get().getReferrer();
        if(ValidationUtils.present(referrer)) {
            body.put("install_referrer", referrer);
        }
        return body;
    }

    private static Map<String, String> getTokenV2FromCodeAndMsisdn(String msisdn, String code) {
        Map<String, String> body = new HashMap<>();
        body.put("grant_type", "verification_code");
        body.put("msisdn", msisdn.replace("+", ""));
        body.put("code", code);
        body.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        body.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());
        body.put("Authorization", "Bearer " + LoginManager.get().getAppToken());

        String referrer = LoginManager.get().getReferrer();
        if(ValidationUtils.present(referrer)) {
            body.put("install_referrer", referrer);
        }
        return body;
    }

    private static Map<String, String> getTokenV2FromUsernameAndPassword(String userName, String password) {
        Map<String, String> body = new HashMap<>();
        body.put("grant_type", "password");
        // The username gets the same '+' stripping as the msisdn fields.
        body.put("username", userName.replace("+", ""));
        body.put("password", password);
        body.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        body.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());

        String referrer = LoginManager.get().getReferrer();
        if(ValidationUtils.present(referrer)) {
            body.put("install_referrer", referrer);
        }
        return body;
    }

    private static Map<String, String> getTokenV2FromCoupon(String code) {
        Map<String, String> body = new HashMap<>();
        body.put("grant_type", "coupon");
        body.put("code", code);
        body.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        body.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());

        String referrer = LoginManager.get().getReferrer();
        if(ValidationUtils.present(referrer)) {
            body.put("install_referrer", referrer);
        }
        return body;
    }

    private static Map<String, String> getTokenV2ForNewProfile(String userId) {
        Map<String, String> body = new HashMap<>();
        body.put("grant_type", "account_user");
        body.put("user_id", userId);
        // access_token is the current user token, which the account_user grant sends together with
        // the target user_id.
        body.put("access_token", LoginManager.get().getUserTokenV2());
        body.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        body.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());

        String referrer = LoginManager.get().getReferrer();
        if(ValidationUtils.present(referrer)) {
            body.put("install_referrer", referrer);
        }
        return body;
    }

    public static Map<String, String> getRefreshToken() {
        Map<String, String> body = new HashMap<>();
        body.put("grant_type", "refresh_token");
        // Whatever refresh token LoginManager holds at build time is sent as it is.
        body.put("refresh_token", LoginManager.get().getRefreshTokenV2());
        body.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        body.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());
        return body;
    }

}
