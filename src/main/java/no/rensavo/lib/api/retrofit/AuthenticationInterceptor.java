/*
 * Adds auth headers to outgoing OkHttp requests, except those whose URL contains "token" or
 * "msisdn". The bearer token is the app token for visitors and the user token otherwise. A
 * usesAppAuthorization marker header on the request overrides that choice and is removed before
 * sending. replaceAuthToken rebuilds a header set with a current token by the same visitor rule.
 */
package no.rensavo.lib.api.retrofit;

import android.util.Log;

import java.io.IOException;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthenticationInterceptor implements Interceptor {
    /**
     * Its value is read with Boolean.parseBoolean, so anything other than a case-insensitive
     * "true" selects the user token.
     */
    public static final String USES_APP_AUTHORIZATION_HEADER = "usesAppAuthorization";
    /**
     * Tokens are read from it on each request, so every call uses the token stored at that moment.
     */
    private LoginManager loginManager;

    public AuthenticationInterceptor(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Log.d(".v2api         ", "intercepted oauth : " + original.url());
        Headers headers = original.headers();

        // Token and msisdn endpoints are sent without auth headers
        if (original.url().toString().contains("token") || original.url().toString().contains("msisdn")) {
            // The match is on the whole URL string, so any path or query containing "token", such
            // as one ending in refresh_token, is also skipped.
            Log.d(".v2api         ", "intercepted oauth : skipped");
        } else {
            Log.d(".v2api         ", "intercepted oauth : added");
            headers = getAuthHeaders(headers);
        }

        // Request customization: add request headers
        Request.Builder requestBuilder = original.newBuilder().headers(headers);

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }

    private Headers getAuthHeaders(Headers headers) {
        Headers.Builder builder = headers.newBuilder();
        // add appends rather than replaces, so a Content-Type already on the request stays and a
        // second one is added.
        builder.add("Content-Type", "application/json");

        boolean useAppToken = loginManager.isVisitor();

        if (builder.get(USES_APP_AUTHORIZATION_HEADER) != null) {
           useAppToken = Boolean.parseBoolean(headers.get(USES_APP_AUTHORIZATION_HEADER));
            builder.removeAll(USES_APP_AUTHORIZATION_HEADER);
        }

        // set replaces any Authorization header the caller supplied.
        builder.set("Authorization", "Bearer " + (useAppToken? loginManager.getAppToken() : loginManager.getUserTokenV2()));
        builder.add("X-Country", BeatApp.solver().config().getxCountry());
        headers = builder.build();
        return headers;
    }

    /**
     * Only rewrites a header set that already has an Authorization header, matched
     * case-insensitively, choosing the token by visitor state at call time. Without one, it
     * returns an unchanged copy.
     */
    static Headers replaceAuthToken(Headers headers, LoginManager loginManager) {
        Headers.Builder builder = headers.newBuilder();

        for (String name : headers.names()) {
            if ("Authorization".equalsIgnoreCase(name)) {
                String token = loginManager.isVisitor() ?
                        loginManager.getAppToken() :
                        loginManager.getUserTokenV2();

                builder.set("Authorization", "Bearer " + token);
            }
        }
        return builder.build();
    }


}
