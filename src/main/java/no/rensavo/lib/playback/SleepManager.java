/*
 * Runs a one-shot sleep timer that pauses playback through the injected PlaybackController when
 * its time is up. start maps a mode index to a delay and schedules a java.util.Timer only when
 * none is active, and cancel stops the timer and forgets it; both are synchronized on the
 * instance. The timer task checks under the same lock that it still belongs to the current timer,
 * so a task from a cancelled timer cannot pause playback after a restart.
 */
package no.rensavo.lib.playback;

import java.util.Timer;
import java.util.TimerTask;

import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.utils.Logger;

public class SleepManager {

    /**
     * Delays are in milliseconds; the largest, 60 * 60 * 1000 = 3,600,000, fits in an int.
     */
    public static final int MODE_5_MIN = 5 * 60 * 1000;
    public static final int MODE_10_MIN = 10 * 60 * 1000;
    public static final int MODE_20_MIN = 20 * 60 * 1000;
    public static final int MODE_30_MIN = 30 * 60 * 1000;
    public static final int MODE_60_MIN = 60 * 60 * 1000;

    private PlaybackController playbackController;

    private static SleepManager instance;
    private Timer timer;

    public static SleepManager get() {
        if (instance == null) {
            instance = new SleepManager();
        }
        return instance;
    }

    private SleepManager() {
    }

    /**
     * Check for active Sleep mode
     */
    public boolean isRunning() {
        return timer != null;
    }

    /**
     * Start Sleep mode
     */
    public void start(int mode) {
        start(null, mode);
    }

    public synchronized void start(final UpdateListener updateListener, int modes) {
        // Indexes 0 to 4 pick 5, 10, 20, 30 or 60 minutes; any other value keeps the 5-minute
        // default and logs an empty mode name.
        int mode = MODE_5_MIN;
        String strMode = "";
        switch (modes) {
            case 0:
                strMode = "MODE_5_MIN";
                mode = MODE_5_MIN;
                break;
            case 1:
                strMode = "MODE_10_MIN";
                mode = MODE_10_MIN;
                break;
            case 2:
                strMode = "MODE_20_MIN";
                mode = MODE_20_MIN;
                break;
            case 3:
                strMode = "MODE_30_MIN";
                mode = MODE_30_MIN;
                break;
            case 4:
                strMode = "MODE_60_MIN";
                mode = MODE_60_MIN;
                break;
        }

        // While a timer is active, a second start keeps the existing countdown and its listener,
        // though the new listener is still notified below.
        if (timer == null) {
            final Timer newTimer = new Timer();
            timer = newTimer;
            newTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (SleepManager.this) {
                        // A task whose timer was replaced or cancelled exits without pausing.
                        if (timer != newTimer) {
                            return;
                        }
                        timer = null;
                    }
                    // Cancelling after the task fires ends the timer's background thread.
                    newTimer.cancel();
                    Logger.i("on Pause from Sleep mode. Time is up");
                    // setPlaybackController must have been called before the delay ends.
                    playbackController.pause();
                    if (updateListener != null) {
                        updateListener.onUpdate(0, "");
                    }
                }
            }, mode);
        }
        if (updateListener != null) {
            updateListener.onUpdate(0,"");
        }
        Logger.i(".ui_action     ", "Sleep mode activated for " + strMode);
    }

    /**
     * Cancel Sleep mode
     */
    public void cancel() {
        cancel(null);
    }

    public synchronized void cancel(final UpdateListener updateListener) {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // The listener is notified even when no timer was active.
        if (updateListener != null) {
            updateListener.onUpdate(0,"");
        }
    }

    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }
}
