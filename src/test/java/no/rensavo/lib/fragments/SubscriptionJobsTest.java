/*
 * These tests drive the subscription screen from settings through to the backend and read the
 * outcome from LoginManager.getSubs() and the select button's text. openSubscription signs in,
 * opens settings, clicks the subscription preference and follows the SubscriptionActivity that
 * starts. It returns that activity's SubscriptionFragment once its loading overlay has gone.
 * Subscribing and unsubscribing confirm through the latest AlertDialog, and one test seeds a
 * subscription with AppRun.backend.grantSubscription before the screen opens. The web-confirmation
 * test replaces BeatApp's static solver by reflection before opening the screen, so the flavour it
 * reports applies from the first request.
 */
package no.rensavo.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatConfig;
import no.rensavo.lib.Solver;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.activities.WebViewActivity;
import no.rensavo.lib.adapters.holders.DailyPlaylistHolder;
import no.rensavo.lib.api.LoginManager;

/** Products, subscribing through the confirmation page, unsubscribing, the prompt before play. */
public class SubscriptionJobsTest extends AppTestCase {

    /** Settings -> Subscription; returns the fragment once the products are listed. */
    private static SubscriptionFragment openSubscription() {
        // SettingsJobsTest's helper does the sign-in, so this screen opens for a signed-in user.
        SettingsFragment settings = SettingsJobsTest.signInAndOpenSettings();
        settings.prefSubscription.performClick();
        SubscriptionActivity activity = AppRun.follow(SubscriptionActivity.class);
        SubscriptionFragment fragment = null;
        // The loop keeps the last SubscriptionFragment the manager holds; if it holds none,
        // fragment stays null and the wait below fails with a NullPointerException.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SubscriptionFragment) {
                fragment = (SubscriptionFragment) f;
            }
        }
        // The lambda can only capture an effectively final variable, and fragment is reassigned
        // inside the loop, so it gets this copy.
        SubscriptionFragment found = fragment;
        // The loading overlay going to GONE is the sign that the product list has arrived and the
        // title views are filled.
        AppRun.waitFor(() -> found.flLoading.getVisibility() == View.GONE);
        return found;
    }

    private static AlertDialog latestDialog() {
        // Idling the main looper first runs any posted show() calls, so the dialog the last click
        // opened is the one returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Expected texts come from the app's own resources, so the assertions follow whatever locale
     * the resources resolve to.
     */
    private static String text(int id) {
        return BeatApp.getAppContext().getString(id);
    }

    @Test
    public void productsAreListed() throws Exception {
        SubscriptionFragment subscription = openSubscription();
        assertEquals("Splash Premium", subscription.titles.get(0).getText().toString());
        assertEquals("Splash Family", subscription.titles.get(1).getText().toString());
        assertEquals(text(R.string.select), subscription.btnSelect.getText().toString());
        AppRun.screenshot(subscription.getActivity(), "subscription_01_products");
    }

    /** In the flavours that confirm payments on a web page ("gp", "vibe"), a 403 opens that page. */
    @Test
    public void subscribingLeadsToTheConfirmationPageAndComesBackUnpaid() throws Exception {
        Context app = BeatApp.getAppContext();
        // The private static field is replaced by reflection; the null target in set() works
        // because the field is static.
        Field solver = BeatApp.class.getDeclaredField("solver");
        solver.setAccessible(true);
        solver.set(null, new Solver(new BeatConfig(app) {
            @Override
            public String getFlavor() {
                return "gp";
            }
        }));
        SubscriptionFragment subscription = openSubscription();
        subscription.btnSelect.performClick();
        // The positive button of the confirmation dialog sends the subscribe request.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        WebViewActivity web = AppRun.follow(WebViewActivity.class);
        // The WebViewActivity's WebView is the first child of its content frame.
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The page must be the backend's confirmation page under confirm/1001/.
        assertTrue(page.startsWith(AppRun.backend.baseUrl() + "confirm/1001/"));
        String html;
        // The page is fetched over HTTP from the same backend; the \A delimiter makes Scanner
        // return the whole stream as one token.
        try (InputStream in = new URL(page).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            html = s.useDelimiter("\\A").next();
        }
        // The first href in the page is the link the test follows back to the app.
        Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(back.find());
        // The activity's WebViewClient must take over that link (return true) and finish the
        // activity instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, back.group(1)));
        assertTrue(web.isFinishing());

        // the check 10 s after the request finds no subscription
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message) != null
                && text(R.string.subscription_is_failed).equals(((android.widget.TextView) ((AlertDialog) ShadowDialog.getLatestDialog())
                .findViewById(android.R.id.message)).getText().toString()));
        // After the failure dialog the user still has no subscription and the button still offers
        // to select one.
        assertTrue(LoginManager.getSubs().isEmpty());
        assertEquals(text(R.string.select), subscription.btnSelect.getText().toString());
    }

    @Test
    public void grantedSubscriptionIsShownAndUnsubscribeRemovesIt() throws Exception {
        // The grant comes before the screen opens so the fragment loads with the subscription
        // already present.
        AppRun.backend.grantSubscription("1001", "splash_family");
        SubscriptionFragment subscription = openSubscription();
        assertEquals(text(R.string.unsubscribe), subscription.btnSelect.getText().toString());
        AppRun.screenshot(subscription.getActivity(), "subscription_02_granted");

        subscription.btnSelect.performClick();
        // Confirming the dialog sends the unsubscribe; both the subscription list and the button
        // text are awaited because they update after the response.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> LoginManager.getSubs().isEmpty()
                && text(R.string.select).equals(subscription.btnSelect.getText().toString()));
    }

    @Test
    public void playingWithoutSubscriptionOpensTheSubscriptionPrompt() {
        FeedFragment feed = FeedJobsTest.openFeed("4791000001", "kari123");
        // Scrolling to position 2 makes the list lay out that row, so a holder exists to click.
        feed.rvFeed.scrollToPosition(2);
        AppRun.waitFor(() -> feed.rvFeed.findViewHolderForAdapterPosition(2) instanceof DailyPlaylistHolder);
        feed.rvFeed.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnPlay).performClick();
        // The play click must start SubscriptionActivity in the mode that subscribes through the
        // API, rather than start playback.
        Intent prompt = AppRun.nextActivity();
        assertEquals(SubscriptionActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(SubscriptionFragment.PARAM_SUBSCRIBE_API_CALL, prompt.getStringExtra(SubscriptionFragment.EXTRA_MODE));
    }
}
