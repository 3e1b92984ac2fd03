/*
 * Plays tracks on a remote Cast receiver through the Cast framework's RemoteMediaClient and keeps
 * its own play, pause and stop state through changeState. playTrack records the request, posts a
 * load to the main looper that packs the controller's queue, order, shuffle and repeat into custom
 * data, and asks the data provider for the track. The track's duration arrives later as a local
 * broadcast, which dataReceiver accepts only when it matches requestedTrackId. init must run
 * first, because it registers that receiver; release and deactivate unregister it. The position
 * comes from the remote client, except while a seek is settling, when the locally stored seekTime
 * is returned.
 */
package no.rensavo.lib.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.Gson;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.CustomData;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;

import org.json.JSONException;
import org.json.JSONObject;

class ChromecastV3Service extends BasePlayerService {


    private static final int REQUEST_CODE = 1;

    private static final String TAG = ChromecastV3Service.class.getSimpleName();

    /**
     * Null until a current cast session is found on the main looper in init or playTrack; pause,
     * resume, stop and seekTo skip the remote call while it is null.
     */
    private RemoteMediaClient remoteMediaClient;

    // the duration of the track currently playing
    private int duration;
    // when the player started
    private long startTime;
    // when the last player pause was started (-1 if not currently paused)
    private long startPauseTime;
    // how much time has been spent on pause (up to now) in this play
    private long pausedTimeCount;
    // where to seek before starting
    private long seekTime;
    // the id of the last requested track
    private String requestedTrackId;

    /**
     * Bound to the main looper, so delayCheck and isFinishUpdates are touched on the main thread.
     */
    final Handler remoteSeek = new Handler(Looper.getMainLooper());
    // false while a seek is settling, so the remote position is not read back too early
    private boolean isFinishUpdates = true;
    Runnable delayCheck = () ->{
        isFinishUpdates = true;
    };

    // the injected data provider
    private DataProvider dataProvider;

    public ChromecastV3Service(PlaybackController playbackController, DataProvider dataProvider) {
        super(playbackController);
        this.dataProvider = dataProvider;
    }

    /**
     * Resets the counters and sets requestedTrackId to "-1", so a track broadcast that arrives
     * before any playTrack is dropped unless its id is "-1".
     */
    public void init() {
        duration = 0;
        startPauseTime = -1;
        pausedTimeCount = 0;
        seekTime = 0;
        requestedTrackId = "-1";
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        // The cast lookup is skipped when the app id resource reads "null".
        if (!BeatApp.getAppContext().getResources().getString(R.string.chrome_app_id).equals("null")){
            // Posted to the main looper because the Cast framework expects to be used from the
            // main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (BeatApp.isPlayServicesAvailable(null) && CastContext.getSharedInstance(BeatApp.getAppContext()).getSessionManager().getCurrentCastSession()!=null){
                    remoteMediaClient = CastContext.getSharedInstance(BeatApp.getAppContext()).getSessionManager()
                            .getCurrentCastSession().getRemoteMediaClient();
                }
            });
        }
    }

    public void release() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    @Override
    public void playTrack(TrackInfo track) {
        playTrack(track, 0);
    }

    @Override
    public void playTrack(TrackInfo track, long position) {
        startTime = System.currentTimeMillis();
        pausedTimeCount = 0;
        startPauseTime = -1;
        seekTime = position;
        requestedTrackId = track.getId();
        // The state becomes playing at once, before the posted load runs and even if no cast
        // session turns out to exist.
        changeState(STATE_PLAYING);
        if (BeatApp.isPlayServicesAvailable(null)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                CastSession castSession = CastContext.getSharedInstance(BeatApp.getAppContext()).getSessionManager()
                        .getCurrentCastSession();
                // With no session the remote load is skipped, but the state stays playing and the
                // track is still requested below.
                if (castSession == null) {
                    return;
                }
                remoteMediaClient = castSession.getRemoteMediaClient();

                JSONObject obj = null;
                // If the conversion throws, obj stays null and the media is loaded with no custom
                // data.
                try {
                    obj = new JSONObject(new Gson().toJson(new CustomData(playbackController.getPositionInOrder(), playbackController.getTrackQueue(), playbackController.getOriginalTrackQueue(), playbackController.getShuffle(), playbackController.getRepeat())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MediaInfo mediaInfo = new MediaInfo.Builder("7094937")
                        .setContentType("audio/x-m4a")
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setCustomData(obj)
                        .build();

                // The load takes milliseconds, so position is scaled by 1000; a position of 30
                // starts the receiver at 30000.
                remoteMediaClient.load(mediaInfo,true,position * 1000);
            });

        }
        // Runs whether or not play services are available; the reply reaches dataReceiver, which
        // fills in duration.
        dataProvider.requestTrack(track.getId(), "db", null);
    }

    @Override
    public void playStream(String track) {

    }

    @Override
    public void setStartPosition(long position) {
    }

    @Override
    public void playFromFile(LocalMedia track) {
    }

    @Override
    public void playUrlTest(String url) {
    }

    @Override
    public void playFromRawWithAnotherPlayer(int resource) {
    }

    @Override
    public void playEpisode(String url) {
    }

    @Override
    public void playEpisode(String podcastId, long startTime) {
    }

    @Override
    public void pause() {
        if (remoteMediaClient != null){
            remoteMediaClient.pause();
        }

        // The pause start is recorded even when there is no remote client.
        startPauseTime = System.currentTimeMillis();
        changeState(STATE_PAUSED);
    }

    @Override
    public void resume() {
        if (remoteMediaClient != null){
            remoteMediaClient.play();
        }
        // Only a resume that follows a pause adds time; paused at 10000 and resumed at 13000 adds
        // 3000 to pausedTimeCount.
        if (startPauseTime != -1) {
            pausedTimeCount += (System.currentTimeMillis() - startPauseTime);
            startPauseTime = -1;
        }
        changeState(STATE_PLAYING);
    }

    @Override
    public void stop() {
        if (remoteMediaClient != null){
            remoteMediaClient.stop();
        }
        changeState(STATE_STOPPED);
        startTime = System.currentTimeMillis();
        pausedTimeCount = 0;
        // Setting the pause start to the stop time means a later resume counts the time since the
        // stop as paused time.
        startPauseTime = startTime;
        seekTime = 0;
    }

    @Override
    public long getCurrentPosition() {
        // Without play services, a session or a client, the last stored seekTime is returned.
        if (BeatApp.isPlayServicesAvailable(null) &&
                CastContext.getSharedInstance(BeatApp.getAppContext()).getSessionManager().getCurrentCastSession()!=null
        ){
            if (remoteMediaClient != null){
                // While a seek is settling, seekTime keeps the requested value and the remote
                // position is not read.
                if (isFinishUpdates){
                    seekTime = remoteMediaClient.getApproximateStreamPosition();
                }
                return seekTime;
            }else{
                return seekTime;
            }

        }else{
            return seekTime;
        }
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return getState() == STATE_PLAYING;
    }

    @Override
    public boolean isPausing() {
        return getState() == STATE_PAUSED;
    }

    @Override
    public boolean isFetching() {
        return false;
    }

    @Override
    public void seekTo(long position) {
        this.seekTime = position;
        isFinishUpdates = false;
        // For one second after a seek, getCurrentPosition returns the requested position instead
        // of the remote one. Each seek restarts that window.
        remoteSeek.removeCallbacks(delayCheck);
        remoteSeek.postDelayed(delayCheck, 1000);
        if (remoteMediaClient != null){
            remoteMediaClient.seek(position);
        }

    }

    @Override
    public void replay() {
        seekTo(0);
    }

    @Override
    public void setVolume(float gain) {

    }

    /**
     * Unregisters the receiver, so init has to run again before durations are received.
     */
    @Override
    public void deactivate() {
        changeState(STATE_UNINITIALIZED);
        duration = 0;
        startPauseTime = -1;
        pausedTimeCount = 0;
        release();
    }

    @Override
    public float getPlaybackSpeed() {
        return 0;
    }

    @Override
    public void setPlaybackSpeed(float value) {

    }

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other data types on the same broadcast action are ignored.
            if ("GetTrackV2".equals(intent.getStringExtra("DataType"))) {
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                // Only a result with no error, an executed request and non-null data is used.
                if (result.errorRetrofit == null && !result.webRequestNotExecuted && result.data != null) {
                    Track track = (Track) result.data;

                    // Drops stale replies: if track A and then track B are requested, A's late
                    // reply carries id A, which no longer matches, and the duration is left alone.
                    if (!track.id.equals(requestedTrackId)) {
                        return;
                    }
                    ChromecastV3Service.this.duration = track.duration;
                }
            }
        }
    };
}
