/*
 * Base class for a player: subclasses supply the playback operations, while this class owns the
 * current and previous state codes and a flag for play requested by the user. State transitions go
 * through the package-private changeState. It ignores a repeated state, logs the old and new state
 * with the controller's current track id and position, and shifts the old state into
 * previousState. It then broadcasts the new code locally under the action no.rensavo.PLAYBACK with
 * the extra PlaybackEvent. The controller given to the constructor must be non-null before any
 * state change, because changeState reads from it.
 */
package no.rensavo.lib.playback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.utils.Logger;

public abstract class BasePlayerService {

    public static final String REPEAT_ALL = "all";
    public static final String REPEAT_SINGLE = "single";
    public static final String REPEAT_NONE = "none";

    /**
     * State codes are plain ints from 0 to 9. getStateString maps each one to a name and any other
     * value to "Unknown state" plus the number, so 12 gives "Unknown state 12".
     */
    public static final int STATE_UNINITIALIZED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FETCHING_URL = 3;
    public static final int STATE_TRACK_COMPLETED = 4;
    public static final int STATE_ERROR_FETCHING = 5;
    public static final int STATE_ERROR_STREAMING_NOT_ALLOWED = 6;
    public static final int STATE_ERROR_STREAMING_NOT_AVAILABLE = 7;
    public static final int STATE_STOPPED = 8;
    public static final int STATE_IDLE = 9;

    public static final int BLOCK_UI_FOR_SELECTED_DELAY = 100;

    // currentState is the latest state, previousState is the second to last state
    private int currentState = STATE_UNINITIALIZED;
    private int previousState = STATE_UNINITIALIZED;

    /**
     * Set from outside through setPlayWhenReadyFromUser and left for subclasses to read, since
     * this class itself never reads it.
     */
    protected boolean playWhenReadyFromUser;

    protected PlaybackController playbackController;

    /**
     * Starts as an empty string rather than null, so getLastErrorMessage returns "" until
     * something in this package assigns it.
     */
    String lastErrorMessage = "";

    public BasePlayerService(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    public void setPlayWhenReadyFromUser(boolean playWhenReadyFromUser) {
        this.playWhenReadyFromUser = playWhenReadyFromUser;
    }

    public abstract void playEpisode(String episodeId);

    public abstract void playEpisode(String episodeId, long startAt);

    public abstract void playUrlTest(String url);

    public abstract void playTrack(TrackInfo trackInfo);

    public abstract void playTrack(TrackInfo trackInfo, long seekTo);

    public abstract void playFromFile(LocalMedia localMedia);

    public abstract void setStartPosition(long startAt);

    public abstract void replay();

    public abstract void pause();

    public abstract void stop();

    public abstract void resume();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void deactivate();

    public abstract void playFromRawWithAnotherPlayer(int rawId);

    public abstract void setPlaybackSpeed(float playbackSpeed);

    public abstract boolean isPlaying();

    public abstract boolean isPausing();

    public abstract boolean isFetching();

    public abstract void seekTo(long position);

    public abstract void playStream(String streamUrl);

    public abstract int getBufferPercentage();

    public abstract float getPlaybackSpeed();

    public abstract void setVolume(float volume);

    /**
     * Returns the latest code stored by changeState, which is STATE_UNINITIALIZED until the first
     * change.
     */
    public int getState() {
        return currentState;
    }

    /**
     * Updated only when the state actually changes: after UNINITIALIZED, then FETCHING_URL, then
     * PLAYING, then PLAYING again, this still holds FETCHING_URL.
     */
    public int getPreviousState() {
        return previousState;
    }

    public String getPreviousStateString() {
        return getStateString(previousState);
    }

    public String getCurrentStateString() {
        return getStateString(currentState);
    }

    public static String getStateString(int state) {
        switch (state) {
            case STATE_PLAYING:
                return "PLAYING";
            case STATE_PAUSED:
                return "PAUSED";
            case STATE_FETCHING_URL:
                return "FETCHING_URL";
            case STATE_TRACK_COMPLETED:
                return "TRACK_COMPLETED";
            case STATE_ERROR_FETCHING:
                return "ERROR_FETCHING";
            case STATE_ERROR_STREAMING_NOT_AVAILABLE:
                return "ERROR_STREAMING_NOT_AVAILABLE";
            case STATE_ERROR_STREAMING_NOT_ALLOWED:
                return "ERROR_STREAMING_NOT_ALLOWED";
            case STATE_IDLE:
                return "IDLE";
            case STATE_STOPPED:
                return "STOPPED";
            case STATE_UNINITIALIZED:
                return "UNINITIALIZED";
            default:
                return "Unknown state " + state;
        }
    }

    void changeState(int newState) {
        // Calling this with the current state does nothing: nothing is logged, previousState is
        // kept and no broadcast is sent.
        if (currentState != newState) {
            // Built before the fields change, using "none" when the controller has no track info
            // and its track id otherwise, plus the controller's position.
            String prettyStateString = " (now playing: 'track "
                    + (playbackController.getCurrentTrackInfo() == null ? "none"
                        : playbackController.getCurrentTrackInfoId())
                    + "', progress: '" + playbackController.getCurrentPosition()
                    + "')";

            Logger.i(".playback      ", "changeState " + getStateString(currentState) + " --> " + getStateString(newState) + prettyStateString);
            // The old value must be copied before currentState is overwritten, or both fields
            // would end up holding the new state.
            previousState = currentState;
            currentState = newState;
            // Runs after the assignment because the broadcast carries currentState, so receivers
            // get the new code.
            firePlaybackEvent();
        }
    }

    String getLastErrorMessage() {
        return lastErrorMessage;
    }

    private void firePlaybackEvent() {
            // Only the state code is sent, so a receiver that needs the previous state or the
            // error text must ask this object for it.
            Intent intent = new Intent("no.rensavo.PLAYBACK");
            intent.putExtra("PlaybackEvent", currentState);
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }
}
