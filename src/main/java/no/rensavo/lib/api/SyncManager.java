package no.rensavo.lib.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.RequestV2FavouriteAlbums;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.events.SyncEvent;
import no.rensavo.lib.utils.Logger;

/**
 * Syncs the signed-in user's library with the server (change feed, pending actions, favourites and
 * playlists, offline tracks) and tells the end through the no.rensavo.SYNC broadcast.
 */
public class SyncManager {

    private static final String TAG = ".sync          ";

    /**
     * SyncEvent type of the finished sync; SyncActivity opens the home screen on it.
     */
    private static final int SYNC_FINISHED = 9;

    /**
     * How long the initial sync waits for the library requests before it finishes anyway.
     */
    private static final long LIBRARY_TIMEOUT_SECONDS = 20;

    /**
     * DATA_ARRIVED types of the library requests; favourite albums carry their content type as a
     * suffix.
     */
    private static final String[] LIBRARY_DATA_TYPES = {
            RequestV2FavouriteAlbums.TYPE, "GetFavouriteArtists", "RequestV2FavouriteTracks", "GetOwnAndFavouritePlaylists"};

    private static SyncManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SyncManager() {
    }

    public static synchronized SyncManager get() {
        if (instance == null)
            instance = new SyncManager();
        return instance;
    }

    /**
     * Sync after sign-in. Blocks until the library has arrived (or the wait times out), so it runs
     * off the UI thread; ends with the finish broadcast. Visitors get only the home screen.
     */
    public void doInitialSync() {
        Logger.i(TAG, "doInitialSync");
        fetchHomescreen();
        if (canSync()) {
            // fetchUpdates pushes the pending actions once the feed is read; the push here covers
            // a feed that cannot be read.
            ChangesManager.get().fetchUpdates();
            ChangesManager.get().pushLocalChanges();
            fetchLibrary(true);
            OfflineManager.get().syncOfflineTracks();
        }
        sendBroadcastFinish();
    }

    /**
     * Refreshes the library and resumes the offline downloads without waiting. The change feed is
     * pulled by the caller.
     */
    public void doSync() {
        Logger.i(TAG, "doSync");
        if (canSync()) {
            fetchLibrary(false);
            OfflineManager.get().syncOfflineTracks();
        }
    }

    public void sendBroadcastFinish() {
        Logger.i(TAG, "sendBroadcastFinish");
        Intent intent = new Intent("no.rensavo.SYNC");
        intent.putExtra("SyncEvent", new SyncEvent(SYNC_FINISHED));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    private boolean canSync() {
        return LoginManager.get().isAuthenticated() && !LoginManager.get().isVisitor();
    }

    /**
     * Requests the home screen from the network for every user, visitors included, so that the
     * Home tab finds it in the database; returns once the result has arrived (or the wait times out).
     */
    private void fetchHomescreen() {
        CountDownLatch latch = new CountDownLatch(1);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("homeScreen".equals(intent.getStringExtra("DataType")))
                    latch.countDown();
            }
        };
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BeatApp.getAppContext());
        broadcastManager.registerReceiver(receiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        mainHandler.post(() -> DataProvider.get().requestHomescreen("network"));
        try {
            if (!latch.await(LIBRARY_TIMEOUT_SECONDS, TimeUnit.SECONDS))
                Logger.i(TAG, "Home screen sync timed out");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Requests from the network the favourites and playlists the My music screens read from the
     * database. With wait, returns once each request has published its result.
     */
    private void fetchLibrary(boolean wait) {
        boolean splash = BeatApp.config().checkFlavor("splash");
        // Only splash asks for favourite audio and video separately.
        int requests = splash ? 5 : 4;
        CountDownLatch latch = new CountDownLatch(requests);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String dataType = intent.getStringExtra("DataType");
                if (dataType == null)
                    return;
                for (String libraryType : LIBRARY_DATA_TYPES) {
                    if (dataType.startsWith(libraryType)) {
                        latch.countDown();
                        return;
                    }
                }
            }
        };
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BeatApp.getAppContext());
        if (wait)
            broadcastManager.registerReceiver(receiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));

        // The requests are started on the UI thread, where the screens start them too.
        mainHandler.post(() -> {
            DataProvider dataProvider = DataProvider.get();
            dataProvider.requestFavouriteAlbums(RequestV2FavouriteAlbums.TYPE_AUDIO, "network");
            if (splash)
                dataProvider.requestFavouriteAlbums(RequestV2FavouriteAlbums.TYPE_VIDEO, "network");
            dataProvider.requestFavouriteArtists("network");
            dataProvider.requestFavouriteTracks("network");
            dataProvider.requestOwnAndFavouritePlaylists("network");
        });

        if (!wait)
            return;
        try {
            if (!latch.await(LIBRARY_TIMEOUT_SECONDS, TimeUnit.SECONDS))
                Logger.i(TAG, "Library sync timed out");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        broadcastManager.unregisterReceiver(receiver);
    }
}
