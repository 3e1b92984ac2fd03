/*
 * Exercises the settings screen reached through the My music tab, plus the dialogs and activities
 * it starts. openSettings clicks the My music item and waits for the pager scroll to reach page 2.
 * It then finds MyMusicPagerFragment among the pager's child fragments, clicks its settings icon,
 * and returns the SettingsFragment registered under the shared current-fragment tag. Tests click
 * settings rows and check the result in the app's managers and preferences, in the test backend,
 * or in the next started intent. Dialogs are read through latestDialog, which first idles the main
 * looper so queued show and click messages have run.
 */
package no.rensavo.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Date;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.PlayerActivity;
import no.rensavo.lib.activities.RuntimeLogActivity;
import no.rensavo.lib.activities.SettingsActivity;
import no.rensavo.lib.activities.SplashActivity;
import no.rensavo.lib.activities.SyncActivity;
import no.rensavo.lib.activities.TermsActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.StreamingQualityManager;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.model.Report;
import no.rensavo.lib.playback.ReportsManager;

/** The settings screen reached from My music, terms, the runtime log and logout. */
public class SettingsJobsTest extends AppTestCase {

    /** Home -> My music tab -> the settings button; returns the settings fragment. */
    static SettingsFragment openSettings(HomeActivity home) {
        // Home keeps its pager fragment under CURRENT_FRAGMENT_TAG.
        HomePagerFragment pager = (HomePagerFragment) home.getSupportFragmentManager()
                .findFragmentByTag(BaseActivity.CURRENT_FRAGMENT_TAG);
        pager.bottomNavigationView.findViewById(R.id.action_my_music).performClick();
        AppRun.waitFor(() -> {
            // computeScroll advances the pager's scroller on each poll. The wait ends when scrollX
            // equals two page widths, which is page index 2; with a width of 480 that is 960.
            pager.mPager.computeScroll();
            return pager.mPager.getScrollX() == 2 * pager.mPager.getWidth();
        });
        // This stays null if the My music pager is not among the child fragments.
        MyMusicPagerFragment myMusic = null;
        for (androidx.fragment.app.Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof MyMusicPagerFragment) {
                myMusic = (MyMusicPagerFragment) f;
            }
        }
        myMusic.ivSettings.performClick();
        SettingsActivity settings = AppRun.follow(SettingsActivity.class);
        // SettingsActivity registers its fragment under the same tag.
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag(BaseActivity.CURRENT_FRAGMENT_TAG);
    }

    static SettingsFragment signInAndOpenSettings() {
        // Signs in with a fixed test account, then opens settings from a freshly launched home.
        AppRun.signIn("4791000001", "kari123");
        return openSettings(AppRun.launchToHome());
    }

    /** The dialog shown last, once its show and click messages have run. */
    private static AlertDialog latestDialog() {
        // Idling first makes sure a dialog posted by the preceding click exists and its messages
        // have run.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void streamingQualityIsChosenFromThePlayer() throws Exception {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        player.findViewById(R.id.ivStreamingQuality).performClick();
        AlertDialog dialog = latestDialog();
        ListView list = dialog.getListView();
        // The wait for three rows ensures the list has been laid out before a child is clicked.
        AppRun.waitFor(() -> list.getChildCount() == 3);
        AppRun.screenshot(player, "settings_01_quality");
        // The third option must close the dialog and set the "mp3-320" format in
        // StreamingQualityManager.
        list.getChildAt(2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("mp3-320", StreamingQualityManager.get().getCurrentAudioFormat().getAudioFormat());
    }

    @Test
    public void wifiOnlySwitchesStopStreamingAndSyncOnMobileData() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) BeatApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected mobile network is set, so the Wi-Fi-only switches have an effect.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SettingsFragment settings = signInAndOpenSettings();
        AppRun.screenshot(settings.getActivity(), "settings_02_screen");
        // Before either switch is on, streaming over mobile is allowed; this is the baseline the
        // later false results are compared with.
        assertTrue(NetworkManager.get().canStreamOverMobile(false));
        // Clicking each row toggles its switch. With both on, mobile data then blocks both
        // streaming and sync.
        settings.prefStreamOnlyWifi.performClick();
        settings.prefSyncOnlyWiFi.performClick();
        assertTrue(settings.scStreamOnlyWiFi.isChecked() && settings.scSyncOnlyWiFi.isChecked());
        assertFalse(NetworkManager.get().canStreamOverMobile(false));
        assertFalse(NetworkManager.get().canSync());
        // language is not offered where the flavour cannot switch it
        assertEquals(View.GONE, settings.prefLanguage.getVisibility());
    }

    @Test
    public void storageMovesToTheSdCardOrAsksForItsFolder() throws Exception {
        // The first external cache dir acts as the SD card once it is marked removable.
        File sdCache = RuntimeEnvironment.getApplication().getExternalCacheDirs()[0];
        ShadowEnvironment.setExternalStorageRemovable(sdCache, true);
        // The storage root is the path before "/Android": "/x/Android/data/app/cache" gives "/x".
        // Block counts are registered for that root so StatFs has figures for it.
        String sdRoot = sdCache.getPath().split("/Android")[0];
        ShadowStatFs.registerStats(sdRoot, 1000, 800, 800);
        SettingsFragment settings = signInAndOpenSettings();
        assertEquals(View.VISIBLE, settings.prefStorage.getVisibility());

        settings.prefStorage.performClick();
        // Item 1 is the SD card entry, matching index 1 of R.array.storages checked below.
        latestDialog().getListView().performItemClick(null, 1, 1);
        // The wait needs both the stored preference and the row re-enabled before the label is
        // checked.
        AppRun.waitFor(() -> UserPrefs.getOnSDCard() && settings.prefStorage.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.storages)[1],
                settings.txtCurrentStorage.getText().toString());

        // back to internal, then an SD card the app cannot write to: the folder picker is asked for
        settings.prefStorage.performClick();
        latestDialog().getListView().performItemClick(null, 0, 0);
        AppRun.waitFor(() -> !UserPrefs.getOnSDCard() && settings.prefStorage.isEnabled());
        // A plain file created where the offline folder belongs, after clearing any old tree,
        // means the folder cannot be made there. This is the case that leads to the hint dialog.
        File offline = new File(sdRoot + BeatApp.solver().appExternalStorageDir() + "offline");
        deleteTree(offline);
        assertTrue(offline.createNewFile());
        settings.prefStorage.performClick();
        latestDialog().getListView().performItemClick(null, 1, 1);
        AlertDialog hint = latestDialog();
        // Confirming the hint must start the system folder picker with ACTION_OPEN_DOCUMENT_TREE.
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent picker = AppRun.nextActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
    }

    /**
     * Deletes depth-first. listFiles returns null for a plain or missing path, so those are simply
     * deleted, and the delete results are ignored.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        f.delete();
    }

    @Test
    public void privateProfileIsPushedToTheBackend() {
        SettingsFragment settings = signInAndOpenSettings();
        settings.prefPrivateProfile.performClick();
        // The backend's user record must show the private flag once the toggle has been sent.
        AppRun.waitFor(() -> AppRun.backend.user("1001").optBoolean("privacy_profile_private"));
    }

    @Test
    public void coinsShowTheRewardsFromFinishedPlays() {
        AppRun.signIn("4791000001", "kari123");
        // Saves one ended play with its time in seconds (milliseconds divided by 1000). The report
        // is then sent, and the wait confirms the backend received it before settings is opened.
        BeatDB.get().saveSingleReportEnded(new Report("play.ended", "7001", new Date().getTime() / 1000, false, 6, ""));
        ReportsManager.get().sendReportOnServer(true, false);
        AppRun.waitFor(() -> !AppRun.backend.reports().isEmpty());
        SettingsFragment settings = openSettings(AppRun.launchToHome());
        // The rewards count is filled in asynchronously, so the test waits for it to read "1".
        AppRun.waitFor(() -> "1".equals(settings.tvRewardsCount.getText().toString()));
    }

    @Test
    public void termsOpen() {
        SettingsFragment settings = signInAndOpenSettings();
        settings.btnTerms.performClick();
        // ButterKnife takes clicks again only once its posted re-enable has run
        shadowOf(Looper.getMainLooper()).idle();
        TermsActivity terms = AppRun.follow(TermsActivity.class);
        WebView web = terms.findViewById(R.id.webView);
        // The terms page is loaded from a bundled asset, not a remote URL.
        assertEquals("file:///android_asset/splash_terms.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void runtimeLogOpensFullScreen() throws Exception {
        SettingsFragment settings = signInAndOpenSettings();
        // Turning on runtime logging launches the app again. The launch intent is taken from
        // nextActivity and used to build SplashActivity.
        settings.prefRuntimeLogging.performClick();
        // the app restarts from its launcher with the log strip on
        Robolectric.buildActivity(SplashActivity.class, AppRun.nextActivity()).setup();
        // Startup passes through SyncActivity before reaching HomeActivity.
        AppRun.follow(SyncActivity.class);
        HomeActivity home = AppRun.follow(HomeActivity.class);
        AppRun.waitFor(() -> home.findViewById(R.id.pnlMessages) != null);
        home.findViewById(R.id.pnlMessages).performClick();
        RuntimeLogActivity log = AppRun.follow(RuntimeLogActivity.class);
        assertNotNull(log.findViewById(R.id.webView));
        // The log screen's web view must hold HTML containing a logged request entry.
        assertTrue(shadowOf((WebView) log.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Request (v2)"));
        AppRun.screenshot(log, "settings_03_runtime_log");
    }

    @Test
    public void logsAreSharedThroughTheFileProvider() throws Exception {
        // Grants read permission and registers one app that resolves the email send intent, so
        // sharing the log has a target.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("vnd.android.cursor.dir/email"), mail);
        SettingsFragment settings = signInAndOpenSettings();
        // the app's own log file, in its data dir
        File log = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "xlog.txt");
        // The report button is clicked only after the log file has content.
        AppRun.waitFor(() -> log.length() > 0);
        settings.btnReport.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = AppRun.nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment must be a content URI under the app's provider authority, and it must be
        // openable through the content resolver.
        assertEquals("no.rensavo.apps.android.provider", uri.getAuthority());
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
    }

    @Test
    public void logoutReturnsToTheStartAndClearsTheSession() {
        SettingsFragment settings = signInAndOpenSettings();
        // Making the profile private first gives the next user's settings a changed value to
        // differ from.
        settings.prefPrivateProfile.performClick();
        AppRun.waitFor(() -> AppRun.backend.user("1001").optBoolean("privacy_profile_private"));
        settings.btnSighOut.performClick();
        // Logging out needs its confirmation; the positive button carries it out.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent start = AppRun.nextActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertFalse(LoginManager.get().isAuthenticated());
        // After logout, no logged-in user id is left in the session.
        assertEquals(null, LoginManager.get().getLoggedUserId());
        // the next user's settings show their own profile as it is
        AppRun.signIn("4791000002", "ola123");
        // The second account's private-profile switch is unchecked, so the previous user's setting
        // did not carry over.
        assertFalse(openSettings(AppRun.launchToHome()).scPrivateProfile.isChecked());
    }
}
