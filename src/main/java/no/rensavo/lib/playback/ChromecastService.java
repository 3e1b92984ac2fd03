/*
 * Plays the controller's queue on a Cast receiver device instead of on the phone, behind the same
 * BasePlayerService methods the PlaybackController already calls. openDialog lets the user pick a
 * route. Selecting it activates the controller, and launchReceiver connects a GoogleApiClient
 * whose onConnected launches the receiver app, creates the RemoteMediaPlayer and plays the current
 * track. playTrack sends the queue, position, shuffle and repeat to the device as JSON custom
 * data, and device status updates write the device's queue and position back into the controller.
 * Position comes from the device or, without a player, from local clock fields, and duration
 * arrives through a DataProvider broadcast.
 */
package no.rensavo.lib.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;

import java.io.IOException;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.CustomData;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChromecastService extends BasePlayerService {
    private static final String TAG = ChromecastService.class.getSimpleName();
    /**
     * A static Handler, bound to the Looper of the thread that first initializes this class; it
     * only delays delayCheck after a seek.
     */
    private static final Handler remoteSeek = new Handler();
    /**
     * Static, so the client and player are shared by every instance; teardown nulls both, and
     * launchReceiver replaces the client on each route selection.
     */
    private static GoogleApiClient mApiClient;
    private static RemoteMediaPlayer mRemoteMediaPlayer;
    /**
     * False for the 1000 ms after each seekTo, so getCurrentPosition reports the requested
     * seekTime instead of a device position that has not yet caught up; delayCheck sets it back to
     * true.
     */
    private boolean isFinishUpdates = true;
    Runnable delayCheck = () -> isFinishUpdates = true;
    private MediaRouter mMediaRouter;
    private MediaRouter.Callback mMediaRouterCallback;
    private CastDevice mSelectedDevice;
    private boolean mWaitingForReconnect;
    private boolean mApplicationStarted;
    private String mSessionId;
    private MediaMetadata mMediaMetadata;
    private boolean mIsPlaying;
    private static final int REQUEST_CODE = 1;
    private DataProvider dataProvider;
    /**
     * Filled only from the track data broadcast in dataReceiver; it stays 0 until that arrives,
     * and getCurrentPosition clamps its local estimate to this value.
     */
    private int duration;
    private long startTime;
    /**
     * -1 means "not paused"; otherwise the wall-clock time the current pause began.
     */
    private long startPauseTime;
    private long pausedTimeCount;
    private long seekTime;
    /**
     * Id of the track last passed to playTrack; both the data broadcast and the device status are
     * checked against it.
     */
    private String requestedTrackId;

    public ChromecastService(PlaybackController playbackController, DataProvider dataProvider) {
        super(playbackController);
        this.dataProvider = dataProvider;
    }

    /**
     * Any earlier callback is removed first, so only one MyMediaRouterCallback is registered at a
     * time. It is added with the discovery flag while the chooser dialog is shown.
     */
    public void openDialog(Context context) {
        mMediaRouter = MediaRouter.getInstance(context);
        MediaRouteSelector mMediaRouteSelector = routeSelector(context);


        if (mMediaRouterCallback != null) {
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
        mMediaRouterCallback = new MyMediaRouterCallback();
        // Captured locally so the dismiss listener re-registers this exact callback, even if a
        // later openDialog call has replaced mMediaRouterCallback.
        MediaRouter.Callback dialogCallback = mMediaRouterCallback;
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        MediaRouteChooserDialog dialog = new MediaRouteChooserDialog(context, R.style.Theme_AppCompat);
        dialog.setRouteSelector(mMediaRouteSelector);
        dialog.setOnDismissListener(d -> mMediaRouter.addCallback(mMediaRouteSelector, dialogCallback, 0));
        dialog.show();

    }

    /** The Cast devices that run this app's receiver. */
    static MediaRouteSelector routeSelector(Context context) {
        // The same string resource is launched in onConnected, so the routes offered here and the
        // app started on the device agree.
        return new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(context.getResources().getString(R.string.chrome_app_id)))
                .build();
    }

    /**
     * Reacts to route changes made through the chooser dialog.
     */
    private class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteSelected");
            // launchReceiver builds its Cast options from mSelectedDevice, so the device must be
            // set before that call.
            mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
            // Hands playback to this service at the controller's current queue position before the
            // connection even starts.
            playbackController.setActive(true, playbackController.getPositionInOrder(), true);
            launchReceiver();


        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteUnselected: info=" + info);
            // Back to the phone at the current queue position, from where the device played.
            playbackController.setActive(false, playbackController.getPositionInOrder(), true);
            // false: the route is already unselected, so the default route is not selected again
            // here.
            teardown(false);
            mSelectedDevice = null;
            // After this a new openDialog call is needed to register a callback again.
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
    }


    /**
     * Connection is asynchronous. Success continues in ConnectionCallbacks.onConnected and failure
     * in ConnectionFailedListener; any exception while building the client is only logged, and
     * then no connection attempt is made.
     */
    private void launchReceiver() {
        try {
            Cast.Listener mCastListener = new Cast.Listener() {

                @Override
                public void onApplicationStatusChanged() {
                    if (mApiClient != null && mApiClient.isConnected()) {
                        Log.d(TAG, "onApplicationStatusChanged: "
                                + Cast.CastApi.getApplicationStatus(mApiClient));
                    }
                }

                @Override
                public void onVolumeChanged() {
                    if (mApiClient != null && mApiClient.isConnected()) {
                        Log.d(TAG, "onVolumeChanged: " + Cast.CastApi.getVolume(mApiClient));
                    }
                }

                @Override
                public void onApplicationDisconnected(int errorCode) {
                    Log.d(TAG, "application has stopped");
                    // true: the receiver app ended on its own, so the router is also moved back to
                    // the default route.
                    teardown(true);
                }

            };

            ConnectionCallbacks mConnectionCallbacks = new ConnectionCallbacks();
            ConnectionFailedListener mConnectionFailedListener = new ConnectionFailedListener();
            Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mSelectedDevice, mCastListener);
            // Built on the application context rather than the dialog's context; the new client
            // replaces the static mApiClient.
            mApiClient = new GoogleApiClient.Builder(BeatApp.getAppContext())
                    .addApi(Cast.API, apiOptionsBuilder.build())
                    .addConnectionCallbacks(mConnectionCallbacks)
                    .addOnConnectionFailedListener(mConnectionFailedListener)
                    .build();

            mApiClient.connect();
        } catch (Exception e) {
            Log.e(TAG, "Failed launchReceiver", e);
        }
    }

    /**
     * The order matters: the receiver app is stopped and the player's message channel removed
     * before the client disconnects, while the client can still send them. If the app never
     * started, the client is only disconnected. mMediaRouter here is the router obtained in
     * openDialog.
     */
    private void teardown(boolean selectDefaultRoute) {
        Log.d(TAG, "teardown");
        if (mApiClient != null) {
            if (mApplicationStarted) {
                if (mApiClient.isConnected() || mApiClient.isConnecting()) {
                    try {
                        Cast.CastApi.stopApplication(mApiClient, mSessionId);
                        if (mRemoteMediaPlayer != null) {
                            Cast.CastApi.removeMessageReceivedCallbacks(
                                    mApiClient,
                                    mRemoteMediaPlayer.getNamespace());
                            // Also cleared below when the client is dropped, so
                            // initRemoteMediaPlayer() creates a player for the next client.
                            mRemoteMediaPlayer = null;
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Exception while removing channel", e);
                    }
                    mApiClient.disconnect();
                }
                // Cleared even when the client was no longer connected, so a later launch starts
                // from a clean flag.
                mApplicationStarted = false;
            } else if (mApiClient.isConnected() || mApiClient.isConnecting()) {
                mApiClient.disconnect();
            }
            mRemoteMediaPlayer = null;
            mApiClient = null;
        }
        if (selectDefaultRoute) {
            mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
        }
        // These are reset whether or not a client existed.
        mSelectedDevice = null;
        mWaitingForReconnect = false;
        mSessionId = null;
    }

    /**
     * Returns early when a player already exists, so teardown must null mRemoteMediaPlayer for the
     * next client to get its own player.
     */
    private void initRemoteMediaPlayer() {
        if (mRemoteMediaPlayer != null)
            return;
        mRemoteMediaPlayer = new RemoteMediaPlayer();

        mRemoteMediaPlayer
                .setOnStatusUpdatedListener(() -> {

                    Log.e(TAG, "onStatusUpdated");

                    MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                    if (mediaStatus == null)
                        return;
                    // Custom data carries the device's view of the queue; without it, only the
                    // playing flag below is updated.
                    JSONObject customData = mediaStatus.getCustomData();
                    if (customData != null) {
                        TrackQueue trackQueue = new TrackQueue(1);

                        // Rebuilds the controller queue from the device. Entries without an "id"
                        // are skipped, and a JSON error leaves the controller's queue unchanged.
                        if (customData.has("tracks")) {
                            try {
                                JSONArray object = customData.getJSONArray("tracks");
                                for (int i = 0; i < object.length(); i++) {
                                    JSONObject obj = (JSONObject) object.get(i);
                                    if (obj.has("id"))
                                        trackQueue.addToQueue(new TrackInfo(obj.getString("id"), null));
                                }
                                playbackController.setTrackQueue(trackQueue);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (customData.has("position")) {
                            try {
                                int mainPosition = customData.getInt("position");
                                int position = playbackController.getPositionInOrder();

                                // The controller only jumps when the device reports a different
                                // index and that index holds the track requested last. For
                                // example, with the controller at 2, the device at 3, five queued
                                // tracks and entry 3's id equal to requestedTrackId, the position
                                // becomes 3, its track data is requested and the position restarts
                                // at 0.
                                if (mainPosition != position)
                                    if (trackQueue.getTracksIDs().size() > mainPosition) {

                                        TrackInfo trackInfo = trackQueue.getTracksIDs().get(mainPosition);

                                        if (trackInfo.getId().equals(requestedTrackId)) {
                                            playbackController.setPositionInOrder(mainPosition);
                                            dataProvider.requestTrack(playbackController.getCurrentTrackId(), "db", null);
                                            playbackController.seekTo(0);
                                        }

                                    }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Afterwards the controller's position is set to the device's position in
                        // every case where the key is present.
                        if (customData.has("position")) {
                            try {
                                playbackController.setPositionInOrder(customData.getInt("position"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    // Set on every status update, whether or not custom data came with it.
                    mIsPlaying = mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
                });

        mRemoteMediaPlayer
                .setOnMetadataUpdatedListener(() -> Log.e(TAG, "onMetadataUpdated"));

        try {

            // Routes messages on the player's namespace to the player, which is what makes its
            // status listener fire. A failure is logged, but the player is kept.
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                    mRemoteMediaPlayer.getNamespace(),
                    mRemoteMediaPlayer);
        } catch (IOException e) {
            Log.e(TAG, "Exception while creating channel", e);
        }
    }


    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(Bundle bundle) {
            Log.d(TAG, "onConnected");

            // teardown may have dropped the client before this callback arrived.
            if (mApiClient == null) {
                return;
            }

            try {
                // Leaves any earlier app session and asks for the device status before launching
                // the receiver app.
                Cast.CastApi.leaveApplication(mApiClient);
                Cast.CastApi.requestStatus(mApiClient);
            } catch (IOException e) {
                Log.d(TAG, "error requesting status", e);
            }
            try {
                Cast.CastApi.launchApplication(mApiClient, mApiClient.getContext().getResources().getString(R.string.chrome_app_id), null)
                        .setResultCallback(
                                (result) -> {
                                    Status status = result.getStatus();
                                    Log.d(TAG, "ApplicationConnectionResultCallback.onResult:"
                                            + status.getStatusCode());
                                    if (status.isSuccess()) {
                                        ApplicationMetadata applicationMetadata =
                                                result.getApplicationMetadata();
                                        // teardown passes this session id to stopApplication.
                                        mSessionId = result.getSessionId();
                                        String applicationStatus = result.getApplicationStatus();
                                        boolean wasLaunched = result.getWasLaunched();
                                        Log.d(TAG, "application name: "
                                                + applicationMetadata.getName()
                                                + ", status: " + applicationStatus + ", sessionId: "
                                                + mSessionId + ", wasLaunched: " + wasLaunched);
                                        mApplicationStarted = true;
                                        // The player must exist before playTrack, which loads
                                        // media only when mRemoteMediaPlayer is set.
                                        initRemoteMediaPlayer();
                                        playTrack(playbackController.getCurrentTrackInfo());

                                    } else {
                                        Log.d("----Chromecast----", "in status failed");
                                    }
                                });

            } catch (Exception e) {
                Log.e(TAG, "Failed to launch application", e);
            }

        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "onConnectionSuspended");
            // Only teardown clears this flag again.
            mWaitingForReconnect = true;
        }
    }

    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {

            Log.e(TAG, "onConnectionFailed ");

            // false: the router's selected route is left as it is.
            teardown(false);
        }
    }

    /**
     * Must run before track data can set the duration. requestedTrackId starts as "-1", so a
     * broadcast is accepted only once its id equals the id later set by playTrack.
     */
    public void init() {
        duration = 0;
        startPauseTime = -1;
        pausedTimeCount = 0;
        seekTime = 0;
        requestedTrackId = "-1";
        // broadcast receiver to get tracks data
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
    }

    /**
     * Pairs with the registration in init; deactivate calls this.
     */
    public void release() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);

    }

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("DataType");

            // Only track results matter here. Failed, unexecuted or empty requests are ignored,
            // and so is any track other than the one requested last, so a late reply cannot set
            // the duration of a different track.
            if ("GetTrackV2".equals(dataType)) {
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                Track track;
                if (result.errorRetrofit != null || result.webRequestNotExecuted || result.data == null) {
                    return;
                }

                track = (Track) result.data;
                if (!track.id.equals(requestedTrackId))
                    return;

                duration = track.duration;

            }
        }
    };

    @Override
    public void playTrack(TrackInfo trackInfo) {
        // Starts from the beginning of the track.
        playTrack(trackInfo, 0);
    }

    /**
     * Loads the current queue on the cast device and remembers seekTo as the track's start offset.
     */
    @Override
    public void playTrack(TrackInfo trackInfo, long seekTo) {
        try {
            Cast.CastApi.requestStatus(mApiClient);

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mRemoteMediaPlayer != null) {
            // Stops whatever the device is playing before the new load.
            mRemoteMediaPlayer.stop(mApiClient);
        }

        // Restarts the local clock. With seekTo 30000 and 5000 ms of unpaused play, the local
        // estimate is 35000.
        startTime = System.currentTimeMillis();
        pausedTimeCount = 0;
        startPauseTime = -1;

        seekTime = seekTo;
        requestedTrackId = trackInfo.getId();
        // State switches to playing at once, before the device confirms the load.
        changeState(STATE_PLAYING);


        if (mRemoteMediaPlayer != null) {
            // Unmuting comes first, and the load runs in its result callback whatever that result
            // is.
            mRemoteMediaPlayer
                    .setStreamMute(mApiClient, false)
                    .setResultCallback(result -> {
                        try {
                            JSONObject jsonObject = null;
                            try {
                                // Gson turns the controller's position, queue, original queue,
                                // shuffle and repeat into JSON; if parsing fails, jsonObject stays
                                // null and the media loads without custom data.
                                jsonObject = new JSONObject(new Gson().toJson(
                                        new CustomData(playbackController.getPositionInOrder(),
                                                playbackController.getTrackQueue(),
                                                playbackController.getOriginalTrackQueue(),
                                                playbackController.getShuffle(),
                                                playbackController.getRepeat())));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            mMediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
                            mMediaMetadata.putString(MediaMetadata.KEY_TITLE, "Demo Video");
                            MediaInfo mediaInfo = new MediaInfo.Builder("7094937")
                                    .setContentType("audio/x-m4a")
                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                    .setCustomData(jsonObject)
                                    .build();
                            PendingResult<RemoteMediaPlayer.MediaChannelResult> pendingResult;
                            // Loads with autoplay at position 0, so the seekTo offset is kept only
                            // in seekTime for the local estimate.
                            pendingResult = mRemoteMediaPlayer.load(
                                    mApiClient, mediaInfo, true, 0
                            );

                            pendingResult.setResultCallback(
                                    mediaChannelResult -> {
                                        // Cleared on any load result; the next status update sets
                                        // it again from the player state.
                                        mIsPlaying = false;
                                        try {
                                            Cast.CastApi.requestStatus(mApiClient);
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                        if (mediaChannelResult.getStatus().getStatusCode() == 2103)
                                            Log.e(TAG, "2103");
                                        if (mediaChannelResult.getStatus().isSuccess()) {
                                            Log.e(TAG, "Sending message isSuccess");
                                        }

                                    });

                        } catch (Exception e) {
                            Log.e(TAG, "Problem while loading media", e);
                        }
                    });
        }
        // Requested whether or not a player exists; the reply reaches dataReceiver and sets the
        // duration.
        dataProvider.requestTrack(trackInfo.getId(), "db", null);

    }

    /**
     * No-op on this service, like the other empty overrides below.
     */
    @Override
    public void playStream(String url) {

    }


    @Override
    public void pause() {
        try {
            // The device is only told to pause when connected, but the local pause time and state
            // change apply in every case.
            if (mRemoteMediaPlayer != null && mApiClient != null && mApiClient.isConnected()) {
                mRemoteMediaPlayer.pause(mApiClient);
                Cast.CastApi.requestStatus(mApiClient);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        startPauseTime = System.currentTimeMillis();
        changeState(STATE_PAUSED);

    }

    @Override
    public void resume() {
        try {
            if (mRemoteMediaPlayer != null && mApiClient != null && mApiClient.isConnected()) {
                mRemoteMediaPlayer.play(mApiClient);
                Cast.CastApi.requestStatus(mApiClient);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The guard keeps a second resume from adding time. Pausing at 10000 and resuming at 14000
        // adds 4000 to pausedTimeCount.
        if (startPauseTime != -1) {
            pausedTimeCount += (System.currentTimeMillis() - startPauseTime);
            startPauseTime = -1;
        }

        changeState(STATE_PLAYING);

    }

    @Override
    public void stop() {
        try {
            if (mRemoteMediaPlayer != null && mApiClient != null && mApiClient.isConnected()) {
                mRemoteMediaPlayer.stop(mApiClient);

                Cast.CastApi.requestStatus(mApiClient);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        changeState(STATE_STOPPED);
        // With startPauseTime equal to startTime and the state stopped, the local estimate is now
        // - startTime - (now - startTime) = 0.
        startTime = System.currentTimeMillis();
        pausedTimeCount = 0;
        startPauseTime = startTime;
        seekTime = 0;
    }

    @Override
    public void setStartPosition(long start) {

    }

    @Override
    public void playEpisode(String episodeId) {

    }

    @Override
    public void playEpisode(String episodeId, long startAt) {

    }

    @Override
    public void setPlaybackSpeed(float speed) {

    }

    @Override
    public float getPlaybackSpeed() {
        // Speed control is not supported here, so a fixed 0 is returned.
        return 0;
    }

    @Override
    public void setVolume(float volume) {
        try {
            // Sets the receiver's volume through the Cast API rather than through the media
            // player.
            Cast.CastApi.setVolume(mApiClient, volume);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public long getCurrentPosition() {
        // Example of the local estimate: startTime 0, now 20000, 3000 ms of earlier pauses and
        // seekTime 5000 while playing gives 22000. If paused since 18000, a further 2000 is
        // subtracted. The result is capped at duration, so it reads 0 until the track data has
        // arrived.
        if (isFinishUpdates) {
            if (mRemoteMediaPlayer != null)
                return mRemoteMediaPlayer.getApproximateStreamPosition();
            else {
                // without a remote player, estimate the position from the local clock
                long currentPosition = System.currentTimeMillis() - startTime - pausedTimeCount + seekTime - ((getState() == STATE_STOPPED || (getState() == STATE_PAUSED && startPauseTime != -1)) ? (System.currentTimeMillis() - startPauseTime) : 0);
                return currentPosition > duration ? duration : (int) currentPosition;
            }
        } else
            return seekTime;

    }

    @Override
    public long getDuration() {

        return duration;
    }

    @Override
    public boolean isPlaying() {
        // Based on this service's state, not on mIsPlaying from the device.
        return getState() == STATE_PLAYING;
    }

    @Override
    public boolean isPausing() {
        return getState() == STATE_PAUSED;
    }

    @Override
    public boolean isFetching() {
        // Fixed answers: never fetching, and no buffer level reported.
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public void seekTo(long pos) {
        // Stored first, so during the 1000 ms window getCurrentPosition returns exactly the
        // requested position.
        seekTime = pos;
        isFinishUpdates = false;
        // Each seek restarts the 1000 ms window.
        remoteSeek.removeCallbacks(delayCheck);
        remoteSeek.postDelayed(delayCheck, 1000);
        try {
            // The remote seek is sent only when connected. Any exception is printed, and the local
            // seekTime still holds.
            if (mRemoteMediaPlayer != null && mApiClient != null && mApiClient.isConnected()) {
                mRemoteMediaPlayer.seek(mApiClient, pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void replay() {
        // Uses the same seek path, so it also opens the 1000 ms window.
        seekTo(0);
    }

    @Override
    public void deactivate() {
        changeState(STATE_UNINITIALIZED);
        duration = 0;
        startPauseTime = -1;
        pausedTimeCount = 0;

        if (mApiClient != null) {
            Cast.CastApi.stopApplication(mApiClient);
        }

        release();
    }

    @Override
    public void playFromFile(LocalMedia mediaFile) {

    }

    @Override
    public void playFromRawWithAnotherPlayer(int res) {

    }

    @Override
    public void playUrlTest(String url) {

    }

}
