package no.rensavo.lib.playback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.RequestV2Album;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Program;
import no.rensavo.lib.model.Radio;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.TempTrackContainer;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.utils.Logger;

/**
 * Singleton the screens play through: owns the play queue and the current item, and drives the
 * active player (PlayerService, or a Chromecast service while casting).
 */
public class PlaybackController {

    public enum HowPlay {
        PLAY_NOW, PLAY_NEXT, ADD_TO_QUEUE, PLAY_SEEK
    }

    private static final String TAG = ".playback      ";
    /**
     * DataType of album and playlist results asked for by the queue, so screens showing the same
     * album or playlist don't take them for their own.
     */
    private static final String TYPE_ALBUM = RequestV2Album.TYPE_PLAYER;
    private static final String TYPE_PLAYLIST = "GetPlaylistV2Player";
    /**
     * One seek step of seekByType/seekWithType, in milliseconds.
     */
    private static final long SEEK_STEP = 15000;

    private static PlaybackController instance;

    private BasePlayerService activeService;
    private PlayerService playerService;
    private ChromecastService chromecastService;
    private final BeatRemoteControlReceiver headsetReceiver = new BeatRemoteControlReceiver();

    private TrackQueue trackQueue = new TrackQueue(1);
    // The unshuffled order; kept up to date only while shuffle is on.
    private TrackQueue originalTrackQueue = new TrackQueue(1);
    private int positionInOrder = 0;
    private boolean shuffle = false;
    private String repeat = BasePlayerService.REPEAT_NONE;
    private float playbackSpeed = 1.0f;
    private String currentTrackContainerId;

    // At most one of these is set; with none set the current item is the queue track.
    private String episodeId;
    private Radio stream;
    private Program program;
    private LocalMedia localFile;
    private String urlTest;

    // A queue set up with startPlaying false starts only on resume(), at this position (seconds).
    private boolean startPending = false;
    private long pendingStartPosition = 0;

    private final Map<String, BroadcastAction.CustomAction> pendingAlbums = new HashMap<>();
    private final Map<String, BroadcastAction.CustomAction> pendingPlaylists = new HashMap<>();

    public static PlaybackController get() {
        if (instance == null) {
            // Assigned before the player is created, so code reached from there sees this instance.
            instance = new PlaybackController();
            instance.activateLocalPlayer();
        }
        return instance;
    }

    private PlaybackController() {
        ProgressesManager.get().setPlaybackController(this);
        SleepManager.get().setPlaybackController(this);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
    }

    // ---------------------------------------------------------------------------------------
    // Player switching

    /**
     * Switches between the device player (cast false) and a Chromecast player (cast true). The
     * previous player is deactivated; the queue keeps its tracks and moves to positionInOrder.
     * With startPlaying the current track goes on on the new player from where it was.
     */
    public void setActive(boolean cast, int positionInOrder, boolean startPlaying) {
        Logger.i(TAG, "setActive cast=" + cast + " position=" + positionInOrder + " play=" + startPlaying);
        long position = activeService != null ? activeService.getCurrentPosition() : 0;

        if (activeService != null) {
            activeService.deactivate();
            if (activeService == playerService) {
                try {
                    BeatApp.getAppContext().unregisterReceiver(headsetReceiver);
                } catch (IllegalArgumentException e) {/*ALREADY UNREGISTERED*/}
            }
        }

        this.positionInOrder = positionInOrder;
        startPending = false;

        if (!cast) {
            activateLocalPlayer();
        } else if (hasCastSession()) {
            ChromecastV3Service chromecastV3Service = new ChromecastV3Service(this, DataProvider.get());
            chromecastV3Service.init();
            activeService = chromecastV3Service;
        } else {
            // The route chosen in ChromecastService's dialog: it starts the current track itself
            // once connected to the receiver.
            if (chromecastService == null) {
                chromecastService = new ChromecastService(this, DataProvider.get());
            }
            chromecastService.init();
            activeService = chromecastService;
            return;
        }

        if (startPlaying && getCurrentTrackInfo() != null) {
            activeService.setPlayWhenReadyFromUser(true);
            activeService.playTrack(getCurrentTrackInfo(), position / 1000);
        }
    }

    /**
     * Opens ChromecastService's route chooser from the player. The route chosen there activates
     * that same service (setActive with cast), which then connects to the device.
     */
    public void openCastDialog(Activity activity) {
        if (!BeatApp.isPlayServicesAvailable(activity)) {
            return;
        }
        if (chromecastService == null) {
            chromecastService = new ChromecastService(this, DataProvider.get());
        }
        chromecastService.openDialog(activity);
    }

    /** The devices the cast button offers: those ChromecastService's route chooser lists. */
    public MediaRouteSelector castRouteSelector(Context context) {
        return ChromecastService.routeSelector(context);
    }

    /**
     * A new PlayerService each time: deactivate() releases the old one's media session for good.
     */
    private void activateLocalPlayer() {
        playerService = new PlayerService(this, DataProvider.get());
        playerService.init();
        playerService.setPlaybackSpeed(playbackSpeed);
        activeService = playerService;
        BeatApp.getAppContext().registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    private boolean hasCastSession() {
        try {
            return BeatApp.isPlayServicesAvailable(null)
                    && CastContext.getSharedInstance(BeatApp.getAppContext()).getSessionManager().getCurrentCastSession() != null;
        } catch (RuntimeException e) {
            // CastContext could not start (its module comes with Play services).
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Starting playback

    public void playTrackConfig(List<Track> tracks, HowPlay howPlay, int startIndex, long position, StreamContext streamContext) {
        playTrackConfig(tracks, howPlay, startIndex, position, streamContext, true);
    }

    public void playTrackConfig(Track track, HowPlay howPlay, int startIndex, long position, StreamContext streamContext) {
        List<Track> tracks = new ArrayList<>();
        tracks.add(track);
        playTrackConfig(tracks, howPlay, startIndex, position, streamContext, true);
    }

    /**
     * @param startIndex index in tracks of the track to start with
     * @param position   start position in seconds; 0 or less starts at the beginning
     * @param startPlaying false only sets the queue up; resume() then starts it
     */
    public void playTrackConfig(List<Track> tracks, HowPlay howPlay, int startIndex, long position, StreamContext streamContext, boolean startPlaying) {
        if (tracks == null || tracks.isEmpty()) {
            Logger.e(TAG, "playTrackConfig without tracks");
            return;
        }
        if (startsNow(howPlay)) {
            VibePlaybackHelper.get().releaseRadio();
        }
        playTrackInfos(toTrackInfos(tracks, streamContext), howPlay, startIndex, position, startPlaying,
                streamContext != null ? streamContext.getEntityId() : null);
    }

    /**
     * Plays the tracks of a container the caller built (search results), as params describes.
     */
    public void playTempTrackContainer(BeatPlaybackParams params, TempTrackContainer container, HowPlay howPlay) {
        List<TrackInfo> trackInfos = new ArrayList<>();
        for (TrackInfo trackInfo : container.getTracksInfo()) {
            trackInfos.add(trackInfo);
        }
        if (trackInfos.isEmpty()) {
            return;
        }
        if (startsNow(howPlay)) {
            VibePlaybackHelper.get().releaseRadio();
        }
        playTrackInfos(trackInfos, howPlay, params.offset, params.trackPosition, params.startPlaying, params.trackContainerId);
    }

    /**
     * Fetches the album from source ("db", "network", "db_and_network") and queues its tracks as
     * the action says once it arrives.
     */
    public void addAlbumToQueue(String albumId, String source, BroadcastAction.CustomAction action) {
        Logger.i(TAG, "addAlbumToQueue " + albumId + " " + action);
        if (action == BroadcastAction.CustomAction.PLAY_NOW || action == BroadcastAction.CustomAction.SHUFFLE_PLAY) {
            VibePlaybackHelper.get().releaseRadio();
        }
        pendingAlbums.put(albumId, action);
        // Without sync (offline mode) a network request publishes nothing: the stored album plays.
        DataProvider.get().requestAlbum(albumId, NetworkManager.get().canSync() ? source : "db", TYPE_ALBUM);
    }

    /**
     * Same as addAlbumToQueue for a playlist. Banner radio plays its playlists through here too,
     * so this leaves the radio running.
     */
    public void addPlaylistToQueue(String playlistId, String source, BroadcastAction.CustomAction action) {
        Logger.i(TAG, "addPlaylistToQueue " + playlistId + " " + action);
        pendingPlaylists.put(playlistId, action);
        DataProvider.get().requestPlaylist(playlistId, NetworkManager.get().canSync() ? source : "db", TYPE_PLAYLIST);
    }

    /**
     * Banner radio: plays the banner's playlist; at its end automaticSwitchToNext goes on with the
     * next radio banner.
     */
    public void playRadioPlaylist(String playlistId, Banner banner) {
        List<Banner> banners = new ArrayList<>();
        banners.add(banner);
        VibePlaybackHelper.get().playBannersRadio(banners, 0);
        addPlaylistToQueue(playlistId, "network", BroadcastAction.CustomAction.PLAY_NOW);
        sendBroadcast(new Intent("no.rensavo.PLAY_BACK_CONTROLLER_RADIO_CHANGE"));
    }

    /**
     * A radio program plays its stream URL live; the player shows it as a radio station.
     */
    public void playProgram(Program program) {
        Logger.i(TAG, "playProgram " + program.id);
        VibePlaybackHelper.get().releaseRadio();
        clearCurrentItem();
        this.program = program;
        stream = program;
        // PlayerService treats the raw stream URL like a test URL when it becomes ready.
        urlTest = program.url;
        // The stream player keeps the previous item's player and reports, so those end first.
        activeService.stop();
        activeService.setPlayWhenReadyFromUser(true);
        activeService.playStream(program.url);
        sendBroadcast(new Intent("no.rensavo.PLAY_BACK_CONTROLLER_RADIO_CHANGE"));
    }

    /**
     * Plays a podcast episode; while it is current there is no current queue track.
     */
    public void playEpisode(String episodeId) {
        Logger.i(TAG, "playEpisode " + episodeId);
        VibePlaybackHelper.get().releaseRadio();
        clearCurrentItem();
        this.episodeId = episodeId;
        activeService.setPlayWhenReadyFromUser(true);
        activeService.playEpisode(episodeId);
    }

    /**
     * Plays the queue track at positionInOrder from its beginning.
     */
    public void doPlayTrackContainer(boolean playWhenReady) {
        playCurrentTrack(playWhenReady, 0);
    }

    // ---------------------------------------------------------------------------------------
    // Transport

    /**
     * The sleep timer calls this from its own thread; ExoPlayer takes calls on the main thread
     * only.
     */
    public void pause() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::pause);
            return;
        }
        activeService.pause();
    }

    public void resume() {
        if (startPending && getCurrentTrackInfo() != null) {
            playCurrentTrack(true, pendingStartPosition);
            return;
        }
        activeService.resume();
    }

    public void stop() {
        activeService.stop();
    }

    /**
     * The user's "next": the following queue track, the first one after the last with repeat
     * "all", or the next banner of banner radio.
     */
    public void next() {
        if (getCurrentTrackInfo() == null) {
            return;
        }
        if (positionInOrder < trackQueue.getTracksIDs().size() - 1) {
            positionInOrder++;
            doPlayTrackContainer(true);
        } else if (BasePlayerService.REPEAT_ALL.equals(repeat)) {
            positionInOrder = 0;
            doPlayTrackContainer(true);
        } else {
            VibePlaybackHelper.get().playNextBanner(this);
        }
    }

    /**
     * The previous queue track; on the first one, the last with repeat "all", else the first one
     * again from its beginning.
     */
    public void prev() {
        if (getCurrentTrackInfo() == null) {
            return;
        }
        if (positionInOrder > 0) {
            positionInOrder--;
        } else if (BasePlayerService.REPEAT_ALL.equals(repeat)) {
            positionInOrder = trackQueue.getTracksIDs().size() - 1;
        }
        doPlayTrackContainer(true);
    }

    /**
     * Called by the player when a track has played to its end.
     */
    public void automaticSwitchToNext() {
        if (getCurrentTrackInfo() == null) {
            return;
        }
        if (BasePlayerService.REPEAT_SINGLE.equals(repeat)) {
            doPlayTrackContainer(true);
        } else if (positionInOrder < trackQueue.getTracksIDs().size() - 1) {
            positionInOrder++;
            doPlayTrackContainer(true);
        } else if (BasePlayerService.REPEAT_ALL.equals(repeat)) {
            positionInOrder = 0;
            doPlayTrackContainer(true);
        } else if (!VibePlaybackHelper.get().playNextBanner(this)) {
            Logger.i(TAG, "End of the queue");
        }
    }

    /**
     * @param position milliseconds
     */
    public void seekTo(long position) {
        activeService.seekTo(position);
    }

    public void seekWithType(boolean forward) {
        seekByType(forward, 1);
    }

    /**
     * Seeks steps of 15 seconds forward or back within the current item, kept inside it.
     */
    public void seekByType(boolean forward, int steps) {
        long position = getCurrentPosition() + (forward ? 1 : -1) * steps * SEEK_STEP;
        long duration = getDuration();
        if (duration > 0 && position > duration) {
            position = duration;
        }
        seekTo(Math.max(position, 0));
    }

    public void setPlayWhenReadyFromUser(boolean playWhenReadyFromUser) {
        activeService.setPlayWhenReadyFromUser(playWhenReadyFromUser);
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        activeService.setPlaybackSpeed(playbackSpeed);
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    /**
     * Shuffle on keeps the current track and puts it first, the rest in random order; shuffle off
     * brings back the order from before, without the tracks removed meanwhile.
     */
    public void doShuffle(boolean shuffle) {
        if (this.shuffle == shuffle) {
            return;
        }
        this.shuffle = shuffle;
        List<TrackInfo> tracks = trackQueue.getTracksIDs();
        TrackInfo current = positionInOrder < tracks.size() ? tracks.get(positionInOrder) : null;

        if (shuffle) {
            originalTrackQueue = new TrackQueue(trackQueue);
            shuffleTracks(tracks, current);
        } else {
            List<TrackInfo> order = new ArrayList<>(originalTrackQueue.getTracksIDs());
            order.retainAll(tracks);
            for (TrackInfo trackInfo : tracks) {
                if (!order.contains(trackInfo)) {
                    order.add(trackInfo);
                }
            }
            tracks.clear();
            tracks.addAll(order);
            positionInOrder = Math.max(indexOf(tracks, current), 0);
        }
        sendBroadcast(new Intent("no.rensavo.UPDATE_PLAYER_UI"));
        sendQueueChanged();
    }

    public boolean getShuffle() {
        return shuffle;
    }

    /**
     * @param repeat "none", "single" or "all"
     */
    public void setRepeat(String repeat) {
        this.repeat = repeat;
        sendBroadcast(new Intent("no.rensavo.UPDATE_PLAYER_UI"));
    }

    public String getRepeat() {
        return repeat;
    }

    // ---------------------------------------------------------------------------------------
    // State

    public boolean isPlaying() {
        return activeService.isPlaying();
    }

    public boolean isPausing() {
        return activeService.isPausing();
    }

    public boolean isFetchingUrl() {
        return activeService.isFetching();
    }

    /**
     * Milliseconds.
     */
    public long getCurrentPosition() {
        return activeService.getCurrentPosition();
    }

    public long getDuration() {
        return activeService.getDuration();
    }

    public int getBufferPercentage() {
        return activeService.getBufferPercentage();
    }

    /**
     * The queue track now current; null while an episode, program, stream or local file is
     * current, or the queue is empty.
     */
    public TrackInfo getCurrentTrackInfo() {
        if (episodeId != null || stream != null || localFile != null || urlTest != null) {
            return null;
        }
        List<TrackInfo> tracks = trackQueue.getTracksIDs();
        if (positionInOrder < 0 || positionInOrder >= tracks.size()) {
            return null;
        }
        return tracks.get(positionInOrder);
    }

    /**
     * The current track's id, or null without one.
     */
    public String getCurrentTrackInfoId() {
        TrackInfo trackInfo = getCurrentTrackInfo();
        return trackInfo != null ? trackInfo.getId() : null;
    }

    /**
     * The current track's id, or "-1" without one.
     */
    public String getCurrentTrackId() {
        TrackInfo trackInfo = getCurrentTrackInfo();
        return trackInfo != null ? trackInfo.getId() : "-1";
    }

    /**
     * Id of the album, playlist or other container the queue was started from.
     */
    public String getCurrentTrackContainerId() {
        return currentTrackContainerId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    /**
     * The radio station (or radio program) now streaming, else null.
     */
    public Radio getStream() {
        return stream;
    }

    public Program getProgram() {
        return program;
    }

    public LocalMedia getLocalFile() {
        return localFile;
    }

    /**
     * The raw stream URL now playing, else null.
     */
    public String getUrlTest() {
        return urlTest;
    }

    public TrackQueue getTrackQueue() {
        return trackQueue;
    }

    /**
     * The queue in its unshuffled order.
     */
    public TrackQueue getOriginalTrackQueue() {
        return shuffle ? originalTrackQueue : trackQueue;
    }

    /**
     * Replaces the queue as it is (the Chromecast receiver's queue).
     */
    public void setTrackQueue(TrackQueue trackQueue) {
        this.trackQueue = trackQueue;
        if (shuffle) {
            // The original order stays; its entries become the receiver's, which doShuffle matches.
            List<TrackInfo> original = originalTrackQueue.getTracksIDs();
            for (int i = 0; i < original.size(); i++) {
                for (TrackInfo trackInfo : trackQueue.getTracksIDs()) {
                    if (trackInfo.getId().equals(original.get(i).getId())) {
                        original.set(i, trackInfo);
                    }
                }
            }
        }
        sendQueueChanged();
    }

    public int getPositionInOrder() {
        return positionInOrder;
    }

    /**
     * Moves the current position only; doPlayTrackContainer plays it.
     */
    public void setPositionInOrder(int positionInOrder) {
        this.positionInOrder = positionInOrder;
    }

    // ---------------------------------------------------------------------------------------
    // Internals

    private boolean startsNow(HowPlay howPlay) {
        return howPlay == HowPlay.PLAY_NOW || howPlay == HowPlay.PLAY_SEEK || getCurrentTrackInfo() == null;
    }

    /**
     * PLAY_NOW and PLAY_SEEK replace the queue and start at startIndex (position in seconds);
     * PLAY_NEXT puts the tracks after the current one, ADD_TO_QUEUE at the end. Without a current
     * track every way starts the tracks now.
     */
    private void playTrackInfos(List<TrackInfo> trackInfos, HowPlay howPlay, int startIndex, long position, boolean startPlaying, String containerId) {
        Logger.i(TAG, "play " + trackInfos.size() + " tracks, " + howPlay + ", start " + startIndex + ", position " + position);
        TrackInfo current = getCurrentTrackInfo();

        if (current == null || howPlay == HowPlay.PLAY_NOW || howPlay == HowPlay.PLAY_SEEK) {
            clearCurrentItem();
            currentTrackContainerId = containerId;
            trackQueue = new TrackQueue(1);
            trackQueue.getTracksIDs().addAll(trackInfos);
            positionInOrder = Math.min(Math.max(startIndex, 0), trackInfos.size() - 1);
            if (shuffle) {
                originalTrackQueue = new TrackQueue(trackQueue);
                shuffleTracks(trackQueue.getTracksIDs(), trackQueue.getTracksIDs().get(positionInOrder));
            }
            sendQueueChanged();
            playCurrentTrack(startPlaying, Math.max(position, 0));
            return;
        }

        List<TrackInfo> tracks = trackQueue.getTracksIDs();
        if (howPlay == HowPlay.PLAY_NEXT) {
            tracks.addAll(positionInOrder + 1, trackInfos);
            if (shuffle) {
                List<TrackInfo> original = originalTrackQueue.getTracksIDs();
                original.addAll(indexOf(original, current) + 1, trackInfos);
            }
        } else {
            tracks.addAll(trackInfos);
            if (shuffle) {
                originalTrackQueue.getTracksIDs().addAll(trackInfos);
            }
        }
        sendQueueChanged();
    }

    private void playCurrentTrack(boolean playWhenReady, long position) {
        TrackInfo trackInfo = getCurrentTrackInfo();
        if (trackInfo == null) {
            return;
        }
        if (!playWhenReady) {
            // Set up without playing: the player stops and the screens show the current track.
            startPending = true;
            pendingStartPosition = position;
            activeService.stop();
            sendBroadcast(new Intent("no.rensavo.FORCE_UPDATE_PLAYER"));
            return;
        }
        startPending = false;
        activeService.setPlayWhenReadyFromUser(true);
        activeService.playTrack(trackInfo, position);
    }

    /**
     * Forgets the episode, stream, program and local file, so a queue track is current again.
     */
    private void clearCurrentItem() {
        episodeId = null;
        stream = null;
        program = null;
        localFile = null;
        urlTest = null;
        startPending = false;
    }

    private void shuffleTracks(List<TrackInfo> tracks, TrackInfo first) {
        List<TrackInfo> rest = new ArrayList<>(tracks);
        int firstIndex = indexOf(rest, first);
        if (firstIndex >= 0) {
            rest.remove(firstIndex);
        }
        Collections.shuffle(rest);
        tracks.clear();
        if (firstIndex >= 0) {
            tracks.add(first);
        }
        tracks.addAll(rest);
        positionInOrder = 0;
    }

    /**
     * Index of this very object (a track may be queued twice), or -1.
     */
    private static int indexOf(List<TrackInfo> tracks, TrackInfo trackInfo) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i) == trackInfo) {
                return i;
            }
        }
        return -1;
    }

    private static List<TrackInfo> toTrackInfos(List<?> tracks, StreamContext streamContext) {
        List<TrackInfo> trackInfos = new ArrayList<>();
        for (Object track : tracks) {
            trackInfos.add(new TrackInfo(((Track) track).id, streamContext));
        }
        return trackInfos;
    }

    /**
     * Queues an album's or playlist's tracks that arrived for addAlbumToQueue/addPlaylistToQueue.
     */
    private void queueTracks(List<Track> tracks, BroadcastAction.CustomAction action, StreamContext streamContext) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        switch (action) {
            case PLAY_NOW:
                playTrackInfos(toTrackInfos(tracks, streamContext), HowPlay.PLAY_NOW, 0, 0, true, streamContext.getEntityId());
                break;
            case PLAY_NEXT:
                playTrackInfos(toTrackInfos(tracks, streamContext), HowPlay.PLAY_NEXT, 0, 0, true, streamContext.getEntityId());
                break;
            case PLAY_LATER:
                playTrackInfos(toTrackInfos(tracks, streamContext), HowPlay.ADD_TO_QUEUE, 0, 0, true, streamContext.getEntityId());
                break;
            case SHUFFLE_PLAY:
                if (!shuffle) {
                    shuffle = true;
                    sendBroadcast(new Intent("no.rensavo.UPDATE_PLAYER_UI"));
                }
                playTrackInfos(toTrackInfos(tracks, streamContext), HowPlay.PLAY_NOW, new Random().nextInt(tracks.size()), 0, true, streamContext.getEntityId());
                break;
        }
    }

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("DataType");
            // With "db_and_network" a result may come twice; only the first one with tracks is queued.
            if (TYPE_ALBUM.equals(dataType)) {
                V2Result<AlbumType> result = intent.getParcelableExtra("V2ApiResult");
                if (result.errorRetrofit != null || result.data == null
                        || result.data.getTracks() == null || result.data.getTracks().isEmpty()) {
                    return;
                }
                BroadcastAction.CustomAction action = pendingAlbums.remove(result.data.getId());
                if (action != null) {
                    queueTracks(result.data.getTracks(), action, new StreamContext(result.data.getId(), StreamContext.EntityType.ALBUM));
                }
            } else if (TYPE_PLAYLIST.equals(dataType)) {
                V2Result<PlaylistType> result = intent.getParcelableExtra("V2ApiResult");
                if (result.errorRetrofit != null || result.data == null) {
                    return;
                }
                BroadcastAction.CustomAction action = pendingPlaylists.remove(result.data.getId());
                if (action != null) {
                    queueTracks(result.data.getTracks(), action, new StreamContext(result.data.getId(), StreamContext.EntityType.PLAYLIST));
                }
            }
        }
    };

    /**
     * "ActivePlayNow" tells whether a queue track is current.
     */
    private void sendQueueChanged() {
        Intent intent = new Intent("no.rensavo.TRACK_QUEUE_CHANGED");
        intent.putExtra("ActivePlayNow", getCurrentTrackInfo() != null);
        sendBroadcast(intent);
    }

    private void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }
}
