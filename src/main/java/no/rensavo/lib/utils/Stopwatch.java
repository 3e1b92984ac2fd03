package no.rensavo.lib.utils;

import android.os.SystemClock;

/**
 * Measures elapsed time, leaving out the time spent paused. State 0 is not running (new or
 * stopped), 1 running, 2 paused.
 */
public class Stopwatch {

    private static final int STATE_STOPPED = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSED = 2;

    private int curState = STATE_STOPPED;
    /** Time counted before the current running stretch. */
    private long accumulatedMs = 0;
    /** Start of the current running stretch. */
    private long runningSinceMs = 0;

    /**
     * Starts counting from zero.
     */
    public void start() {
        accumulatedMs = 0;
        runningSinceMs = SystemClock.elapsedRealtime();
        curState = STATE_RUNNING;
    }

    public void pause() {
        if (curState == STATE_RUNNING) {
            accumulatedMs += SystemClock.elapsedRealtime() - runningSinceMs;
            curState = STATE_PAUSED;
        }
    }

    public void resume() {
        if (curState == STATE_PAUSED) {
            runningSinceMs = SystemClock.elapsedRealtime();
            curState = STATE_RUNNING;
        }
    }

    /**
     * Stops counting; the time measured so far stays readable.
     */
    public void stop() {
        pause();
        curState = STATE_STOPPED;
    }

    private long getTimeMs() {
        if (curState == STATE_RUNNING) {
            return accumulatedMs + SystemClock.elapsedRealtime() - runningSinceMs;
        }
        return accumulatedMs;
    }

    public long getTimeSecs() {
        return getTimeMs() / 1000;
    }

    public int getCurState() {
        return curState;
    }
}
