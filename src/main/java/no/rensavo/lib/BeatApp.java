/*
 * Starts the app's shared services. onCreate stores this instance, builds the Solver over a new
 * BeatConfig, sets up the file log when the Solver enables it, and initialises the Facebook SDK.
 * It then fetches the process-wide managers through their get() methods and hands each one its
 * collaborators, so they all share one database, one login state and one API client. The static
 * accessors read fields that onCreate sets, so they work only once onCreate has run.
 */
package no.rensavo.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import co.splashmusic.R;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.ProgressesManager;
import no.rensavo.lib.playback.ReportsManager;
import no.rensavo.lib.playback.RewardsManager;
import no.rensavo.lib.utils.AmplitudeEventHelper;
import no.rensavo.lib.utils.FBEventManager;

/**
 * The Application: holds the app context and the flavour's configuration, and wires the
 * managers with their collaborators at start.
 */
public class BeatApp extends Application {

    /**
     * Set once in onCreate. getAppContext dereferences it, so a call before Application.onCreate
     * fails with a NullPointerException.
     */
    private static BeatApp instance;
    /**
     * Built in onCreate from a BeatConfig over this Application. Until then solver() returns null
     * and config() throws.
     */
    private static Solver solver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the managers are fetched below, because LoginManager's constructor
        // reads its preferences through getAppContext().
        instance = this;
        solver = new Solver(new BeatConfig(this));
        // Logger's file log, in the data dir where "Report a problem" finds it
        if (solver.fileLogEnabled()) {
            // ChangelessFileNameGenerator gives the same name on every run, so the log always goes
            // to one xlog.txt in the data directory.
            XLog.init(LogLevel.ALL, new FilePrinter.Builder(getApplicationInfo().dataDir)
                    .fileNameGenerator(new ChangelessFileNameGenerator("xlog.txt")).build());
        }

        // The application id is set before sdkInitialize, and FBEventManager.init runs after it.
        // With automatic app-event logging off, only events the app sends itself are logged.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.sdkInitialize(this);
        FBEventManager.get().init(this);

        // Each get() returns the single process-wide instance. These four are fetched once and
        // passed to several managers below.
        BeatDB beatDB = BeatDB.get();
        LoginManager loginManager = LoginManager.get();
        RestAPI restAPI = RestAPI.get();
        NetworkManager networkManager = NetworkManager.get();

        AmplitudeEventHelper amplitudeEventHelper = AmplitudeEventHelper.get();
        amplitudeEventHelper.setBeatDB(beatDB);
        amplitudeEventHelper.setRestAPI(restAPI);
        amplitudeEventHelper.setLoginManager(loginManager);

        // Wired before ProgressesManager, which receives this ChangesManager as a collaborator.
        ChangesManager changesManager = ChangesManager.get();
        changesManager.setBeatDB(beatDB);
        changesManager.setLoginManager(loginManager);
        changesManager.setRestAPI(restAPI);
        changesManager.setNetworkManager(networkManager);
        changesManager.setOfflineManager(OfflineManager.get());
        changesManager.setAmplitudeEventHelper(amplitudeEventHelper);

        StorageManager.get().setLoginManager(loginManager);

        ReportsManager reportsManager = ReportsManager.get();
        reportsManager.setBeatDB(beatDB);
        reportsManager.setRestAPI(restAPI);
        reportsManager.setRewardsManager(RewardsManager.get());

        ProgressesManager progressesManager = ProgressesManager.get();
        progressesManager.setLoginManager(loginManager);
        // In this method, ProgressesManager is the only manager given the Solver.
        progressesManager.setSolver(solver);
        progressesManager.setBeatDB(beatDB);
        progressesManager.setRestAPI(restAPI);
        progressesManager.setChangesManager(changesManager);
        progressesManager.setNetworkManager(networkManager);

        // hands itself to ProgressesManager and SleepManager
        PlaybackController.get();
    }

    public static Context getAppContext() {
        // Returns the application context, not an activity, so callers can keep it beyond any
        // screen.
        return instance.getApplicationContext();
    }

    public static Solver solver() {
        return solver;
    }

    /**
     * Same as solver().config(), the BeatConfig built in onCreate.
     */
    public static BeatConfig config() {
        return solver.config();
    }

    /** The id that keys the offline files' cipher to this device. */
    public static String getAndroidId() {
        // On Android 8.0 and later this value is scoped per signing key and user, so it changes
        // with either of them.
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName() {
        try {
            return getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package info yields "" rather than an exception.
            return "";
        }
    }

    /** Whether this device can send SMS (password recovery by SMS). */
    public static boolean canSms() {
        // Devices without a telephony radio, such as many tablets, report false.
        return getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Whether Google Play services can be used (Chromecast). With an activity, the user is shown
     * how to resolve a missing or outdated installation.
     */
    public static boolean isPlayServicesAvailable(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(getAppContext());
        // The resolution dialog appears only when an activity is given and the error is one the
        // user can fix, for example an outdated installation.
        if (result != ConnectionResult.SUCCESS && activity != null && availability.isUserResolvableError(result)) {
            availability.getErrorDialog(activity, result, 0).show();
        }
        // Answers from the state at call time: if the user fixes Play services through the dialog,
        // this call has already returned false, so callers must check again later.
        return result == ConnectionResult.SUCCESS;
    }
}
