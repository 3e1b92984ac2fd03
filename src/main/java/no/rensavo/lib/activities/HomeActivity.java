/*
 * Main screen that hosts a HomePagerFragment and sets up app-wide hooks in onCreate. It registers
 * a local receiver for "no.rensavo.DATA_ARRIVED" and, in test builds, the update manager;
 * onDestroy undoes both. Back presses first collapse an expanded compact player, and otherwise
 * must come twice within three seconds to close the screen. It also runs a Storage Access
 * Framework flow to get write access to an SD card root. After the user grants it, the flow
 * creates Android/data/<package>/offline there and calls the listener set through
 * setUpdateListener.
 */
package no.rensavo.lib.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import net.hockeyapp.android.UpdateManager;

import no.rensavo.apps.config.SplashApp;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.EpisodeStatusInformer;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.fragments.HomePagerFragment;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.DimenUtils;

public class HomeActivity extends BaseActivity {

    /**
     * Index handed back to updateListener once SD-card access is granted; set together with the
     * listener.
     */
    private int newIndex;
    private UpdateListener updateListener;
    private String query;
    /**
     * When true, the next back press collapses the compact player instead of counting toward
     * closing the screen.
     */
    boolean isExpanded = false;
    HomePagerFragment homePagerFragment = null;
    /**
     * False only during the three-second window after a first back press.
     */
    private boolean firstBackPress = true;


    private FrameLayout compactPlayer;

    /**
     * Registered in onCreate for local broadcasts with action "no.rensavo.DATA_ARRIVED" and
     * unregistered in onDestroy.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("DataType");
        }
    };

    @Override
    int getLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status informers are refilled each time the screen returns to the foreground, not
        // only on creation.
        TrackStatusInformer.fill();
        EpisodeStatusInformer.fill();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Dependencies are injected before super.onCreate, so they are already in place while the
        // base class sets up.
        SplashApp.INSTANCE.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);

        homePagerFragment = new HomePagerFragment();
        initQuery(getIntent());
        compactPlayer = (FrameLayout) findViewById(R.id.compactPlayer);
        // Registered only for test builds; onDestroy unregisters under the same condition.
        if (BeatApp.solver().config().isTestVersion())
            UpdateManager.register(this, BeatApp.solver().config().getHockeyAppId());

        // Uses the application-context LocalBroadcastManager; onDestroy must unregister on that
        // same instance.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        replaceFragment(homePagerFragment);
    }

    public void goToExplore() {
        // Does nothing if the pager fragment has not been created; page 0 is the explore tab.
        if (homePagerFragment != null)
            homePagerFragment.mPager.setCurrentItem(0);
    }

    public String getQuery() {
        return query;
    }

    private void initQuery(Intent intent) {
        // A missing extra gives an empty string rather than null; the value also seeds
        // previousSearch.
        query = intent.hasExtra("query") ? intent.getStringExtra("query") : "";
        previousSearch = query;
    }

    public void updateSignText() {
    }


    @Override
    protected void onDestroy() {
        LoginManager.get().unregisterLoginListener(this);
        super.onDestroy();
        if (BeatApp.solver().config().isTestVersion())
            UpdateManager.unregister();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }


    @Override
    public void onBackPressed() {

        if (isExpanded) {
            isExpanded = false;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) compactPlayer.getLayoutParams();
            // Restores the 48dp bottom margin, which sets the compact player back to its collapsed
            // position.
            layoutParams.setMargins(0, 0, 0, (int) DimenUtils.dpToPx(48));
            compactPlayer.setLayoutParams(layoutParams);
            return;
        }

        if (firstBackPress) {
            firstBackPress = false;
            Toast.makeText(this, getString(R.string.str_press_again), Toast.LENGTH_LONG).show();
            // Re-arms the flag after 3000 ms. Example: a press at 0 s shows the toast, and a press
            // at 2 s finishes the screen. A press at 4 s shows the toast again instead.
            new Handler().postDelayed(() -> firstBackPress = true, 3000);
        } else {
            finish();
        }
    }

    private void processRegisteredFriendsResponse(Intent intent) {

    }


    @Override
    public boolean mustShowCompactPlayer() {
        return BeatApp.solver().showMiniPlayer();
    }

    public String getPlaylistId() {
        return PlaybackController.get().getCurrentTrackContainerId();
    }

    public void triggerStorageAccessFramework() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_error_sd_card, null);

        // The positive button gets a null listener here and its real handler in the show listener
        // below, because the dialog's buttons exist only once it is shown.
        final AlertDialog alertDialog = new AlertDialog.Builder(this, BeatApp.config().getDialogThemeId())
                .setTitle(R.string.dialogtext_hint)
                .setPositiveButton(R.string.select, null)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setView(view)
                .create();
        alertDialog.setOnShowListener(dialog -> {
            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                // Request code 1 is the value onActivityResult checks to recognise this picker
                // result.
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1);
                alertDialog.dismiss();
            });
        });
        alertDialog.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri treeUri = resultData.getData();
            int takeFlags = resultData.getFlags();
            // Keeps only the read and write grant bits from the result flags, since those are what
            // takePersistableUriPermission accepts.
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            DocumentFile root = DocumentFile.fromTreeUri(this, treeUri);
            // If the chosen tree is not the SD card root, the dialog is shown again, so the user
            // is asked until they pick the root or cancel.
            if (StorageManager.checkIsRootOfSDCard(root)) {
                // Each folder is looked up first and created only if absent, building
                // Android/data/<package name>/offline and reusing any part that already exists.
                DocumentFile androidFolder = root.findFile("Android");
                if (androidFolder == null)
                    androidFolder = root.createDirectory("Android");
                DocumentFile dataFolder = androidFolder.findFile("data");
                if (dataFolder == null)
                    dataFolder = androidFolder.createDirectory("data");

                DocumentFile thisApp = dataFolder.findFile(BeatApp.getAppContext().getPackageName());
                if (thisApp == null)
                    thisApp = dataFolder.createDirectory(BeatApp.getAppContext().getPackageName());

                DocumentFile offLineFolder = thisApp.findFile("offline");
                if (offLineFolder == null) {
                    offLineFolder = thisApp.createDirectory("offline");
                }
                if (updateListener != null) {
                    // The listener gets the index stored by setUpdateListener and an empty string.
                    updateListener.onUpdate(newIndex, "");
                }
            } else {
                triggerStorageAccessFramework();
            }
        }
    }


    /**
     * Stores the callback and index that onActivityResult uses after SD-card access is granted.
     */
    public void setUpdateListener(UpdateListener updateListener, int newIndex) {
        this.updateListener = updateListener;
        this.newIndex = newIndex;
    }
}
