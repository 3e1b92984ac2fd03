package no.rensavo.lib;

import android.content.Context;

import java.util.Arrays;

import co.splashmusic.R;

/**
 * Build configuration of the flavour: its name, the API client, the backend address and the
 * switches that differ between builds. Values come from the app's resources; the backend address
 * may be overridden by the system property "splash.api.url".
 */
public class BeatConfig {

    private final Context context;

    public BeatConfig(Context context) {
        this.context = context;
    }

    public String getFlavor() {
        return context.getString(R.string.flavor);
    }

    public boolean checkFlavor(String... flavors) {
        return Arrays.asList(flavors).contains(getFlavor());
    }

    public String getApiV2BaseUrl() {
        return System.getProperty("splash.api.url", context.getString(R.string.api_base_url));
    }

    public String getApiV2XClientId() {
        return context.getString(R.string.api_client_id);
    }

    public String getApiV2ClientSecret() {
        return context.getString(R.string.api_client_secret);
    }

    public String getxCountry() {
        return context.getString(R.string.x_country);
    }

    public String getHockeyAppId() {
        return context.getString(R.string.hockey_app_id);
    }

    public String getAuthority() {
        return context.getString(R.string.authority);
    }

    public int getModeSearch() {
        return android.content.SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;
    }

    public boolean isTestVersion() {
        return context.getResources().getBoolean(R.bool.is_test_version);
    }

    public boolean isBillingActivate() {
        return context.getResources().getBoolean(R.bool.is_billing_activate);
    }

    public int getDialogThemeId() {
        return R.style.DialogTheme;
    }
}
