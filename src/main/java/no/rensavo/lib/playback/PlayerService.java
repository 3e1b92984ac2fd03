/*
 * Plays catalogue tracks, podcast episodes, local files and bundled raw sounds on an ExoPlayer,
 * and mirrors playback to the lock screen, the notification, media buttons and the report and
 * progress managers. A play call stops the current item, stores the new one and posts a debounced
 * runnable. That runnable either plays a downloaded copy or fetches a stream URL on a worker
 * thread, then hands back to the main thread, where preparePlayer builds the media source.
 * ExoPlayer callbacks then become base class states, start reports and progress, take the Wi-Fi
 * lock and refresh the notification, and error callbacks may restart the item from its last
 * position. Audio focus, phone calls and notification broadcasts all go through pause and resume.
 * init must run before stop or any play call, because they use the audio manager and focus
 * listener it creates; deactivate undoes init.
 */
package no.rensavo.lib.playback;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.io.EOFException;
import java.io.File;
import java.net.SocketTimeoutException;
import java.util.Date;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatConfig;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.retrofit.UserAgentInterceptor;
import no.rensavo.lib.api.v2.RequestV2Stream;
import no.rensavo.lib.api.v2.RequestV2StreamPodcast;
import no.rensavo.lib.api.v2.RequestV2StreamPreview;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.EpisodeStatusInformer;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.Stream;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.playback.notification.NotificationRequestHelperManager;
import no.rensavo.lib.playback.notification.PlaybackNotificationService;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ToastHelper;
import no.rensavo.lib.utils.ValidationUtils;

public class PlayerService extends BasePlayerService implements Player.EventListener {
    private final static String TAG = "PlayerService";
//  WifiLock is used to prevent WiFi radio from going to sleep, interrupting our streaming.
    private static final String WIFI_LOCK_TAG = "beat_wifi_lock";

    /**
     * Unregistered from the application context and cleared in deactivate when it is set.
     */
    private BeatRemoteControlReceiver headsetReceiver;
    /**
     * Set in init and used for focus requests, abandoning focus and, below API 21, media button
     * registration.
     */
    private AudioManager audioManager;
    /**
     * The shared player: null until get() builds it, and null again after releasePlayer or
     * playFromFile's release.
     */
    private SimpleExoPlayer player;
    /**
     * playTrack clears this id and playEpisode clears curTrackInfo, so a new request of one kind
     * replaces the other kind.
     */
    private String curEpisodeId;
    private TrackInfo curTrackInfo;

    /**
     * The last source handed to the player, kept so resume and the idle-state retry can prepare it
     * again without asking the server for a new URL.
     */
    private MediaSource mediaSource;

    /**
     * Set by onPlayerError; the next resume re-prepares mediaSource from the current position
     * before playing.
     */
    private boolean playerNeedsPrepare = false;
    /**
     * Set only when a ringing or active call paused playback, so the idle call state resumes only
     * what a call interrupted.
     */
    private boolean resumePlaybackAfterPhoneCall = false;
    /**
     * Start offset in seconds; lastPosition holds the same point in milliseconds.
     */
    private long startFromTime = 0;

    private PhoneStateListener phoneStateListener;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private BroadcastReceiver notificationReceiver;
    private WifiManager.WifiLock wifiLock;

    /**
     * Becomes true once the start offset has been applied for the current load, so a later ready
     * event does not seek back to it.
     */
    private boolean wasSeek = false;
    /**
     * Kept across player rebuilds: get() applies this speed to each new player.
     */
    private float playbackSpeed = 1.0f;
    /**
     * Second handle on the same audio service, used for the RemoteControlClient below API 21.
     */
    private AudioManager mAudioManager;
    /**
     * Set on a transient focus loss while playing or fetching; the next focus gain resumes and
     * clears it.
     */
    private boolean wasPlayingOnFocusLoss = false;

    private RemoteControlClient mRemoteControlClient;
    private MediaSessionCompat mMediaSession;

    /**
     * While true, the end of playback does not switch to the next item; it is set on streaming
     * errors and cleared on ready and on end.
     */
    private boolean disSwitchAuto = false;

    /**
     * Main-looper handler that debounces the track and episode runnables.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private DataProvider dataProvider;
    private BeatConfig config;
    private NetworkManager networkManager;
    private LoginManager loginManager;
    private BeatDB beatDB;
    private ReportsManager reportsManager;
    private ProgressesManager progressesManager;
    private StorageManager storageManager;
    private FBEventManager fbEventManager;
    private NotificationRequestHelperManager notificationRequestHelperManager;

    /**
     * The difference to the time of the ready event is logged, in seconds for tracks and in
     * milliseconds for episodes and URL tests.
     */
    Date bufferingStart = new Date(); // to make buffering stats

    /**
     * Only the controller and the data provider are passed in; every other collaborator is looked
     * up once from its singleton here.
     */
    public PlayerService(PlaybackController playbackController, DataProvider dataProvider) {
        super(playbackController);
        this.dataProvider = dataProvider;
        this.config = BeatApp.config();
        this.networkManager = NetworkManager.get();
        this.loginManager = LoginManager.get();
        this.beatDB = BeatDB.get();
        this.reportsManager = ReportsManager.get();
        this.progressesManager = ProgressesManager.get();
        this.storageManager = StorageManager.get();
        this.fbEventManager = FBEventManager.get();
        this.notificationRequestHelperManager = NotificationRequestHelperManager.get();
    }

    /**
     * Guards init so repeated calls do nothing until deactivate sets it back to false.
     */
    private boolean isInitialized = false;

    public void init() {
        if (!isInitialized) {
            Logger.i(".playback      ", "init PlayerService");
            isInitialized = true;
            // Set synchronously, before the posted block, so stop() can abandon focus even when it
            // runs before that block.
            audioManager = (AudioManager) BeatApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            IntentFilter dataFilter = new IntentFilter();
            dataFilter.addAction("no.rensavo.DATA_ARRIVED");
            // Registered at once rather than in the posted block, so data responses that arrive
            // before the block runs still reach dataReceiver.
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, dataFilter);
            // The remaining setup is posted to the main looper, so it runs on the main thread and
            // only after init returns, even when init is called from another thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                createAudioFocusListener();
                createPhoneListener();
                createNotificationReceiver();
                TelephonyManager tm = (TelephonyManager) BeatApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // Call state changes feed the phone listener, which pauses on a ringing or
                    // active call and resumes when the call ends.
                    tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
                registerMediaButtonsReceiver();

                WifiManager wm = (WifiManager) BeatApp.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Created but not acquired; ready and resume acquire it, and pause and deactivate
                // release it.
                wifiLock = wm.createWifiLock(WIFI_LOCK_TAG);

                if (mAudioManager == null) {
                    mAudioManager = (AudioManager) BeatApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                }
                // Below API 21 lock-screen controls use RemoteControlClient; from 21 on they use a
                // MediaSessionCompat.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (mRemoteControlClient == null) {
                        Logger.i("PlayerService Lockscreen controls init() API " + Build.VERSION.SDK_INT + " lower then 21");
                        Logger.i("PlayerService Lockscreen controls init() Using RemoteControlClient API.");
                        mRemoteControlClient = new RemoteControlClient(PendingIntent.getBroadcast(BeatApp.getAppContext(), 0,
                                new Intent(Intent.ACTION_MEDIA_BUTTON), 0));
                        mAudioManager.registerRemoteControlClient(mRemoteControlClient);
                    }
                } else {
                    initMediaSession();
                }
            });

        }
    }

    /**
     * Makes the lock screen's media session unless one is kept; a program releases it, so the
     * next item makes a new one.
     */
    private void initMediaSession() {
        // A session that a program released was set to null, so the next call builds a fresh one.
        if (mMediaSession == null) {
            Logger.i("PlayerService Lockscreen controls init() API " + Build.VERSION.SDK_INT + " greater or equals 21");
            Logger.i("PlayerService Lockscreen controls init() Using MediaSession API.");
            mMediaSession = new MediaSessionCompat(BeatApp.getAppContext(),
                    "PlayerServiceMediaSession");

            // With both flags set, the session receives media buttons and transport controls,
            // which updateMediaSession routes to its callback.
            mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            // The session is made active at once, before any metadata or playback state has been
            // set on it.
            mMediaSession.setActive(true);
        }
    }

    @Override
    public void playTrack(TrackInfo trackResp) {
        // Starting at zero makes playTrack reset both startFromTime and lastPosition.
        playTrack(trackResp, 0);
    }

    @Override
    public void setStartPosition(long startPosition) {
        // A zero or negative offset is ignored, keeping the current offset. Example: 90 seconds
        // gives lastPosition 90000 ms, which is then passed to seekTo.
        if (startPosition > 0) {
            startFromTime = startPosition;
            lastPosition = startPosition * 1000;
            seekTo(lastPosition);
        }
    }

    @Override
    public void playTrack(TrackInfo trackResp, long startPosition) {
        // Offsets arrive in seconds. Example: 45 becomes startFromTime 45 and lastPosition 45000;
        // any value of 0 or below resets both to 0.
        if (startPosition > 0) {
            startFromTime = startPosition;
            lastPosition = startPosition * 1000;
        }else{
            startFromTime = 0;
            lastPosition = 0;
        }

        // Reset here so the buffering time logged at ready covers stopping, fetching the URL and
        // preparing.
        bufferingStart = new Date(); // to make buffering stats

        Logger.d(".playback      ", "stoped to start to play a new track");
        // Stopping comes before the null check, so even a null request ends the current playback.
        stop();
        // check prerequisites
        if (trackResp == null) {
            Logger.i(".playback      ", "trackInfo is null");
            return;
        }

        Logger.i(".playback      ", "Start playing track");
        // Clearing the episode id makes the ready handler and requestNotify treat the new item as
        // a track.
        curEpisodeId = null;
        curTrackInfo = trackResp;

        playHandlerTrack();

    }

    private void playHandlerTrack() {
        // Removing the pending runnable first means that several requests within 30 ms end in a
        // single load, of the last track set.
        mHandler.removeCallbacks(myRunnableTrack);
        mHandler.postDelayed(myRunnableTrack, 30);

    }

    @Override
    public void playEpisode(String episodeId) {
        bufferingStart = new Date(); // to make buffering stats

        Logger.i(".playback      ", "Start playing episode");
        Logger.d(".playback      ", "stoped to switch to next episode");
        // Stops the current item and releases the player before the new episode is stored.
        stop();
        curTrackInfo = null;
        curEpisodeId = episodeId;

        // Loading runs through the same 30 ms debounce as tracks.
        playHandlerEpisode();
    }

    @Override
    public void playEpisode(String episodeId, long startFromTime) {
        playEpisode(episodeId);
        // playEpisode only posts its runnable, so when called on the main thread this offset is
        // set before the runnable reads it. A negative offset becomes 0.
        this.startFromTime = startFromTime > 0 ? startFromTime : 0;
        lastPosition = this.startFromTime * 1000;
    }

    private void playHandlerEpisode() {
        mHandler.removeCallbacks(myRunnableEpisode);
        mHandler.postDelayed(myRunnableEpisode, 30);
    }

    @Override
    public void playStream(String trackStream) {
        // Prepare the player with the source.
        Uri uri = Uri.parse(trackStream);
        // Reuses an existing player; unlike preparePlayer, no stop, no audio focus request and no
        // Wi-Fi lock come with this path.
        SimpleExoPlayer player = get();

        String userAgent = UserAgentInterceptor.getUserAgent();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(BeatApp.getAppContext(), userAgent);
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(new DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(uri));

        // The source is stored in mediaSource, so resume can prepare it again after an error.
        player.prepare(mediaSource);

        player.setPlayWhenReady(true);
    }
    

    @Override
    public void setPlaybackSpeed(float speed) {
        // Stored even when no player exists; get() applies it to the next player.
        playbackSpeed = speed;
        if(player != null){
            // The second argument keeps the pitch at 1 while the speed changes.
            player.setPlaybackParameters(new PlaybackParameters(speed, 1f));
        }
    }

    @Override
    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    @Override
    public void pause() {
        // Without a player there is nothing to pause, so reports, progress and state stay as they
        // are.
        if( player == null)
            return;
        reportsManager.pauseReport();
        progressesManager.pauseProgress();
        // The player and its source stay in place, so resume continues from the same position.
        player.setPlayWhenReady(false);

        // The lock is released so the Wi-Fi radio can sleep while nothing streams.
        releaseWifiLock();

        changeState(STATE_PAUSED);
        Logger.i(".playback      ", "PlayerService.pause");
    }

    @Override
    public void resume() {
        Logger.i(".playback      ", "PlayerService.resume");

        boolean needNetwork;

        // When the current item needs the network and canStreamOverMobile refuses, resume returns
        // without any state change. A current track is checked first, and an episode only when no
        // track is set.
        if(playbackController.getCurrentTrackInfo() != null){
            // status 3: downloaded
            needNetwork = TrackStatusInformer.getStatus(playbackController.getCurrentTrackInfo().id) != 3;
            if(!networkManager.canStreamOverMobile(needNetwork) && needNetwork){
                return;
            }
        }else if(ValidationUtils.present(playbackController.getEpisodeId())){
            needNetwork = EpisodeStatusInformer.getStatus(playbackController.getEpisodeId()) != 3;
            if(!networkManager.canStreamOverMobile(needNetwork) && needNetwork){
                return;
            }
        }

        // With no player, for example after stop, the current item is loaded again through
        // playTrack or playEpisode instead of resuming.
        if(player == null){
            if(playbackController.getCurrentTrackInfo() != null){
                playTrack(playbackController.getCurrentTrackInfo());
            }else if(ValidationUtils.present(playbackController.getEpisodeId())){
                playEpisode(playbackController.getEpisodeId());
            }
            return;
        }

        // in these states the player has to be started again from scratch
        switch (getState()) {
            case STATE_UNINITIALIZED:
            case STATE_ERROR_STREAMING_NOT_ALLOWED:
            case STATE_ERROR_STREAMING_NOT_AVAILABLE:
            case STATE_STOPPED:
                if(playbackController.getCurrentTrackInfo() != null){
                    playTrack(playbackController.getCurrentTrackInfo());
                }else if(ValidationUtils.present(playbackController.getEpisodeId())){
                    playEpisode(playbackController.getEpisodeId());
                }
                return;
            default:
                break;
        }

        // Focus may take up to 3000 ms longer, because requestAudioFocus retries once after a
        // failed request.
        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // resume playback
            Logger.i(".playback      ", "Resume: got audio focus, start playing...");
            RuntimeLogger.add("Resume: got audio focus, start playing...", false);

            // media buttons stuff
            registerMediaButtonsReceiver();

            reportsManager.resumeReport();
            progressesManager.resumeProgress();

            if(player != null){
                // After an error the source is prepared again. Example: position 65000 ms sets
                // startFromTime to 65; at position 0 the earlier offset stays, and the ready event
                // seeks there because wasSeek is false.
                if (playerNeedsPrepare) {
                    playerNeedsPrepare = false;
                    wasSeek = false;
                    startFromTime = getCurrentPosition() > 0 ? getCurrentPosition() / 1000 : startFromTime;
                    player.prepare(mediaSource);
                }
                player.setPlayWhenReady(true);
            }

            // Held while playing so the Wi-Fi radio keeps streaming.
            acquireWifiLock();

            // The state becomes playing at once, before the player reports ready.
            changeState(STATE_PLAYING);
        } else {
            Logger.i(".playback      ", "Resume: request audio focus failed");
            RuntimeLogger.add("Resume: request audio focus failed", true);
        }
    }

    @Override
    public void stop() {
        // Focus is abandoned even when nothing plays. The report is stopped only for tracks;
        // episodes have none. State 8 is set only when a player existed, so stopping without a
        // player keeps the current state.
        audioManager.abandonAudioFocus(audioFocusListener);

        Logger.i(".playback      ", "PlayerService.stop");

        if (!ValidationUtils.present(playbackController.getEpisodeId())) {
            reportsManager.stopReport(true, true,
                    loginManager.isAuthenticated(), loginManager.isVisitor());
        }

        // Progress is stopped for tracks and episodes alike.
        progressesManager.stopProgress();

        if (player != null) {
            // The player is released rather than stopped, so the next play call has get() build a
            // new one.
            releasePlayer();

            changeState(STATE_STOPPED);
        }
    }

    @Override
    public void setVolume(float vol) {
        AudioManager am = (AudioManager) BeatApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // The fraction scales the stream maximum and is truncated. Example: a maximum of 15 and
        // vol 0.5 give level 7; vol 1 gives 15. The trailing 0 asks for no volume UI flags.
        int volume_level = (int) ((float)am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * vol);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume_level, 0);
    }

    @Override
    public int getBufferPercentage() {
        if(player == null)
            return 0;
        return player.getBufferedPercentage();
    }

    @Override
    public long getCurrentPosition() {
        // The player is read in the playing, paused and fetching states, and in any state while a
        // local file is set; each read is cached in lastPosition.
        if (player != null
                && (getState() == STATE_PLAYING || getState() == STATE_PAUSED || getState() == STATE_FETCHING_URL || playbackController.getLocalFile() != null)) {
            lastPosition = player.getCurrentPosition();
            return player.getCurrentPosition();
        }

        // Otherwise the last cached position, or the start offset in milliseconds set by a play
        // call, is returned.
        return lastPosition;
    }

    @Override
    public long getDuration() {
        // Uses the same state test as getCurrentPosition, but returns 0 instead of a cached value.
        if (player != null
                && (getState() == STATE_PLAYING || getState() == STATE_PAUSED || getState() == STATE_FETCHING_URL || playbackController.getLocalFile() != null))
            return player.getDuration();

        return 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null && getState() == STATE_PLAYING;
    }

    @Override
    public boolean isPausing() {
        // True for any state other than playing while a player exists, including idle, fetching
        // and stopped.
        return player != null && getState() != STATE_PLAYING;
    }

    @Override
    public boolean isFetching() {
        return player != null && getState() == STATE_FETCHING_URL;
    }

    @Override
    public void seekTo(long position) {
        // Progress takes seconds and is moved even when the player itself is not sought, such as
        // in the stopped state.
        if(progressesManager.isRunning()){
            progressesManager.seekProgress(position/1000);
        }
        Logger.i(".playback      ", "SeekFrom: "+ (getCurrentPosition()/1000) +" -> SeekTo: " + (position/1000));
        // Only the playing, paused and fetching states reach the player; in other states only
        // progress moves.
        if (player != null
                && (getState() == STATE_PLAYING || getState() == STATE_PAUSED || getState() == STATE_FETCHING_URL)) {
            Logger.i("Duration: " + (getDuration()/1000));
            player.seekTo(position);
        }

    }

    @Override
    public void replay() {
        // Goes through seekTo, so it does nothing to the player outside the playing, paused and
        // fetching states.
        seekTo(0);
        Logger.i(".playback      ", "PlayerService.replay");
    }

    private void createNotificationReceiver() {
        // event listeners for notification buttons
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RuntimeLogger.add("Event from playback notification, " + intent.getAction() + " flavor: " + intent.getStringExtra("flavor"), false);
                // Broadcasts whose flavor extra does not match this build's flavor are ignored
                // after being logged.
                if (!config.checkFlavor(intent.getStringExtra("flavor")))
                    return;
                final int ACTION_PLAYPAUSE = 0;
                final int ACTION_NEXT  = 1;
                final int ACTION_PREV  = 2;
                final int ACTION_EXIT  = 3;

                String action = intent.getAction();
                // Stays -1 for an action that matches none of the strings, and then the second
                // switch matches no case.
                int action_enum = -1;

                switch (action) {
                    case "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_PLAYPAUSE":
                        action_enum = ACTION_PLAYPAUSE;
                        break;
                    case "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_NEXT":
                        action_enum = ACTION_NEXT;
                        break;
                    case "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_PREV":
                        action_enum = ACTION_PREV;
                        break;
                    case "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_EXIT":
                        action_enum = ACTION_EXIT;
                        break;
                }

                switch (action_enum) {
                    case ACTION_PLAYPAUSE:
                        // The extra defaults to 0; any value other than EXTRA_PLAY or EXTRA_PAUSE
                        // does nothing.
                        int extra = intent.getIntExtra("actionExtra", 0);
                        switch (extra) {
                            case PlaybackNotificationService.EXTRA_PLAY:
                                Logger.i(".playback      ", "PlaybackNotificationService.EXTRA_PLAY");

                                // On play the user flag is set before resuming; on pause it is
                                // cleared after pausing.
                                playbackController.setPlayWhenReadyFromUser(true);
                                playbackController.resume();

                                fbEventManager.playAudio("notification");
                                break;
                            case PlaybackNotificationService.EXTRA_PAUSE:
                                Logger.i(".playback      ", "PlaybackNotificationService.EXTRA_PAUSE");
                                playbackController.pause();
                                playbackController.setPlayWhenReadyFromUser(false);
                                fbEventManager.pauseAudio("notification");
                                break;
                        }
                        break;
                    case ACTION_NEXT:
                        Logger.i(".playback      ", "PlaybackNotificationService.ACTION_NEXT");

                        playbackController.next();

                        fbEventManager.switchToNext("notification");
                        break;
                    case ACTION_PREV:
                        Logger.i(".playback      ", "PlaybackNotificationService.ACTION_PREV");
                        playbackController.prev();
                        break;
                    case ACTION_EXIT:
                        Logger.i(".playback      ", "PlaybackNotificationService.ACTION_EXIT");
                        Logger.d(".playback      ", "stoped from notification exit");
                        // Stops through the controller and then removes the notification.
                        playbackController.stop();
                        cancelNotification();
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter("no.rensavo.apps.android.PLAYBACK_NOTIFICATION_PLAYPAUSE");
        filter.addAction("no.rensavo.apps.android.PLAYBACK_NOTIFICATION_NEXT");
        filter.addAction("no.rensavo.apps.android.PLAYBACK_NOTIFICATION_PREV");
        filter.addAction("no.rensavo.apps.android.PLAYBACK_NOTIFICATION_EXIT");
        // Registered on the application context for all four actions, and unregistered in
        // deactivate.
        BeatApp.getAppContext().registerReceiver(notificationReceiver, filter);
        RuntimeLogger.add("Notification receiver registered", false);
    }

    /**
     * Handles stream data broadcasts: the result of a track or episode request becomes lock-screen
     * metadata, provided it still matches the current item.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("GetTrackV2PlayerNotification".equals(intent.getStringExtra("DataType"))) {
                V2Result<Track> result = intent.getParcelableExtra("V2ApiResult");
                // A failed track result moves to the fetching error state, except when streaming
                // over mobile is refused and the current track has status 3; then the state stays
                // as it is.
                if (result.errorRetrofit != null || result.data == null) {
                    if(!networkManager.canStreamOverMobile(false)) {
                        boolean hasDownloadedTrack = TrackStatusInformer.getStatus(playbackController.getCurrentTrackInfoId()) == 3;
                        if (!hasDownloadedTrack) {
                            changeState(STATE_ERROR_FETCHING);
                        }
                    }else{
                        changeState(STATE_ERROR_FETCHING);
                    }
                    return;
                }
                Track track = result.data;
                // Results for a track that is no longer current are dropped, so a slow response
                // cannot overwrite the metadata of a newer item.
                if (curTrackInfo != null && track.id.equals(curTrackInfo.getId())) {
                    Logger.i("AudioManager", "isBluetoothA2dpOn() = true");
                    // The track id is parsed as a long and stored as the track number in the
                    // metadata.
                    onTrackChanged(track.title, track.artistTitle, track.albumTitle, getDuration(), getCurrentPosition(), Long.valueOf(track.id), track.coverUrl);
                }
            }else if("GetEpisodeV2PlayerNotification".equals(intent.getStringExtra("DataType"))) {
                V2Result<Episode> result = intent.getParcelableExtra("V2ApiResult");
                if (result.errorRetrofit != null || result.data == null) {
                    return;
                }
                Episode episode = result.data;
                // A failed episode result is only ignored; the state is not changed as it is for
                // tracks.
                if (episode.id.equals(curEpisodeId)) {
                    Logger.i("AudioManager: isBluetoothA2dpOn() = true");
                    // An episode has no artist, so an empty string is used, and its description
                    // fills the album field.
                    onTrackChanged(episode.title, "", episode.description, getDuration(), getCurrentPosition(), Long.valueOf(episode.id), episode.coverUrl);
                }
            }
        }
    };

    /**
     * Last known position in milliseconds, returned by getCurrentPosition when the player cannot
     * be read.
     */
    private long lastPosition = 0;

    /**
     * @param trackId id of the track or episode that is expected to be current
     * @param trackUrl stream url, used unless the downloaded file is played
     * @param isTrack whether trackId is checked against the current track or the current episode
     * @param playWhenReady start playback as soon as the player is ready
     * @param missSubCheck play the downloaded file of the track or episode instead of trackUrl
     */
    private void preparePlayer(String trackId, String trackUrl, boolean isTrack, boolean playWhenReady, boolean missSubCheck) {

        // Focus is requested first, which may block the calling thread for up to 3000 ms; the
        // player is built only when focus is granted.
        int audioStatus = requestAudioFocus();
        // Reset for each load, so the start offset is applied once below.
        wasSeek = false;

        if (audioStatus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            if(isTrack) {
                // A null trackId, as from playUrlTest, skips the check. A mismatch means the
                // current track changed while the URL was being fetched, so the controller
                // restarts its own track and this load is dropped.
                if (trackId != null && !trackId.equals(playbackController.getCurrentTrackInfoId())) {
                    Logger.e(".playback      "  , "Inconsistency detected. Try to play right track");

                    playbackController.doPlayTrackContainer(playWhenReady);
                    return;
                }
                    String path = trackUrl;

                    if (missSubCheck) {
                        // With missSubCheck the stored file path replaces trackUrl, which is null
                        // on the offline path.
                        path = storageManager.getOfflineTrackPath(trackId);
                    }

                    SimpleExoPlayer player = get();

                    String userAgent = UserAgentInterceptor.getUserAgent();
                    DataSource.Factory dataSourceFactory = null;
                    if(missSubCheck) {
                        // Offline playback reads through OfflineDataSourceFactory, which is given
                        // the id, the item kind and the storage manager.
                        dataSourceFactory = new OfflineDataSourceFactory(trackId, isTrack, storageManager);
                    }else{
                        dataSourceFactory = new DefaultDataSourceFactory(BeatApp.getAppContext(), userAgent);
                    }

                    // Produces Extractor instances for parsing the media data.
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setMp3ExtractorFlags(3);
                    // Each load builds a new progressive source and stores it in mediaSource for
                    // later re-preparing.
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .setExtractorsFactory(extractorsFactory)
                            .createMediaSource(MediaItem.fromUri(Uri.parse(path)));

                    // The player is prepared paused, so the start seek is issued before any audio
                    // is played; playWhenReady is applied afterwards.
                    player.setPlayWhenReady(false);
                    player.prepare(mediaSource);

                    // seekTo reaches the player only in the playing, paused and fetching states;
                    // in other states it only moves progress, while wasSeek is still set.
                    if(startFromTime > 0 && !wasSeek) {
                        seekTo(startFromTime * 1000);
                        wasSeek = true;
                    }

                    player.setPlayWhenReady(playWhenReady);

            }else {
                // Unlike the track branch, trackId is not checked for null here. A mismatch asks
                // the controller to play its current episode again.
                if (!trackId.equals(playbackController.getEpisodeId())) {
                    Logger.e(".playback      "  , "Inconsistency detected. Try to play right episode");

                    // The controller is asked to play its own episode id, which replaces the one
                    // whose URL just arrived.
                    playbackController.playEpisode(playbackController.getEpisodeId());

                    return;
                }
                    String path = trackUrl;

                    if (missSubCheck) {
                        // With missSubCheck the downloaded episode file replaces the URL.
                        path = storageManager.getOfflineEpisodePath(trackId);
                    }

                    SimpleExoPlayer player = get();

                    String userAgent = UserAgentInterceptor.getUserAgent();
                    DataSource.Factory dataSourceFactory = null;
                    if(missSubCheck) {
                        dataSourceFactory = new OfflineDataSourceFactory(trackId, isTrack, storageManager);
                    }else{
                        dataSourceFactory = new DefaultDataSourceFactory(BeatApp.getAppContext(), userAgent);
                    }
                    // Produces Extractor instances for parsing the media data.
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setMp3ExtractorFlags(3);
                    // Built the same way as the track source, so resume can re-prepare episodes
                    // from mediaSource too.
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .setExtractorsFactory(extractorsFactory)
                            .createMediaSource(MediaItem.fromUri(Uri.parse(path)));

                    player.setPlayWhenReady(false);
                    player.prepare(mediaSource);

                    if(startFromTime > 0 && !wasSeek) {
                        seekTo(startFromTime * 1000);
                        wasSeek = true;
                    }

                    player.setPlayWhenReady(playWhenReady);

            }
        } else {
            Logger.i(".playback      ", "Resume: request audio focus failed");
            RuntimeLogger.add("Resume: request audio focus failed", true);
        }

        // Sent whether or not focus was granted, but not after an inconsistency return; it carries
        // curTrackInfo, which is null while an episode plays.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BeatApp.getAppContext());
        Intent intent = new Intent("no.rensavo.DATA_ARRIVED");
        intent.putExtra("DataType", "playerTrackLoaded");
        intent.putExtra("V2ApiResult", curTrackInfo);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Builds the player lazily, so every play path gets a player even right after stop or
     * releasePlayer.
     */
    private SimpleExoPlayer get() {
        // 1. Create a default TrackSelector
        if (player == null) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(BeatApp.getAppContext());
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);

            player = new SimpleExoPlayer.Builder(BeatApp.getAppContext(), renderersFactory).setTrackSelector(trackSelector).build();

            // This service receives the player's state and error callbacks.
            player.addListener(this);
            // The stored speed carries over to each new player.
            player.setPlaybackParameters(new PlaybackParameters(playbackSpeed, 1f));
        }
        return player;
    }

    @Override
    public void playUrlTest(String trackUrl) {
        // Plays a raw URL as a track with no id, so preparePlayer's consistency check is skipped.
        preparePlayer(null , trackUrl, true, true, false);
    }
    
    @Override
    public void playFromFile(LocalMedia media) {

        Uri uri = Uri.fromFile(new File(media.path));
        // Any existing player is released first, so the file plays on a new one.
        if(player != null){
            player.release();
            player = null;
        }
        SimpleExoPlayer player = get();

        final DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource fileDataSource = new FileDataSource();
        // The data source is opened before prepare; a failure is only printed and preparation
        // continues.
        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        // The factory returns the same already opened instance on every call.
        DataSource.Factory factory = () -> fileDataSource;
        
        mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri));

        player.prepare(mediaSource);
        // Like playStream, no audio focus is requested on this path.
        player.setPlayWhenReady(true);
    }

    public void releasePlayer() {
        if (player != null) {
            Logger.d(".playback      "  , "stoped from release player");
            // Stopped and then released; setting the field to null makes get() build a new player
            // next time.
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Decides how the current track is played: a preview for a fabel visitor, the downloaded file
     * when one exists, or a stream URL from the server.
     */
    private Runnable myRunnableTrack = new Runnable() {
        public void run() {
            // The track info may be gone by the time the debounced runnable runs.
            if (!ValidationUtils.present(curTrackInfo)) {
                Logger.e(".playback      "  , "track info is null");
                return;
            }

            // Visitors of the fabel flavor get only the preview stream.
            if(config.checkFlavor("fabel") && loginManager.isVisitor()){
                Logger.i(".playback      ", "myRunnableTrack in Visitor");

                // The network request runs on a worker thread; each outcome is posted back to the
                // main looper before it touches the player or the state.
                Thread t = new Thread() {
                    public void run() {

                        // check if user set up setting off line mode
                        if (UserPrefs.getBoolean("prefKeyOfflineMode", false)) {
                            ToastHelper.showToast(R.string.warning_offline_mode_stream);
                            Logger.i(".beat          ", "PlayerService - inOfflineMode");
                            return;
                        }
                        if (!networkManager.canStreamOverMobile(true)){
                            Logger.i(".beat          ", "PlayerService.preview - can't stream over Mobile");
                            return;
                        }
                        // PLAY PREVIEW
                        RequestV2StreamPreview r = new RequestV2StreamPreview(curTrackInfo.getId());
                        // The callback checks the URL first, then a 403 status, and treats
                        // anything else as a network failure.
                        r.exec((result, extra) -> {

                            // 1. There is result
                            if (result.data != null && ValidationUtils.present(result.data.url)) {
                                    if (!ValidationUtils.present(result.data)) {
                                        Logger.e("RequestV2StreamPreview: data is null");
                                    }

                                // Run on the main thread after 30 ms; curTrackInfo is checked
                                // again because a stop or a new request may have cleared it
                                // meanwhile.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    if (curTrackInfo == null) {
                                        return;
                                    }
                                    preparePlayer(curTrackInfo.getId(), result.data.url, true, true, false);
                                    // reload the track data unless the same track is resumed
                                    if(startFromTime == 0 || !curTrackInfo.getId().equals(result.data.id)) {
                                        dataProvider.requestTrack(result.data.id, "network", "GetTrackV2PlayerNotification");
                                    }
                                }, 30);

                            } else if (result.status == 403) {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    if(config.checkFlavor("gp", "digi", "vibe", "splash")){
                                        loginManager.openSubsActivity();
                                    }else if(config.checkFlavor("fabel")){
                                        dataProvider.displayNoSubscriptionDialog();
                                    }else if(config.checkFlavor("beat")){
                                        loginManager.logout(0, "system PlayerService, user has no valid subscription when tried to play track");
                                    }

                                }, 30);

                            } else {
                                // Any other failure changes the state only when streaming over
                                // mobile is refused; otherwise nothing changes.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    if (!networkManager.canStreamOverMobile(false)) {
                                        if(networkManager.connected()){
                                            // Still connected: streaming is not allowed on this
                                            // network.
                                            changeState(STATE_ERROR_STREAMING_NOT_ALLOWED);

                                        }else{
                                            lastErrorMessage = BeatApp.getAppContext().getString(R.string.messageNetworkErrorPlayer);
                                            // Without a connection the error message is set and
                                            // the automatic switch to the next item is suppressed.
                                            disSwitchAuto = true;
                                            changeState(STATE_ERROR_STREAMING_NOT_AVAILABLE);
                                        }
                                    }
                                }, 30);
                            }

                        });

                    }
                };
                t.start();
            }else if(checkForOfflineTrack()){
                // A downloaded fabel album track whose book is not purchased and whose user fails
                // the login check is not played; the subscription list is fetched when it is
                // empty.
                if (config.checkFlavor("fabel")
                        && curTrackInfo.getStreamContext().getEntityType() == StreamContext.EntityType.ALBUM
                        && !beatDB.isBookPurchased(curTrackInfo.getStreamContext().getEntityId())
                        && !loginManager.checkLoggedUser(true)){
                    Logger.e(".playback      ", "User have not a subscription");
                    if(LoginManager.getSubs().size() == 0){
                        loginManager.requestForListOfSubscriptions(null);
                    }
                }else {
                    Logger.i(".playback      ", "Actual start to play offline file");
                    // The offline path passes no URL; missSubCheck makes preparePlayer read the
                    // stored file.
                    preparePlayer(curTrackInfo.getId() , null, true, true, true);
                }

            }else{
                // Streams the full track from the server on a worker thread.
                Thread t = new Thread() {

                    public void run() {

                        // check if user set up setting off line mode
                        if (UserPrefs.getBoolean("prefKeyOfflineMode", false)) {
                            ToastHelper.showToast(R.string.warning_offline_mode_stream);
                            Logger.i(".playback      ", "PlayerService - inOfflineMode");
                            return;
                        }
                        if (!networkManager.canStreamOverMobile(true)){
                            return;
                        }

                        RequestV2Stream r = new RequestV2Stream(curTrackInfo.getId(), false);

                        r.exec((result, extra) -> {

                            // 1. There is result
                            if (result.data != null && ValidationUtils.present(result.data.url)) {
                                if (!ValidationUtils.present(result.data)) {
                                    Logger.e("RequestV2Stream: data is null");
                                }
                                // The subscription list is fetched when it is empty, alongside
                                // preparing the stream.
                                if (LoginManager.getSubs().size() == 0) {
                                    loginManager.requestForListOfSubscriptions(null);
                                }

                                // Posted back to the main thread; curTrackInfo is checked again in
                                // case it was cleared during the request.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    if (curTrackInfo == null) {
                                        return;
                                    }
                                    preparePlayer(curTrackInfo.getId(), result.data.url, true, true, false);
                                }, 30);
                            } else if (result.status == 403) {
                                // On 403 the subscription list is refreshed before the
                                // flavor-specific reaction.
                                loginManager.requestForListOfSubscriptions(null);
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    if (config.checkFlavor("fabel")) {
                                        dataProvider.displayNoSubscriptionDialog();
                                    } else if (config.checkFlavor("beat")) {
                                        loginManager.logout(0, "No valid subscription");
                                    } else if (config.checkFlavor("vibe")) {
                                        loginManager.openSubsActivity();
                                    } else if (config.checkFlavor("gp", "digi", "splash")) {
                                        // Visitors in these flavors get the options display;
                                        // logged-in users get the subscription screen.
                                        if (loginManager.isVisitor()) {
                                            dataProvider.displayOptions();
                                        } else {
                                            loginManager.openSubsActivity();
                                        }
                                    }

                                }, 30);

                            }else if (result.status == 404) {
                                // 404 asks the UI, by local broadcast, to show an error and close
                                // the player, without changing the state here.
                                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                                        sendBroadcast(new Intent("no.rensavo.SHOW_ERROR_AND_CLOSE_PLAYER"));

                            }else {
                                // Same handling of other failures as in the preview path.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    if (!networkManager.canStreamOverMobile(false)) {
                                        if(networkManager.connected()){
                                            changeState(STATE_ERROR_STREAMING_NOT_ALLOWED);

                                        }else{
                                            lastErrorMessage = BeatApp.getAppContext().getString(R.string.messageNetworkErrorPlayer);
                                            disSwitchAuto = true;
                                            changeState(STATE_ERROR_STREAMING_NOT_AVAILABLE);
                                        }
                                    }
                                }, 30);
                            }

                        });
                    }
                };
                t.start();
            }
        }
    };

    /**
     * Plays the current episode, preferring the downloaded file over a stream URL.
     */
    private Runnable myRunnableEpisode = new Runnable() {
        public void run() {

            if (!ValidationUtils.present(curEpisodeId)) {
                return;
            }

            // checkForOfflineEpisode needs both status 3 and a stored file.
            if(checkForOfflineEpisode()){
                // Episode flag false and missSubCheck true make preparePlayer read the stored
                // episode file.
                preparePlayer(curEpisodeId , null, false, true, true);
            }else{
                Thread t = new Thread() {
                    public void run() {

                        // check if user set up setting off line mode
                        if (UserPrefs.getBoolean("prefKeyOfflineMode", false)) {
                            ToastHelper.showToast(R.string.warning_offline_mode_stream);
                            Logger.i(".playback      ", "PlayerService - inOfflineMode");
                            return;
                        }
                        if (!networkManager.canStreamOverMobile(true)){
                            return;
                        }

                        // The stream URL request runs on this worker thread, after the offline
                        // mode and mobile checks.
                        RequestV2StreamPodcast r = new RequestV2StreamPodcast(curEpisodeId, false);
                        r.exec((result, extra) -> {

                            // 1. There is result
                            if (result.data != null && ValidationUtils.present(result.data.url) ) {
                                if (!ValidationUtils.present(result.data)) {
                                    Logger.e("RequestV2StreamPreview: data is null");
                                }
                                new Handler(Looper.getMainLooper()).postDelayed(()->{
                                    if (curEpisodeId == null) {
                                        return;
                                    }
                                    preparePlayer(curEpisodeId ,  result.data.url, false, true, false);
                                } , 30);
                            } else if (result.status == 403
                                    && (result.errorRetrofit.equals("User has no valid subscription")
                                    || result.errorRetrofit.equals("Subscription required"))) {
                                            // Only a 403 with one of these two error texts opens
                                            // the subscription screen; any other 403 is handled as
                                            // a failure in the next branch.
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                                loginManager.openSubsActivity();
                                            }, 30);
                            } else {
                                // Same failure handling as for tracks.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    if (!networkManager.canStreamOverMobile(false)) {
                                        if(networkManager.connected()){
                                            changeState(STATE_ERROR_STREAMING_NOT_ALLOWED);

                                        }else{
                                            lastErrorMessage = BeatApp.getAppContext().getString(R.string.messageNetworkErrorPlayer);
                                            disSwitchAuto = true;
                                            changeState(STATE_ERROR_STREAMING_NOT_AVAILABLE);
                                        }
                                    }
                                }, 30);
                            }
                        });
                    }
                };
                t.start();
            }
        }
    };

    /**
     * Restarts the current item at its position in whole seconds. Example: 125400 ms becomes 125,
     * so playback resumes at 125000 ms after a full stop and reload.
     */
    private void resumePlay(){
        if(ValidationUtils.present(curTrackInfo)) {
            playTrack(curTrackInfo, getCurrentPosition()/1000);
        }else if(ValidationUtils.present(curEpisodeId)) {
            playEpisode(curEpisodeId, getCurrentPosition()/1000);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Example for the end test below: duration 180000 and position 178500 exceed 178000, so
        // buffering while playing becomes the ended state.
        String stateString = "playWhenReady=" + playWhenReady + ", playbackState=";

        // buffering within the last two seconds of a playing track is treated as its end
        if(playbackState == Player.STATE_BUFFERING && getCurrentPosition() > getDuration() - 2000 && getState() == STATE_PLAYING){
            Logger.i("PlayerService", "stateChanged [, " + playWhenReady+ ", " + getPlayerServiceStateString(Player.STATE_ENDED) + "]");
            Logger.i(".playback      ", "stateChanged [, " + playWhenReady+ ", " + getPlayerServiceStateString(Player.STATE_ENDED) + "]");
            // Rewriting the state sends the case below to the ended branch.
            playbackState = Player.STATE_ENDED;
        }

        switch (playbackState) {
            case Player.STATE_IDLE:
                Logger.i(".playback      ", stateString + "idle");
                // Idle is entered first, so the previous state read below is the one just before
                // idle.
                changeState(STATE_IDLE);

                Log.d("changeState", "previousState " + getPreviousStateString() +  " internet can sync " + networkManager.canSync());

                // After a fetching error the player is prepared again from the current position,
                // but only when the user wants playback.
                if (playWhenReadyFromUser && getPreviousState() == STATE_ERROR_FETCHING) {
                    Log.d("changeState", "lets prepare");
                    wasSeek = false;
                    startFromTime = getCurrentPosition() > 0 ? getCurrentPosition() / 1000 : startFromTime;
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                }
                // Refreshes the notification for the current episode or track.
                requestNotify();


                return;
            case Player.STATE_BUFFERING:
                // Buffering after a pause keeps the paused state, so the paused UI does not switch
                // to fetching.
                if (getState() != STATE_PAUSED) {
                    changeState(STATE_FETCHING_URL);
                }
                Logger.i(".playback      ", stateString + "buffering");
                return;
            case Player.STATE_READY:
                Logger.i(".playback      ", stateString + "ready");
                // player state ready both for pause and playing
                Logger.i(".playback      ", "Init: got audio focus, start playing...");
                RuntimeLogger.add("Init: got audio focus, start playing...", false);

                // A ready player clears the last error and allows the automatic switch to the next
                // item again.
                lastErrorMessage = "";
                disSwitchAuto = false;


                // A local file takes priority over a track, an episode or a URL test.
                if(playbackController.getLocalFile() != null){
                    Logger.i(".playback      ", "playbackController.getLocalFile() != null");

                    dataProvider.sendPlaybackControllerLocalChanged(playbackController.getLocalFile());

                    acquireWifiLock();

                    // The player's playWhenReady flag decides between playing and paused, since a
                    // player becomes ready in both cases.
                    if(player.getPlayWhenReady()){
                        changeState(STATE_PLAYING);
                    }else{
                        changeState(STATE_PAUSED);
                    }

                }else if(playbackController.getCurrentTrackInfo() != null) {
                    registerMediaButtonsReceiver();

                    Logger.i(".playback      ", "registerMediaButtonsReceiver");

                    // Status 3 marks the report and progress as offline.
                    boolean offlineTrack = TrackStatusInformer.getStatus(playbackController.getCurrentTrackInfoId()) == 3;

                    // The report starts only when no episode id is set, and the recently played
                    // list is refreshed with it.
                    if(!ValidationUtils.present(playbackController.getEpisodeId())) {
                        reportsManager.startReport(curTrackInfo, offlineTrack, loginManager.isAuthenticated(), loginManager.isVisitor());
                        dataProvider.requestRecentlyPlayedTracks();
                    }
                    Logger.i(".playback      ", "startReport trackId " + curTrackInfo + ", offline = " + offlineTrack);

                    // Progress is recorded only for the fabel flavor, and only when playback
                    // starts right away.
                    if(config.checkFlavor("fabel")) {

                        if(player.getPlayWhenReady()) {
                            progressesManager.startProgress(curTrackInfo.getId(), offlineTrack, dataProvider);
                            Logger.i(".playback      ", "startProgress trackId " + curTrackInfo + ", offline = " + offlineTrack);
                        }
                    }


                    acquireWifiLock();

                    if(player.getPlayWhenReady()) {
                        changeState(STATE_PLAYING);

                        double endTime = new Date().getTime();
                        double diff = endTime - bufferingStart.getTime();
                        // Divided by 1000 to log seconds.
                        Logger.i(".playback      ", "Exo. Actually start playing. Buffering time: " + diff/1000);
                    }else{
                        changeState(STATE_PAUSED);
                    }

                    // The purchase check here is only logged.
                    if(curTrackInfo != null && curTrackInfo.getStreamContext() != null ){
                        boolean isPurchased = curTrackInfo.getStreamContext().getEntityType() == StreamContext.EntityType.ALBUM
                                && beatDB.isBookPurchased(curTrackInfo.getStreamContext().getEntityId());
                        Logger.i(".playback      ", "isPurchased book: " + (isPurchased ? " yes " : " no "));

                    }

                }else if(ValidationUtils.present(playbackController.getEpisodeId())) {
                    registerMediaButtonsReceiver();

                    Logger.i(".playback      ", "registerMediaButtonsReceiver");

                    // The offline flag for episodes is only logged; no report is started for them.
                    boolean offlineEpisode = EpisodeStatusInformer.getStatus(playbackController.getEpisodeId()) == 3;

                    Logger.i(".playback      ", "startReport episodeId " + playbackController.getEpisodeId() + ", offline = " + offlineEpisode);

                    acquireWifiLock();
                    if(player.getPlayWhenReady()) {
                        changeState(STATE_PLAYING);
                    }else{
                        changeState(STATE_PAUSED);
                    }

                    // Set before the start-offset check below, so episodes rely on the seek issued
                    // in preparePlayer.
                    wasSeek = true;
                    long diff = new Date().getTime() - bufferingStart.getTime();
                    Logger.i(".playback      ", "Exo. Actually start playing. Buffering time: " + diff);
                }else if(ValidationUtils.present(playbackController.getUrlTest())) {
                    registerMediaButtonsReceiver();

                    Logger.i(".playback      ", "registerMediaButtonsReceiver");

                    acquireWifiLock();
                    if(player.getPlayWhenReady()) {
                        changeState(STATE_PLAYING);
                    }else{
                        changeState(STATE_PAUSED);
                    }

                    // As for episodes, the start-offset seek below is skipped for URL tests.
                    wasSeek = true;
                    long diff = new Date().getTime() - bufferingStart.getTime();
                    Logger.i(".playback      ", "Exo. Actually start playing. Buffering time: " + diff);
                }

                // While a program plays, the media session is released; onTrackChanged builds a
                // new one through initMediaSession.
                if(playbackController.getProgram() != null){

                    if (mMediaSession != null) {
                        mMediaSession.release();
                        mMediaSession = null;
                    }
                }

                // For local files and tracks, applies the start offset if preparePlayer could not.
                if(startFromTime > 0 && !wasSeek) {
                    seekTo(startFromTime * 1000);
                    wasSeek = true;
                }

                requestNotify();
                return;
            case Player.STATE_ENDED:
                Logger.i("PlayerService", "STATE_TRACK_COMPLETED event fired");
                // Fabel visitors stop at the end without moving on, and disSwitchAuto is left as
                // it was.
                if (config.checkFlavor("fabel") && loginManager.isVisitor()) {
                    Logger.i(".playback      ", "Fabel playback stoped in visitor mode");
                    playbackController.stop();
                } else {
                    playbackController.stop();
                    // After an error set the flag, the end stops playback without jumping to the
                    // next item.
                    if (!disSwitchAuto) {
                        playbackController.automaticSwitchToNext();
                        Logger.i(".playback      ", "automaticSwitchToNext");
                    }
                    Logger.i(".playback      ", "disSwitchAuto switched to false");
                    // Cleared so the next natural end switches automatically again.
                    disSwitchAuto = false;
                }
                requestNotify();
                Logger.i(".playback      ", stateString + "ended");
                return;
            default:
                Logger.i(".playback      ", stateString + "unknown");
                break;
        }
    }

    /**
     * An episode id takes priority; otherwise the notification is requested for the current track
     * id.
     */
    private void requestNotify() {
        if (ValidationUtils.present(playbackController.getEpisodeId())) {
            notificationRequestHelperManager.requestNotifyEpisode(playbackController.getEpisodeId());
        } else {
            notificationRequestHelperManager.requestNotifyTrack(playbackController.getCurrentTrackInfoId());
        }
    }

    public void cancelNotification() {
        notificationRequestHelperManager.cancel();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger.i("PlayerService", "onPlayerError");
        // Reactions depend on the cause type and the flavor; every error then ends in the shared
        // tail below.
        if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException
                && (config.checkFlavor("fabel", "djf", "beat", "splash"))){
            Logger.e("PlayerService", "HttpDataSource.InvalidResponseCodeException: "
                    + error.getCause().getMessage());

            // Each code is searched for in the message text. On 429, 410 or 403 the auto switch is
            // suppressed and the item restarts from its position.
            if (error.getCause().getMessage().contains("429")) {
                disSwitchAuto = true;
                resumePlay();
            }

            if (error.getCause().getMessage().contains("410")) {
                disSwitchAuto = true;
                resumePlay();
            }

            if (error.getCause().getMessage().contains("403")) {
                disSwitchAuto = true;
                resumePlay();
            }

            // 404 does not restart; it asks the UI to show an error and close the player.
            if (error.getCause().getMessage().contains("404")) {
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                        sendBroadcast(new Intent("no.rensavo.SHOW_ERROR_AND_CLOSE_PLAYER"));
            }

        }else if ((error.getCause() instanceof HttpDataSource.HttpDataSourceException || error.getCause() instanceof SocketTimeoutException)
                && config.checkFlavor("fabel", "djf", "beat")){
            // Plain HTTP failures and socket timeouts set the network error message and the
            // fetching error state.
            Logger.e("PlayerService", error.getCause().getClass().getSimpleName() + ": "
                    + error.getCause().getMessage());
            lastErrorMessage = BeatApp.getAppContext().getString(R.string.messageNetworkErrorPlayer);
            changeState(STATE_ERROR_FETCHING);
            disSwitchAuto = true;
            // A restart happens only when streaming over mobile is refused and the current track
            // or episode is downloaded.
            if (!networkManager.canStreamOverMobile(false) && (checkForOfflineTrack() || checkForOfflineEpisode())) {
                resumePlay();
            }

        }else if (error.getCause() instanceof EOFException) {
            // A truncated read restarts only downloaded items; for streams it is only logged.
            if(checkForOfflineTrack() || checkForOfflineEpisode()){
                Logger.e("PlayerService", error.getCause().getClass().getSimpleName() + ": "
                        + error.getCause().getMessage());
                changeState(STATE_ERROR_FETCHING);
                disSwitchAuto = true;
                resumePlay();
            }else{
                Logger.e("PlayerService", error.getCause().getMessage());
            }
        }else {
            Logger.e("PlayerService", error.getCause().getMessage());
        }

        // Lets the next resume re-prepare the stored source.
        playerNeedsPrepare = true;

        // Progress stops and the report pauses on every error, restarted or not.
        progressesManager.stopProgress();
        reportsManager.pauseReport();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    // audio stuff
    public void createPhoneListener() {
        // pause the player if the phone rings, continue playback if the call is over
        phoneStateListener = new PhoneStateListener() {
            // Ringing and off-hook pause only while playing and set the resume flag; the idle
            // state resumes only a paused player.
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    // ringing
                    if (getState() == STATE_PLAYING) {
                        pause();
                        resumePlaybackAfterPhoneCall = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // not in call
                    if (resumePlaybackAfterPhoneCall) {
                        // If the user resumed during the call, the state is not paused and the
                        // flag stays set.
                        if (getState() == STATE_PAUSED) {
                            resume();
                            resumePlaybackAfterPhoneCall = false;
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // A call is dialing, active or on hold
                    if (getState() == STATE_PLAYING) {
                        pause();
                        resumePlaybackAfterPhoneCall = true;
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
    }

    public void createAudioFocusListener() {
        // Example: focusChange 1 is logged as gain; any value of 0 or below is logged as loss.
        audioFocusListener = focusChange -> {
            String s = String.format("Audio focus change status=%1$s (%2$s)", focusChange, focusChange > 0 ? "gain" : "loss");
            Logger.i(".playback      ", s);
            RuntimeLogger.add(s, false);
            switch (focusChange) {
                // full audio focus
                case AudioManager.AUDIOFOCUS_GAIN:
                // A transient gain is handled like a full gain.
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    if (wasPlayingOnFocusLoss) {
                        resume();
                        wasPlayingOnFocusLoss = false;
                    }
                    // Media buttons are taken back on every gain, even if playback does not
                    // resume.
                    registerMediaButtonsReceiver();
                    break;
                // temporary losses
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Media buttons are given up before pausing, and the flag records whether to
                    // resume on the next gain.
                    unregisterHeadsetReceiver();
                    int state = getState();
                    if (state == STATE_PLAYING || state == STATE_FETCHING_URL) {
                        wasPlayingOnFocusLoss = true;
                    }
                    pause();
                    break;
                // Ducking is ignored, so playback continues at full volume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                // total loss
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A total loss pauses without setting the flag, so a later gain does not
                    // resume.
                    unregisterHeadsetReceiver();
                    pause();
                    break;
            }
        };
    }

    /**
     * Below API 21 the component receiver is registered with the audio manager; from 21 on the
     * media session is refreshed instead.
     */
    private void registerMediaButtonsReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            audioManager.registerMediaButtonEventReceiver(
                    new ComponentName(BeatApp.getAppContext().getPackageName(),
                            BeatRemoteControlReceiver.class.getName()));

            Logger.i(".playback      ", "Media button receiver registered");
            RuntimeLogger.add("Media button receiver registered", false);
        } else {
            updateMediaSession();
        }
    }

    private void unregisterHeadsetReceiver() {
        // From API 21 nothing is unregistered, and the session keeps its callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                audioManager.unregisterMediaButtonEventReceiver(
                        new ComponentName(BeatApp.getAppContext().getPackageName(),
                                BeatRemoteControlReceiver.class.getName()));

                Logger.i(".playback      ", "Media button receiver unregistered");
                RuntimeLogger.add("Media button receiver unregistered", false);
        }
    }

    /**
     * Publishes the item's metadata and playback position to the lock screen, through
     * RemoteControlClient below API 21 or the media session above.
     */
    private void onTrackChanged(String title, String artist, String album, long duration, long position, long trackId, String mediaArt) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            try {
                // The client is created here too, in case metadata arrives before init's posted
                // block has run.
                if (mRemoteControlClient == null) {
                    Logger.i("init()", "API " + Build.VERSION.SDK_INT + " lower then 21");
                    Logger.i("init()", "Using RemoteControlClient API.");
                    mRemoteControlClient = new RemoteControlClient(
                            PendingIntent.getBroadcast(BeatApp.getAppContext(), 0,
                                    new Intent(Intent.ACTION_MEDIA_BUTTON), 0));
                    mAudioManager.registerRemoteControlClient(mRemoteControlClient);
                }

                // Prepare data
                RemoteControlClient.MetadataEditor editor = mRemoteControlClient.editMetadata(true);
                // Keys come from MediaMetadataRetriever, as RemoteControlClient's editor expects;
                // the item id is stored as the track number.
                editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title);
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
                editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
                editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
                editor.putLong(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, trackId);
                editor.apply();


                // The position overload of setPlaybackState needs API 18; older devices keep only
                // the metadata.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING, position, 1.0f);
                }
            } catch (NoSuchMethodError e) {
                // NoSuchMethodError is caught and only logged, so a missing platform method does
                // not stop playback.
                Logger.i(e.getMessage());
            }

        } else {
            // Rebuilds the session if a program released it.
            initMediaSession();

            // The cover is not loaded here, so the metadata is set without art.
            finishSessionUpdate(title, artist, album, duration, position, trackId, null);

        }

    }

    /**
     * The two branches differ only in the art key, which is added when a bitmap is given.
     */
    private void finishSessionUpdate(String title, String artist, String album, long duration, long position, long trackId, Bitmap mBitmap) {
        if (mBitmap == null) {
            MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                    .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackId)
                    .build();
            // Relies on a non-null session; onTrackChanged creates one first.
            mMediaSession.setMetadata(mediaMetadata);
        }else{
            MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, mBitmap)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                    .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackId)
                    .build();
            mMediaSession.setMetadata(mediaMetadata);
        }
        // Playback state and callbacks are refreshed after each metadata change.
        updateMediaSession();

    }

    /**
     * Does nothing without a session, such as below API 21 or while a program plays.
     */
    private void updateMediaSession() {
        if (mMediaSession != null) {
            // Any state other than playing, including fetching, is reported as paused.
            int playState = isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            // The position and the elapsed realtime let the lock screen advance the position on
            // its own at speed 1.
            PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                    .setActions(
                        PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                    )
                    .setState(playState, getCurrentPosition(), 1.0f, SystemClock.elapsedRealtime())
                    .build();

            mMediaSession.setPlaybackState(state);
            // Each call installs a new callback on the main looper, replacing the previous one.
            mMediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    fbEventManager.playAudio("lock_screen");
                    // Resumes before setting the user flag, the reverse of the notification path.
                    playbackController.resume();
                    playbackController.setPlayWhenReadyFromUser(true);
                }

                @Override
                public void onPause() {
                    super.onPause();

                    fbEventManager.pauseAudio("lock_screen");
                    playbackController.setPlayWhenReadyFromUser(false);
                    playbackController.pause();
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    // Fabel skips by seeking within the item instead of moving to the next one.
                    if(config.checkFlavor("fabel")){
                        playbackController.seekWithType(true);
                    }else{
                        fbEventManager.switchToNext("lock_screen");

                        playbackController.next();
                    }
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();

                    if(config.checkFlavor("fabel")){
                        playbackController.seekWithType(false);
                    }else {
                        playbackController.prev();
                    }
                }

                @Override
                public void onFastForward() {
                    super.onFastForward();
                    // Fast forward always moves to the next item, for fabel too.
                    playbackController.next();
                }

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

                    // While a program plays, returning false leaves media buttons to default
                    // handling.
                    if(playbackController.getProgram() != null){
                        return false;
                    }

                    String intentAction = mediaButtonEvent.getAction();
                    if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                        KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                        if (event == null) {
                            return false;
                        }
                        int action = event.getAction();
                        // Only key presses are handled; releases are rejected so one press does
                        // not act twice.
                        if (action != KeyEvent.ACTION_DOWN) {
                            return false;
                        }
                        switch (event.getKeyCode()) {
                            // The headset hook toggles play and pause without an analytics event.
                            case KeyEvent.KEYCODE_HEADSETHOOK:

                                log("play_pause");

                                if (playbackController.isPlaying()) {
                                    playbackController.pause();
                                } else {
                                    playbackController.resume();
                                }

                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                log("play_pause");
                                if (playbackController.isPlaying()) {
                                    fbEventManager.pauseAudio("media_buttons");
                                    playbackController.pause();
                                } else {
                                    fbEventManager.playAudio("media_buttons");
                                    playbackController.resume();
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                log("next");
                                // The next event is logged before the fabel check, so it is
                                // recorded even when fabel seeks instead.
                                fbEventManager.switchToNext("media_buttons");
                                if(BeatApp.config().checkFlavor("fabel")){
                                    playbackController.seekByType(true, 1);
                                }else {
                                    playbackController.next();
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                log("prev");
                                if(BeatApp.config().checkFlavor("fabel")){
                                    playbackController.seekByType(false, 1);
                                }else {
                                    playbackController.prev();
                                }

                                break;
                        }
                    }
                    // Any other key, after a key press, is still reported as handled.
                    return true;

                }

                private void log(String message) {
                    Logger.i(".playback      ", "ACTION_MEDIA_BUTTON - " + message);
                    RuntimeLogger.add("ACTION_MEDIA_BUTTON - " + message, false);
                }
            }, new Handler(Looper.getMainLooper()));
        }
    }

    private int requestAudioFocus() {
        // Asks for lasting focus on the music stream with the shared listener.
        int status = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Logger.i(".playback      ", "3|1|" + status);

        // retry once after a short wait if focus was not granted
        if(status == 0){
            try {
                // A status of 0 means the request failed; the calling thread sleeps 3000 ms and
                // asks once more.
                Thread.sleep(3000);

                status = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                Logger.i(".playback      ", "3|1|" + status);


            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The status of the second request is returned when a retry happened; if the sleep is
        // interrupted, the failed status stays.
        return status;
    }

    private void acquireWifiLock() {
        // The held check keeps acquire and release balanced, since the lock is acquired on each
        // ready event and each resume.
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    private void releaseWifiLock() {
        // A missing or already released lock is left alone.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    // callback for super class
    @Override
    public void deactivate() {
        // Reset first, so a later init sets everything up again.
        isInitialized = false;

        audioManager.abandonAudioFocus(audioFocusListener);

        // Mirrors init: the data receiver, phone listener, player, lock-screen controls,
        // notification receiver and Wi-Fi lock are undone in turn.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);

        TelephonyManager tm = (TelephonyManager) BeatApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && phoneStateListener != null) {
            // LISTEN_NONE stops call state callbacks for the phone listener.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // Releases the player without the reports and progress that stop() handles.
        releasePlayer();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mAudioManager != null)
                mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
        } else {
            if (mMediaSession != null) {
                mMediaSession.release();
                mMediaSession = null;
            }
        }

        // Unregistering twice throws IllegalArgumentException, which is caught and ignored.
        if (notificationReceiver != null) {
            try{
                BeatApp.getAppContext().unregisterReceiver(notificationReceiver);
            }catch (IllegalArgumentException e){/*ERROR ALREADY UNREGISTERED*/}
            RuntimeLogger.add("Notification receiver unregistered", false);
        }
        releaseWifiLock();

        if (headsetReceiver != null) {
            try{
                BeatApp.getAppContext().unregisterReceiver(headsetReceiver);
            }catch (IllegalArgumentException e){/*ERROR ALREADY UNREGISTERED*/}
            headsetReceiver = null;
        }

        // The uninitialized state makes resume reload the item from scratch.
        changeState(STATE_UNINITIALIZED);
    }

    @Override
    public void playFromRawWithAnotherPlayer(int rawResourceTrackId){
        Logger.e(".test          ", "playFromRawWithAnotherPlayer. rawResourceId = "+rawResourceTrackId);

        // An id of 0 is rejected and nothing plays.
        if(rawResourceTrackId == 0){
            Logger.e(".playback      ", "playFromRawWithAnotherPlayer. raw resource id is 0. Check this");
            return;
        }

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(BeatApp.getAppContext());
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // This player is not kept in a field: stop(), pause() and releasePlayer() never reach it,
        // and no audio focus is requested. It releases itself on STATE_ENDED or on an error.
        SimpleExoPlayer silentlyPlayer = new SimpleExoPlayer.Builder(BeatApp.getAppContext(), renderersFactory).setTrackSelector(trackSelector).build();

        // Only ready and ended are handled; ended releases the player, which is not used
        // afterwards.
        silentlyPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState){
                    case Player.STATE_READY:
                        // Only logs; the state of the main player is not touched.
                        if(silentlyPlayer.getPlayWhenReady()) {
                            Logger.i(".playback      ", "silent player started");
                        }
                        break;
                    case Player.STATE_ENDED:
                        silentlyPlayer.release();
                        Logger.i(".playback      ", "silent player end");
                        break;

                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Any error releases the player, so a failed sound does not keep it alive.
                silentlyPlayer.release();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        // Always plays at normal speed, unlike the main player, which uses the stored speed.
        silentlyPlayer.setPlaybackParameters(new PlaybackParameters(1.0f, 1.0f));

        Uri rawResourceUri = RawResourceDataSource.buildRawResourceUri(rawResourceTrackId);


        final DataSpec dataSpec = new DataSpec(rawResourceUri);
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(BeatApp.getAppContext());
        try {
            // Opened before prepare; a failure is only printed.
            rawResourceDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        // The factory hands out the same opened data source on every call.
        DataSource.Factory factory = () -> rawResourceDataSource;

        MediaSource mediaSource = new ProgressiveMediaSource.Factory(factory)
                .createMediaSource(MediaItem.fromUri(rawResourceUri));

        silentlyPlayer.prepare(mediaSource);

        silentlyPlayer.setPlayWhenReady(true);
    }

    /**
     * Maps player states to names for log lines; unknown values give "?".
     */
    private String getPlayerServiceStateString(int state) {
        String stateString;
        switch (state) {
            case Player.STATE_ENDED:
                stateString = "ENDED";
                break;
            case Player.STATE_BUFFERING:
                stateString = "BUFFERING";
                break;
            case Player.STATE_IDLE:
                stateString = "IDLE";
                break;
            case Player.STATE_READY:
                stateString = "READY";
                break;
            default:
                stateString = "?";
                break;
        }
        return stateString;
    }

    private boolean checkForOfflineTrack(){
        // Both the status check and the downloaded file check must pass; a status of 3 without a
        // stored file counts as not offline.
        if(curTrackInfo != null
                && TrackStatusInformer.getStatus(curTrackInfo.getId()) == 3
                && storageManager.isTrackDownloaded(curTrackInfo.getId())
        ){
            return true;
        }

        return false;
    }

    private boolean checkForOfflineEpisode(){
        // A missing or empty episode id returns false before the status is looked up.
        if( ValidationUtils.present(curEpisodeId)
                && EpisodeStatusInformer.getStatus(curEpisodeId) == 3
                && storageManager.isEpisodeDownloaded(curEpisodeId)
        ){
            return true;
        }

        return false;

    }
}
