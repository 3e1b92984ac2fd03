package no.rensavo.lib.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.SplashActivity;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.api.retrofit.AuthManager;
import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.interfaces.LoginListener;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.model.Subscription;
import no.rensavo.lib.model.TokenInfo;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.LoginManagerDialogHelper;
import no.rensavo.lib.utils.Utils;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the app and user tokens, the logged user and the subscription list (in shared
 * preferences), starts the login grants and tells LoginListeners about their progress.
 * Listener events: type 1 = in progress, 2 = done (extra 0 ok, 1 unknown error, 2 wrong
 * credentials, 3 network error), 3 = logged out, 4 = configuration changed.
 */
public class LoginManager {

    private static final String PREFS = "LoginManager";
    private static final String KEY_APP_TOKEN = "appToken";
    private static final String KEY_APP_TOKEN_EXPIRES = "appTokenExpires";
    private static final String KEY_USER_TOKEN = "userToken";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";
    private static final String KEY_USER_TOKEN_EXPIRES = "userTokenExpires";
    private static final String KEY_USER_ID_INT = "userIdInt";
    private static final String KEY_LOGGED_USER_ID = "loggedUserId";
    private static final String KEY_MASTER_USER_ID = "masterUserId";
    private static final String KEY_LAST_CHECKIN = "lastCheckin";
    private static final String KEY_REFERRER = "installReferrer";
    private static final String KEY_SUBSCRIPTIONS = "subscriptions";
    private static final String KEY_SUBSCRIPTION_SENT = "subscriptionSent_";

    private static LoginManager instance;
    private static final ArrayList<Subscription> subs = new ArrayList<>();

    private final SharedPreferences prefs;
    private final List<LoginListener> listeners = new CopyOnWriteArrayList<>();
    private User loggedUser;

    public static synchronized LoginManager get() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private LoginManager() {
        prefs = BeatApp.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        parseSubscriptions(prefs.getString(KEY_SUBSCRIPTIONS, null));
    }

    /** Subscriptions of the logged user as last received from the server. */
    public static ArrayList<Subscription> getSubs() {
        return subs;
    }

    // ---- tokens

    public String getAppToken() {
        return prefs.getString(KEY_APP_TOKEN, null);
    }

    public String getUserTokenV2() {
        return prefs.getString(KEY_USER_TOKEN, null);
    }

    public String getRefreshTokenV2() {
        return prefs.getString(KEY_REFRESH_TOKEN, null);
    }

    public void setAppTokenInfo(TokenInfo tokenInfo) {
        prefs.edit()
                .putString(KEY_APP_TOKEN, tokenInfo.access_token)
                .putLong(KEY_APP_TOKEN_EXPIRES, expiry(tokenInfo))
                .apply();
    }

    /** Stores the user token; a reply without a refresh token keeps the stored one. */
    public void saveV2TokenInfo(TokenInfo tokenInfo) {
        SharedPreferences.Editor editor = prefs.edit()
                .putString(KEY_USER_TOKEN, tokenInfo.access_token)
                .putLong(KEY_USER_TOKEN_EXPIRES, expiry(tokenInfo));
        if (ValidationUtils.present(tokenInfo.refresh_token)) {
            editor.putString(KEY_REFRESH_TOKEN, tokenInfo.refresh_token);
        }
        editor.apply();
    }

    private long expiry(TokenInfo tokenInfo) {
        return tokenInfo.expires_in > 0 ? System.currentTimeMillis() + tokenInfo.expires_in * 1000L : -1;
    }

    /** The install referrer sent with the user grants, or null. */
    public String getReferrer() {
        return prefs.getString(KEY_REFERRER, null);
    }

    // ---- user ids

    public void setUserId(int userId, boolean save) {
        if (save) {
            prefs.edit().putInt(KEY_USER_ID_INT, userId).apply();
        }
    }

    public void setLoggedUserId(String userId, boolean save) {
        if (save) {
            prefs.edit().putString(KEY_LOGGED_USER_ID, userId).apply();
        }
    }

    public String getLoggedUserId() {
        return prefs.getString(KEY_LOGGED_USER_ID, null);
    }

    /** The user who signed in first on this device; it keys the offline files' cipher. */
    public void setMasterUserId(String userId) {
        prefs.edit().putString(KEY_MASTER_USER_ID, userId).apply();
    }

    public String getMasterUserId() {
        return prefs.getString(KEY_MASTER_USER_ID, null);
    }

    public void setLoggedUser(User user) {
        loggedUser = user;
    }

    /**
     * True for a signed-in user; with withSubscription the user must also hold a subscription.
     */
    public boolean checkLoggedUser(boolean withSubscription) {
        return isAuthenticated() && (!withSubscription || hasSubscription());
    }

    // ---- state

    /** Signed in with a user token. */
    public boolean isAuthenticated() {
        return ValidationUtils.present(getUserTokenV2()) && ValidationUtils.present(getLoggedUserId());
    }

    /** Not signed in as a user: requests go out with the app token. */
    public boolean isVisitor() {
        return !isAuthenticated();
    }

    /** Whether the server listed a subscription for the user at the last request. */
    public boolean hasSubscription() {
        return !subs.isEmpty();
    }

    public Date getLastCheckin() {
        return new Date(prefs.getLong(KEY_LAST_CHECKIN, -1));
    }

    public void setLastCheckin(Date date) {
        prefs.edit().putLong(KEY_LAST_CHECKIN, date.getTime()).apply();
    }

    // ---- flows

    /** Client-credentials token for visitors and for the sign-up and password-code requests. */
    public void loginApp() {
        AuthManager.requestAppToken((success, httpCode) ->
                fireLoginEvent(new LoginEvent.AppToken(2, resultCode(success, httpCode))));
    }

    /** Password grant; the outcome goes to the listeners as a UserToken event. */
    public void loginV2Pass(String username, String password) {
        fireLoginEvent(new LoginEvent.UserToken(1, 0));
        AuthManager.requestTokenV2FromUsernameAndPassword(username, password, (success, httpCode) ->
                fireLoginEvent(new LoginEvent.UserToken(2, resultCode(success, httpCode))));
    }

    private int resultCode(boolean success, int httpCode) {
        if (success) {
            return 0;
        }
        if (httpCode == 400 || httpCode == 401) {
            return 2;
        }
        if (httpCode == -1) {
            return 3;
        }
        return 1;
    }

    /**
     * Creates an account for the number (the signature may be null) and signs it in. The listener
     * gets 0 on success, -409 when the number is already registered, otherwise the HTTP status
     * (-1 without a response) with the error body.
     */
    public void createAccount(String msisdn, String msisdnSignature, UpdateListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("msisdn", msisdn.replace("+", ""));
            if (ValidationUtils.present(msisdnSignature)) {
                body.put("msisdn_signature", msisdnSignature);
            }
            body.put("client_id", BeatApp.solver().config().getApiV2XClientId());
            if (ValidationUtils.present(getReferrer())) {
                body.put("install_referrer", getReferrer());
            }
        } catch (JSONException e) {
            Logger.e(Logger.TAG_LOGIN_MANAGER, e);
        }
        RestAPI.get().api().createAccount(new RequestBodyBuilder().setBody(body).build()).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    TokenInfo tokenInfo = new TokenInfo();
                    tokenInfo.fromJson(response.body());
                    saveV2TokenInfo(tokenInfo);
                    String userId = response.body().optString("user_id", null);
                    if (ValidationUtils.present(userId)) {
                        setUserId(Integer.valueOf(userId), true);
                        setLoggedUserId(userId, true);
                        setMasterUserId(userId);
                        AuthManager.getUserProfile(userId);
                    }
                    if (listener != null) listener.onUpdate(0, response.body().toString());
                } else {
                    String error = response.errorBody() != null ? Utils.readStream(response.errorBody().byteStream()) : "";
                    if (listener != null) listener.onUpdate(response.code() == 409 ? -409 : response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                if (listener != null) listener.onUpdate(-1, t.getMessage());
            }
        });
    }

    /**
     * Forgets the user (tokens, ids, subscriptions, change base, private profile, library), tells the listeners (type 3
     * with the reason) and restarts at the splash screen in logout mode.
     */
    public void logout(int reason) {
        logout(reason, null);
    }

    public void logout(int reason, String details) {
        Logger.i(Logger.TAG_LOGIN_MANAGER, "logout " + reason + (details != null ? ": " + details : ""));
        prefs.edit()
                .remove(KEY_USER_TOKEN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_USER_TOKEN_EXPIRES)
                .remove(KEY_USER_ID_INT)
                .remove(KEY_LOGGED_USER_ID)
                .remove(KEY_LAST_CHECKIN)
                .remove(KEY_SUBSCRIPTIONS)
                .apply();
        loggedUser = null;
        subs.clear();
        UserPrefs.setChangesBaseId(-1);
        UserPrefs.putBoolean("prefKeyPrivateProfile", false);
        BeatDB.get().clearUserData();
        FBEventManager.get().logout();

        fireLoginEvent(new LoginEvent(3, reason, details));

        Intent intent = new Intent(BeatApp.getAppContext(), SplashActivity.class);
        intent.putExtra("logout", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        BeatApp.getAppContext().startActivity(intent);
    }

    public void registerLoginListener(LoginListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterLoginListener(LoginListener listener) {
        listeners.remove(listener);
    }

    private void fireLoginEvent(LoginEvent event) {
        for (LoginListener listener : listeners) {
            listener.onLoginEvent(event);
        }
    }

    /** Tells the listeners that a setting changed that needs the app to start again. */
    public void fireConfigChange() {
        fireLoginEvent(new LoginEvent(4, 0));
    }

    // ---- subscriptions

    /**
     * True when the user may use a subscriber action. A visitor is asked to sign in, a user
     * without a subscription is sent to the subscription screen.
     */
    public boolean checkForSubscription(AppCompatActivity activity) {
        if (isVisitor()) {
            LoginManagerDialogHelper.get().createSignInDialog(activity);
            return false;
        }
        if (!hasSubscription()) {
            Intent intent = new Intent(activity, SubscriptionActivity.class);
            intent.putExtra("SubscriptionActivity.EXTRA_MODE", "SubscriptionActivity.PARAM_SUBSCRIBE_API_CALL");
            activity.startActivity(intent);
            return false;
        }
        return true;
    }

    public void openSubsActivity() {
        Intent intent = new Intent(BeatApp.getAppContext(), SubscriptionActivity.class);
        intent.putExtra("SubscriptionActivity.EXTRA_MODE", "SubscriptionActivity.PARAM_SUBSCRIBE_API_CALL");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BeatApp.getAppContext().startActivity(intent);
    }

    /**
     * Loads the user's subscriptions from the server. The listener (may be null) gets 0 when the
     * list was received, otherwise the HTTP status (-1 without a response or for a visitor).
     */
    public void requestForListOfSubscriptions(UpdateListener listener) {
        if (!isAuthenticated()) {
            subs.clear();
            if (listener != null) listener.onUpdate(-1, "Not signed in");
            return;
        }
        RestAPI.get().api().getSubscriptions(getLoggedUserId(), new HashMap<>()).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    JSONArray list = response.body().optJSONArray("subscriptions");
                    String json = list != null ? list.toString() : "[]";
                    prefs.edit().putString(KEY_SUBSCRIPTIONS, json).apply();
                    parseSubscriptions(json);
                    if (listener != null) listener.onUpdate(0, null);
                } else {
                    if (listener != null) listener.onUpdate(response.code(), null);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                if (listener != null) listener.onUpdate(-1, t.getMessage());
            }
        });
    }

    private static void parseSubscriptions(String json) {
        subs.clear();
        if (json == null) {
            return;
        }
        try {
            JSONArray list = new JSONArray(json);
            for (int i = 0; i < list.length(); i++) {
                Subscription subscription = new Subscription();
                subscription.fromJsonV2(list.getJSONObject(i));
                subs.add(subscription);
            }
        } catch (JSONException e) {
            Logger.e(Logger.TAG_LOGIN_MANAGER, e);
        }
    }

    /** Notes the time an activation was sent for the product. */
    public void rememberSubscriptionWasSent(String productId) {
        prefs.edit().putLong(KEY_SUBSCRIPTION_SENT + productId, System.currentTimeMillis()).apply();
    }

    /** Id of the user's subscription to the product, or null. */
    public String subscriptionId(String productId) {
        for (Subscription subscription : subs) {
            if (productId != null && productId.equals(subscription.productId)) {
                return subscription.id;
            }
        }
        return null;
    }
}
