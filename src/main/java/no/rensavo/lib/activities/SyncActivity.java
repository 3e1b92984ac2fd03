/*
 * onResume calls initSync(). For authenticated users this happens only after the subscription list
 * request calls back. isSyncing stops a second worker thread from starting while a sync is
 * pending, and only a type 9 SyncEvent clears it. The worker either broadcasts finish right away,
 * when the last checkin is recent, or runs the full initial sync and records the checkin. It then
 * connects progress tracking and, for authenticated users, loads the reward balance. Any SYNC
 * broadcast opens HomeActivity with a fade and passes fromCoup along.
 */
package no.rensavo.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityOptionsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import java.util.Date;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.SyncManager;
import no.rensavo.lib.data.EpisodeStatusInformer;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.events.SyncEvent;
import no.rensavo.lib.playback.ProgressesManager;
import no.rensavo.lib.playback.RewardsManager;
import no.rensavo.lib.utils.Logger;

/**
 * Starts the initial sync, then opens HomeActivity when a "no.rensavo.SYNC" broadcast arrives.
 */
public class SyncActivity extends BaseActivity {

    /**
     * Set by initSync() and cleared only by a type 9 event, so while it stays true, later resumes
     * start no new thread.
     */
    private boolean isSyncing;
    /**
     * Copied from the launch intent and passed on to HomeActivity.
     */
    private boolean fromCoup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(SyncActivity.class.getSimpleName(), "onCreate");
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
            window.setStatusBarColor(0xfff2eded);
        }

        if (getIntent() != null)
            fromCoup = getIntent().getBooleanExtra("fromCoup", false);
        // The receiver is registered before sync starts and kept until destroy, so the finish
        // broadcast from the worker thread reaches syncReceiver even while the screen is paused.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(syncReceiver, new IntentFilter("no.rensavo.SYNC"));
    }


    private void initSync() {
        Logger.i(SyncActivity.class.getSimpleName(), "initSync");
        if (!isSyncing) {
            isSyncing = true;
            Logger.i(SyncActivity.class.getSimpleName(), "initSync: started thread");
            new Thread(() -> {
                // The track and episode status informers are filled on every run, including runs
                // that then skip the sync.
                TrackStatusInformer.fill();
                EpisodeStatusInformer.fill();
                // check last checkin time, no more than once in 20 minutes
                if (LoginManager.get().getLastCheckin().getTime() != -1
                        && new Date().getTime() - LoginManager.get().getLastCheckin().getTime() <= 20*60*1000) {
                    // Reached when a checkin is recorded and is at most 1,200,000 ms old, e.g. 10
                    // minutes gives 600,000 ms. The sync is skipped, but the finish broadcast
                    // still lets syncReceiver open HomeActivity.
                    Logger.i(SyncActivity.class.getSimpleName(), "force finish");
                    SyncManager.get().sendBroadcastFinish();
                } else {
                    // Runs when the checkin time is -1 or older than the window, e.g. 25 minutes
                    // gives 1,500,000 ms.
                    SyncManager.get().doInitialSync();
                    // The checkin is stored after doInitialSync() returns, so the 20-minute window
                    // counts from that point.
                    LoginManager.get().setLastCheckin(new Date());
                }
                // connect to progresses manager
                ProgressesManager.get().connectProgress();
                // The reward balance loads only for authenticated users, and the visitor flag is
                // passed along.
                if (LoginManager.get().isAuthenticated()) {
                    // load reward balance
                    RewardsManager.get().loadRewardBalance(LoginManager.get().isVisitor());
                }
            }).start();
        }
    }

    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("no.rensavo.SYNC")) {
                SyncEvent se = intent.getParcelableExtra("SyncEvent");
                Logger.d(SyncManager.class.getSimpleName(), "syncReceiver: "+se.getType());
                // Only type 9 clears the guard; events of any type still open HomeActivity below.
                if (se.getType() == 9) {
                    isSyncing = false;
                }
                Intent homeIntent = new Intent(SyncActivity.this, HomeActivity.class);
                if (fromCoup)
                    homeIntent.putExtra("fromCoup", true);
                Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(
                        SyncActivity.this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                startActivity(homeIntent, bundle);
                Logger.d(SyncManager.class.getSimpleName(), "syncReceiver: "+se.getType() + " , ");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        if (LoginManager.get().isAuthenticated()) {
            Logger.d(SyncActivity.class.getSimpleName(), "checkForSubscriptionBeforePlay = true, isAuthenticated");
            // The result and message of the subscription request are ignored; the callback only
            // delays the start of the sync.
            LoginManager.get().requestForListOfSubscriptions((result, msg) -> initSync());
        } else {
            Logger.d(SyncActivity.class.getSimpleName(), "checkForSubscriptionBeforePlay = false || !isAuthenticated");
            initSync();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, so the receiver lives as long as the activity.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(syncReceiver);
        super.onDestroy();
    }


    @Override
    int getLayout() {
        return R.layout.activity_sync;
    }


}
