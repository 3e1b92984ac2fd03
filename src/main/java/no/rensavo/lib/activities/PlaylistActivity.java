/*
 * Hosts a PlaylistFragment for one playlist. The playlist id comes from intent extras, or from the
 * last segment of the data URI path when the intent has an action. While resumed, it listens for
 * local DATA_ARRIVED broadcasts and keeps the playlist from a successful GetPlaylistV2 result,
 * which can be read through getPlaylist. Going back from the task root also starts SyncActivity.
 */
package no.rensavo.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.fragments.PlaylistFragment;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.utils.ValidationUtils;

public class PlaylistActivity extends BaseTracklistActivity {

    /**
     * Filled only on the extras path; the URI path leaves it null.
     */
    public String coverUrl;
    /**
     * Null until a successful GetPlaylistV2 broadcast arrives or setPlaylist is called.
     */
    private PlaylistType playlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no action, the id and cover come from extras; with an action, the id is taken from
        // the data URI.
        if (!ValidationUtils.present(intent.getAction())) {
            trackContainerId = getIntent().getStringExtra("PlaylistId");
            coverUrl = getIntent().getStringExtra("CoverUrl");
        }
        else{
            String id = intent.getData().getPath();
            // Keeps the text after the last slash; for example, the path /playlist/abc123 gives
            // abc123. A path with no slash is kept whole, because lastIndexOf returns -1 and the
            // substring starts at 0.
            id = id.substring(id.lastIndexOf('/') + 1);
            trackContainerId = id;
        }
        // The Edit flag is read from the extras in both cases and handed to the fragment as its
        // argument.
        boolean editMode = getIntent().getBooleanExtra("Edit", false);
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putBoolean("Edit", editMode);
        fragment.setArguments(args);
        addContentFragment(fragment);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The receiver is registered only while resumed and removed in onPause, so results that
        // arrive while paused are missed.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
    }

    @Override
    protected void onPause() {

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                unregisterReceiver(dataReceiver);
        super.onPause();
    }

    public PlaylistType getPlaylist() {

        return this.playlist;
    }

    public void setPlaylist(PlaylistType playlist) {

        this.playlist = playlist;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // After the default back handling, if this activity was the task's root, SyncActivity is
        // started and this activity is finished.
        if (PlaylistActivity.this.isTaskRoot()) {
            Intent intent = new Intent(PlaylistActivity.this, SyncActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String dataType = intent.getStringExtra("DataType");
            if (dataType.equals("GetPlaylistV2")) {
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                // Failed or empty results leave the previously held playlist in place.
                if (result.errorRetrofit == null && result.data != null) {
                    playlist = (PlaylistType) result.data;
                }
            }
        }
    };

    @Override
    int getLayout() {
        return R.layout.activity_playlist;
    }
}
