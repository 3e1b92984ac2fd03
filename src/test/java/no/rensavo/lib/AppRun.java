package no.rensavo.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import no.rensavo.lib.api.SyncManager;
import no.rensavo.lib.playback.BasePlayerService;
import no.rensavo.lib.playback.PlaybackController;
import stubs.backend.BackendStandIn;

/**
 * Runs the app in Robolectric as Android starts it, against the backend stand-in: starts the
 * stand-in and points the app at it, idles the main looper while the app works, follows the
 * activities it starts and saves screenshots. Tests call startBackend() from @BeforeClass and
 * reset() from @After.
 */
public final class AppRun {

    public static BackendStandIn backend;

    private static ActivityController<?> current;

    private static final String[] SINGLETONS = {
            "api.LoginManager", "api.NetworkManager", "api.ChangesManager", "api.SyncManager", "api.OfflineManager",
            "api.DownloadProgressManager", "api.retrofit.RestAPI", "data.BeatDB", "data.DataProvider",
            "data.StorageManager", "data.StreamingQualityManager", "playback.PlaybackController",
            "playback.ReportsManager", "playback.ProgressesManager", "playback.RewardsManager",
            "playback.SleepManager", "playback.VibePlaybackHelper", "utils.RecyclerViewPoolManager",
            "playback.notification.NotificationRequestHelperManager"};

    /** Singletons made when their class loads: made anew, as a new process would. */
    private static final String[] EAGER_SINGLETONS = {"utils.AmplitudeEventHelper", "manager.ArtistSearcher",
            "manager.ReleaseSearcher", "manager.UserSearcher", "manager.TrackSearcher", "manager.PlaylistSearcher",
            "manager.BatchSearcher", "manager.BatchArtistTopSearcher"};

    private AppRun() {
    }

    public static BackendStandIn startBackend() throws Exception {
        backend = BackendStandIn.start();
        System.setProperty("splash.api.url", backend.baseUrl());
        return backend;
    }

    public static void stopBackend() {
        backend.stop();
    }

    /** Drops the app's singletons, so that the next test's Application builds them anew. */
    public static void reset() throws Exception {
        // a sync still waiting for its answers ends, as its process would; else it finishes into
        // the next test's app
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals(SyncManager.class.getName())) {
                    t.interrupt();
                    t.join(10000);
                    break;
                }
            }
        }
        // requests of this test end with it: their answers must not reach the next test's app
        long end = System.currentTimeMillis() + 10000;
        while (inCall() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the player of this test stops, as its process would
        Field controller = PlaybackController.class.getDeclaredField("instance");
        controller.setAccessible(true);
        if (controller.get(null) != null) {
            Field active = PlaybackController.class.getDeclaredField("activeService");
            active.setAccessible(true);
            BasePlayerService player = (BasePlayerService) active.get(controller.get(null));
            if (player != null) {
                player.deactivate();
            }
        }
        // and so do the Cast client and player that ChromecastService keeps in statics
        for (String name : new String[]{"mApiClient", "mRemoteMediaPlayer"}) {
            Field f = Class.forName("no.rensavo.lib.playback.ChromecastService").getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        for (String name : SINGLETONS) {
            setSingleton(name, false);
        }
        for (String name : EAGER_SINGLETONS) {
            setSingleton(name, true);
        }
        // activities of this test stay registered on it: the next test's app gets its own
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // so is the media router that the player's cast button starts
        Field router = androidx.mediarouter.media.MediaRouter.class.getDeclaredField("sGlobal");
        router.setAccessible(true);
        router.set(null, null);
        current = null;
    }

    private static boolean inCall() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals("okhttp3.RealCall$AsyncCall")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void setSingleton(String name, boolean renew) throws Exception {
        Class<?> c = Class.forName("no.rensavo.lib." + name);
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == c && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                if (name.equals("api.OfflineManager")) {
                    stopDownloads(f.get(null));
                }
                Object value = null;
                if (renew) {
                    Constructor<?> constructor = c.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    value = constructor.newInstance();
                }
                f.set(null, value);
            }
        }
    }

    /** Downloads end with the process: they must not go on into the next test's app. */
    private static void stopDownloads(Object singleton) throws Exception {
        for (Field f : singleton == null ? new Field[0] : singleton.getClass().getDeclaredFields()) {
            if (ExecutorService.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                ExecutorService executor = (ExecutorService) f.get(singleton);
                executor.shutdownNow();
                executor.awaitTermination(10, TimeUnit.SECONDS);
            }
        }
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent nextActivity() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Brings up an activity, pausing and stopping the one shown before, as Android does. */
    public static <A extends Activity> A open(Class<A> activityClass, Intent intent) {
        if (current != null) {
            current.pause().stop();
        }
        ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent).setup();
        current = controller;
        return controller.get();
    }

    /** Ends the activity shown once it has finished (e.g. by its back button): Android destroys it. */
    public static void finished() {
        current.pause().stop().destroy();
        current = null;
    }

    /** Waits for the app to start the given activity and brings it up. */
    public static <A extends Activity> A follow(Class<A> activityClass) {
        Intent next = nextActivity();
        if (!activityClass.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + activityClass.getName());
        }
        return open(activityClass, next);
    }

    /** Signs in through LoginManager, as LoginActivity does, and waits for the user token. */
    public static void signIn(String msisdn, String password) {
        no.rensavo.lib.api.LoginManager.get().loginV2Pass(msisdn, password);
        waitFor(() -> no.rensavo.lib.api.LoginManager.get().isAuthenticated()
                && !no.rensavo.lib.api.LoginManager.get().isVisitor());
    }

    /** Starts the launcher activity and follows its routing through sync to the home screen. */
    public static no.rensavo.lib.activities.HomeActivity launchToHome() {
        open(no.rensavo.lib.activities.SplashActivity.class, null);
        follow(no.rensavo.lib.activities.SyncActivity.class);
        return follow(no.rensavo.lib.activities.HomeActivity.class);
    }

    /** Saves the activity's window as target/screenshots/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
