/*
 * Start-up tests walk the launcher chain from splash through sync to home, and the sign-in,
 * sign-up, password recovery and logout flows, using Robolectric activity controllers. Each screen
 * change is stepped by hand: next reads the intent the app started, checks its target class,
 * pauses and stops the previous controller and builds the next one. Click helpers idle the main
 * looper so work posted by a click runs before the assertions, and the dialog helpers work on the
 * latest dialog ShadowDialog recorded. Results are checked through LoginManager state, BeatDB and
 * the backend kept in AppRun.
 */
package no.rensavo.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.fragments.FeedFragment;
import no.rensavo.lib.fragments.HomeFragment;
import no.rensavo.lib.fragments.HomePagerFragment;
import no.rensavo.lib.fragments.MyMusicPagerFragment;
import no.rensavo.lib.fragments.SearchFragment;

/** The start jobs, each from the launcher or from the start after a logout. */
public class StartJobsTest extends AppTestCase {

    /** Waits for the app to start the next activity, brings it up and pauses the one that started it, as Android does. */
    private static <A extends android.app.Activity> ActivityController<A> next(ActivityController<?> from, Class<A> c) {
        // The target is checked before the next activity is built, so an unexpected screen fails
        // with the class names instead of a later lookup failure.
        Intent intent = AppRun.nextActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        from.pause().stop();
        return Robolectric.buildActivity(c, intent).setup();
    }

    private static ActivityController<HomeActivity> launchToHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Splash leads to sync, and sync leads to home; each step pauses the previous screen.
        return next(next(splash, SyncActivity.class), HomeActivity.class);
    }

    /** The start as LoginManager.logout opens it (SplashActivity with "logout"), which routes to LoginActivity. */
    private static ActivityController<LoginActivity> openLogin() {
        // The intent carries the "logout" extra as true, which sends splash to the login screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("logout", true);
        return next(Robolectric.buildActivity(SplashActivity.class, intent).setup(), LoginActivity.class);
    }

    private static HomePagerFragment pager(HomeActivity home) {
        // The cast assumes home currently shows the pager fragment under the shared tag.
        return (HomePagerFragment) home.getSupportFragmentManager().findFragmentByTag(BaseActivity.CURRENT_FRAGMENT_TAG);
    }

    /** Clicks the view and lets the main looper run what the click posted. */
    private static void click(View view) {
        view.performClick();
        // Idling runs the runnables the click posted, so state they change is visible to the next
        // line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(android.app.Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickDialog(int which) {
        click(latestDialog().getButton(which));
    }

    private static boolean dialogSays(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog gives null, so an old closed dialog never matches the
        // message.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return text != null && message.equals(text.getText().toString());
    }

    /** Saves the dialog's window as target/screenshots/NAME.png (AppRun.screenshot draws the activity's window only). */
    private static void screenshot(Dialog dialog, String name) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out still
        // yields a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target/screenshots directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshots/" + name + ".png")) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens My music, then its settings button. */
    private static ActivityController<SettingsActivity> openSettings(ActivityController<HomeActivity> home) {
        // The settings button is reached from the My music tab of the pager's bottom navigation.
        click(pager(home.get()).bottomNavigationView.findViewById(R.id.action_my_music));
        click(home.get(), R.id.ivSettings);
        return next(home, SettingsActivity.class);
    }

    @Test
    public void storedSessionGoesStraightToSyncAndHomeWithContent() throws Exception {
        // The session is stored before launch, so splash goes straight to sync.
        AppRun.signIn("4791000001", "kari123");
        HomeActivity home = launchToHome().get();
        assertEquals("1001", LoginManager.get().getLoggedUserId());
        RecyclerView rvHome = home.findViewById(R.id.rvHome);
        AppRun.waitFor(() -> rvHome.getAdapter() != null && rvHome.getAdapter().getItemCount() > 0);
        AppRun.screenshot(home, "start_home_signed_in");
    }

    /** A sync that ends while its screen is paused (e.g. the screen went off) still leads home. */
    @Test
    public void syncEndingWhilePausedStillOpensHome() {
        AppRun.signIn("4791000001", "kari123");
        boolean[] finished = {false};
        // The receiver records the broadcast on the action "no.rensavo.SYNC", which marks the
        // sync's end.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                finished[0] = true;
            }
        }, new android.content.IntentFilter("no.rensavo.SYNC"));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = AppRun.nextActivity();
        splash.pause().stop();
        // The sync screen is paused right after setup, so the sync ends while it is paused.
        ActivityController<SyncActivity> sync = Robolectric.buildActivity(SyncActivity.class, intent).setup().pause();
        AppRun.waitFor(() -> finished[0]);
        // Home must still be started even though the sync ended during the pause.
        assertEquals(HomeActivity.class.getName(), AppRun.nextActivity().getComponent().getClassName());
        sync.stop();
    }

    @Test
    public void bottomTabsOpenTheirPages() throws Exception {
        AppRun.signIn("4791000001", "kari123");
        HomeActivity home = launchToHome().get();
        HomePagerFragment hp = pager(home);
        int[] tabs = {R.id.action_explore, R.id.action_feed, R.id.action_my_music, R.id.action_search};
        Class<?>[] pages = {HomeFragment.class, FeedFragment.class, MyMusicPagerFragment.class, SearchFragment.class};
        // Tabs are visited from the last to the first, so the final click returns to the first
        // page.
        for (int i = tabs.length - 1; i >= 0; i--) {
            click(hp.bottomNavigationView.findViewById(tabs[i]));
            assertEquals(i, hp.mPager.getCurrentItem());
            final int page = i;
            // the pager scrolls as it is drawn
            AppRun.waitFor(() -> {
                hp.mPager.computeScroll();
                // computeScroll advances the pager's scroll; the page is reached when scrollX
                // equals its index times the pager width, so page 2 sits at twice the width.
                return hp.mPager.getScrollX() == page * hp.mPager.getWidth();
            });
            assertTrue(hp.bottomNavigationView.getMenu().getItem(i).isChecked());
            // The adapter's item for the index must be the expected fragment type and have a view.
            Fragment shown = ((HomePagerFragment.MyPagerAdapter) hp.mPager.getAdapter()).getItem(i);
            assertTrue(pages[i].isInstance(shown) && shown.getView() != null);
            AppRun.screenshot(home, "start_tab_" + pages[i].getSimpleName());
        }
    }

    @Test
    public void visitorSignsInFromSettingsAfterAWrongPassword() throws Exception {
        // No sign-in is done first, so the start runs as a visitor.
        ActivityController<HomeActivity> home = launchToHome();
        assertTrue(LoginManager.get().isVisitor());
        ActivityController<SettingsActivity> settings = openSettings(home);
        // For a visitor the sign-out button is shown with the sign-in text.
        TextView signIn = settings.get().findViewById(R.id.btnSighOut);
        assertEquals(settings.get().getString(R.string.pref_login_line1), signIn.getText().toString());
        click(signIn);
        // Signing in from settings goes through splash to the login screen.
        ActivityController<LoginActivity> controller = next(next(settings, SplashActivity.class), LoginActivity.class);
        LoginActivity login = controller.get();
        AppRun.screenshot(login, "start_login");

        // the screen asks for the password; the field keeps the country prefix, so an empty number goes to the server
        click(login, R.id.btnSighIn);
        // An empty password is caught on the screen, with an error on the password field.
        assertEquals(login.getString(R.string.messagePasswordMissing), ((EditText) login.findViewById(R.id.etPassword)).getError());
        // The first attempt has only the country prefix as number, the second a known number with
        // a wrong password; both must be refused with the same dialog.
        String[][] refused = {{"+47", "kari123"}, {"+4791000001", "wrong"}};
        for (String[] attempt : refused) {
            type(login, R.id.etLogin, attempt[0]);
            type(login, R.id.etPassword, attempt[1]);
            click(login, R.id.btnSighIn);
            AppRun.waitFor(() -> dialogSays(login.getString(R.string.messageUserOrPasswordWrong)));
            assertFalse(LoginManager.get().isAuthenticated());
            screenshot(latestDialog(), "start_login_refused");
            // Each refusal dialog is dismissed before the next attempt.
            clickDialog(DialogInterface.BUTTON_POSITIVE);
        }

        // The number field still holds the last attempt's number, so only the password changes.
        type(login, R.id.etPassword, "kari123");
        click(login, R.id.btnSighIn);
        next(next(controller, SyncActivity.class), HomeActivity.class);
        assertEquals("1001", LoginManager.get().getLoggedUserId());
    }

    @Test
    public void signUpChecksTheNumberAndCreatesTheAccount() throws Exception {
        ActivityController<LoginActivity> controller = openLogin();
        LoginActivity login = controller.get();
        // The switch shows the sign-up layout with the phone field and hides the password sign-in.
        click(login, R.id.tvSwitch);
        assertEquals(View.VISIBLE, login.findViewById(R.id.llPhoneSignUp).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.llPasswordSignIn).getVisibility());
        AppRun.screenshot(login, "start_sign_up");

        // the bare prefix is too short
        EditText phone = login.findViewById(R.id.etLoginSignUp);
        click(login, R.id.btnSighIn);
        AppRun.waitFor(() -> phone.getError() != null);
        // The field's initial text is the bare prefix, which fails the number check.
        assertEquals(login.getString(R.string.invalid_number), phone.getError().toString());

        // a registered number offers to sign in instead
        phone.setText("+4791000002");
        click(login, R.id.btnSighIn);
        AppRun.waitFor(() -> dialogSays(login.getString(R.string.dialog_number_already_registered)));
        // Accepting the dialog for a registered number switches back to password sign-in.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.llPasswordSignIn).getVisibility());
        // Every dialog shown so far must be closed after that choice.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("a dialog stays open", d.isShowing());
        }

        // Switching again returns to sign-up, now with an unregistered number.
        click(login, R.id.tvSwitch);
        phone.setText("+4791234567");
        click(login, R.id.btnSighIn);
        next(next(controller, SyncActivity.class), HomeActivity.class);
        // The backend stores the new account's number without the leading plus sign.
        assertEquals("4791234567", AppRun.backend.user(LoginManager.get().getLoggedUserId()).getString("msisdn"));
    }

    @Test
    public void passwordRecoveryByCode() throws Exception {
        ActivityController<LoginActivity> controller = openLogin();
        LoginActivity login = controller.get();
        // step 1 without a number only warns
        click(login, R.id.btnGetPassword);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(login.getString(R.string.messageUsernameMissing), ShadowToast.getTextOfLatestToast());

        // without an app token, one is fetched first and then step 2 opens
        click(login, R.id.btnGetPassword);
        ((EditText) latestDialog().findViewById(R.id.etPhone)).setText("91000003");
        // The number is entered without the country prefix; the app first fetches an app token and
        // then opens step 2 with the code field.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppRun.waitFor(() -> latestDialog().findViewById(R.id.etCode) != null);
        AlertDialog step2 = latestDialog();
        assertTrue(step2.isShowing() && step2.findViewById(R.id.etCode) != null);
        // The backend keeps the code under the number with its prefix, so the test reads it from
        // there.
        AppRun.waitFor(() -> AppRun.backend.verificationCode("4791000003") != null);
        screenshot(step2, "start_recovery_step2");
        ((EditText) step2.findViewById(R.id.etCode)).setText(AppRun.backend.verificationCode("4791000003"));
        ((EditText) step2.findViewById(R.id.etPassword)).setText("nils456");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppRun.waitFor(() -> login.getString(R.string.password_changed).equals(ShadowToast.getTextOfLatestToast()));
        // The new password must be stored for user 1003.
        assertEquals("nils456", AppRun.backend.user("1003").getString("password"));

        type(login, R.id.etLogin, "+4791000003");
        type(login, R.id.etPassword, "nils456");
        click(login, R.id.btnSighIn);
        // Only the move to sync is checked; the signed-in user is read from LoginManager.
        next(controller, SyncActivity.class);
        assertEquals("1003", LoginManager.get().getLoggedUserId());
    }

    @Test
    public void logoutReturnsToTheStart() throws Exception {
        AppRun.signIn("4791000002", "ola123");
        ActivityController<SettingsActivity> settings = openSettings(launchToHome());
        click(settings.get(), R.id.btnSighOut);
        // Confirming the logout dialog signs out, clears the user token and finishes settings.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(LoginManager.get().isAuthenticated());
        assertNull(LoginManager.get().getUserTokenV2());
        assertTrue(settings.get().isFinishing());
        // After logout the chain runs through splash to the login screen, as a visitor.
        ActivityController<LoginActivity> controller = next(next(settings, SplashActivity.class), LoginActivity.class);
        assertTrue(LoginManager.get().isVisitor());
        AppRun.screenshot(controller.get(), "start_after_logout");

        // another user signs in: the favourites are theirs alone
        type(controller.get(), R.id.etLogin, "+4791000001");
        type(controller.get(), R.id.etPassword, "kari123");
        click(controller.get(), R.id.btnSighIn);
        next(next(controller, SyncActivity.class), HomeActivity.class);
        Set<String> artists = new HashSet<>();
        // BeatDB is filled after sync, so the wait lets the favourites load first.
        AppRun.waitFor(() -> !BeatDB.get().getArtistsFavourite().isEmpty());
        BeatDB.get().getArtistsFavourite().forEach(a -> artists.add(a.id));
        // The local favourite artists must equal user 1001's set in the backend, with nothing left
        // from the previous user.
        assertEquals(new HashSet<>(AppRun.backend.favourites("1001").get("artists")), artists);
    }
}
