package no.rensavo.lib.api.retrofit;

import android.os.Build;

import java.io.IOException;

import no.rensavo.lib.BeatApp;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the app's User-Agent on every request; the same string is used by the player's HTTP source.
 */
public class UserAgentInterceptor implements Interceptor {

    public static String getUserAgent() {
        return BeatApp.config().getFlavor() + "/" + BeatApp.getVersionName()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("User-Agent", getUserAgent())
                .build();
        return chain.proceed(request);
    }
}
