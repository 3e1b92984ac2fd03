/*
 * Records how far the user has listened to each track and sends that progress to the server. An
 * in-memory map holds the latest stop position and change time per track; it is seeded from the
 * database and updated as reports are made. startProgress, pauseProgress, resumeProgress,
 * seekProgress and stopProgress drive a stopwatch and a repeating timer. Each tick, pause and stop
 * calls updateReport, which saves a report to the database and may send the stored reports in
 * batches. connectProgress sends pending reports, then resumes the most recent track, and runs
 * only once until clearProgresses. Every collaborator comes from a setter and must be set before
 * the other public methods are called.
 */
package no.rensavo.lib.playback;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.Solver;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.api.v2.IResultListener;
import no.rensavo.lib.api.v2.RequestV2Album;
import no.rensavo.lib.api.v2.RequestV2Progress;
import no.rensavo.lib.api.v2.RequestV2Track;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Progress;
import no.rensavo.lib.model.Report;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.Stopwatch;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgressesManager {

    /**
     * Created lazily by get(); it holds all playback and sync state, so every caller shares the
     * same current track, timer and map.
     */
    private static ProgressesManager instance;

    /**
     * Start of the current report interval, in whole seconds. updateReport moves it to the last
     * stop position after each report, and seekProgress sets it to the seek target.
     */
    private long start_position;
    /**
     * Last seek target in seconds. seekProgress adds the stopwatch's elapsed seconds to it to
     * estimate where playback is now.
     */
    private long seek_position;
    /**
     * Null or blank means no track is tracked, and updateReport then returns at once. A stop
     * clears it once its final report has run.
     */
    private String curTrackId;

    private Stopwatch stopwatch;
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Keyed by track id, one Progress per track. connectProgress fills it from the database,
     * addToMap updates it, and the getProgress methods read it.
     */
    private final HashMap<String, Progress> hpTrackProgress = new HashMap<>();
    private RestAPI restAPI;
    private LoginManager loginManager;
    private Solver solver;
    private NetworkManager networkManager;

    /**
     * Set after a seek has triggered an immediate report and reset by each run of updateReport, so
     * only the first seek between two reports sends an extra one.
     */
    private boolean firstUpdate = false;
    /**
     * Number of batch requests in flight. While it is above zero, sendReportOnServer starts no new
     * send.
     */
    private int countExecRequests = 0;
    /**
     * Used as both the first delay and the period of every report timer, so ticks come 5 s after a
     * (re)start and then every 5 s.
     */
    private int timerMillisLocal = 5000;
    /**
     * Epoch milliseconds of the last send attempt. Sends that are not forced are skipped within 2
     * minutes of it.
     */
    private long lastSendTimestamp = 0;
    /**
     * Album of the current track. Used on stop to detect the end of its last track.
     */
    private AlbumType curRelease;
    private boolean curOffline;
    private BeatDB beatDB;
    private ChangesManager changesManager;
    private PlaybackController playbackController;
    private int logCountdown = 2; // for show progress log for fast debugging
    private long lastStartPosForLogs = 0; // for show progress log for fast debugging
    /**
     * Set only after loadProgresses has fetched the album and started playback. While true,
     * connectProgress does nothing; clearProgresses resets it.
     */
    private boolean isConnected = false;

    private ProgressesManager() {
    }

    /**
     * The instance starts with no collaborators; the setters must run before any method that uses
     * the solver, database or login manager.
     */
    public static ProgressesManager get() {
        if (instance == null) {
            instance = new ProgressesManager();
        }
        return instance;
    }

    /**
     * Visitors and an inactive manager are skipped. After a successful connect, later calls do
     * nothing until clearProgresses.
     */
    public void connectProgress() {
        if (!solver.isProgressManagerActive()) {
            return;
        }
        if (loginManager.isVisitor()){
            return;
        }
        
        if(isConnected){
            return;
        }
        
        // Fill map from db
        hpTrackProgress.clear();
        // Replaces the map with stored progress so the getters have data before any network step
        // finishes.
        hpTrackProgress.putAll(beatDB.getTrackProgresses());

        if (networkManager.canSync()) {
            // loadProgresses runs once, through this listener, or directly when sendReportOnServer
            // returns early (not authenticated, or a request already running).
            final boolean[] loaded = {false};
            // The listener can fire once for each batch that succeeds, or once at once when no
            // reports are stored. The one-element array lets the lambda flip a captured flag so
            // loadProgresses runs only on the first of these. Example: 45 stored reports make
            // three batches and up to three callbacks, but only one load.
            if (!sendReportOnServer(true, (int code, String msg) -> {
                if (loaded[0]) return;
                loaded[0] = true;
                loadProgresses();
            })) {
                loadProgresses();
            }
        } else {
            loadProgresses();
        }
    }

    // load last progress and start play
    private void loadProgresses() {
        if (!solver.isProgressManagerActive()) {
            return;
        }
        Logger.i(".test          ", "loadProgresses");

        // load last Progress
        RequestV2Progress progress = new RequestV2Progress();
        // Only the first entry of the result is used, and only when its entity_type is "track".
        progress.setRequestType("db");
        progress.exec(new IResultListener<ArrayList<Progress>>() {

            // Each nested listener keeps its own flag, so a repeated onResult with data is ignored
            // after the first one.
            boolean isLoadedProgress = false;

            @Override
            public void onResult(V2Result<ArrayList<Progress>> result, String errMsg) {
                if (result.data != null && result.data.size() > 0 && result.data.get(0).entity_type.equals("track")) {
                    if(isLoadedProgress){return;};
                    isLoadedProgress = true;
                    String trackId = result.data.get(0).entity_id;
                    long stopPos = result.data.get(0).stop_position;
                    // Seeds the map with the loaded position and its change time before playback
                    // starts.
                    addToMap(trackId, stopPos, result.data.get(0).changed);
                    

                    // get track to find its album
                    new RequestV2Track(trackId).exec(new IResultListener<Track>() {
                        boolean isLoadedTrack = false;

                        @Override
                        public void onResult(V2Result<Track> result, String errMsg) {
                            if (result.data != null) {
                                if(isLoadedTrack){return;};
                                isLoadedTrack = true;
                                String albumId = result.data.albumId;

                                // Get album and play track
                                new RequestV2Album(albumId).exec(new IResultListener<AlbumType>() {

                                    boolean isLoadedAlbum = false;

                                    @Override
                                    public void onResult(V2Result<AlbumType> result, String errMsg) {
                                        if (result.data != null) {
                                            if(isLoadedAlbum){return;};
                                            isLoadedAlbum = true;
                                            // Set only here, so if the progress, track or album
                                            // step yields no data, the next connectProgress call
                                            // tries again.
                                            isConnected = true;

                                            // Falls back to index 0 when the track is not in the
                                            // album's list; if the id occurs more than once, the
                                            // loop keeps the last match.
                                            int startIndx = 0;
                                            //we need to find track index for begin play, in case we have several tracks in album
                                            for (int i = 0; i < result.data.getTracks().size(); i++) {
                                                if (result.data.getTracks().get(i).id.equals(trackId)) {
                                                    startIndx = i;
                                                }
                                            }
                                            Logger.i(".test          ", "playTrackConfig from loadProgresses");
                                            // The stop position comes from reports built from the
                                            // player position divided by 1000, so it is in
                                            // seconds.
                                            playbackController.playTrackConfig(result.data.getTracks(), PlaybackController.HowPlay.PLAY_SEEK,
                                                        startIndx, stopPos, new StreamContext(result.data.getId(), StreamContext.EntityType.ALBUM), false);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    public void startProgress(String trackId, boolean isOffline, DataProvider provider) {
        Logger.e(".test          ", "stopProgress");
        if (!solver.isProgressManagerActive()) {
            return;
        }
        Logger.i(".beat.ProgMan  ", "startProgress. trackId - " + trackId + " is offline: " + isOffline);
        // Switching to a different track resets both positions, so the new track's first report
        // starts at zero.
        if (curTrackId != null && !curTrackId.equals(trackId)) {
            start_position = 0;
            seek_position = 0;
        }
        curTrackId = trackId;
        curOffline = isOffline;

        // A new stopwatch and timer are made when none is running, which covers the first start,
        // restarts after a stop and starts while paused. pauseProgress has already cancelled the
        // old timer.
        if (!isRunning()) {
            stopwatch = new Stopwatch();
            stopwatch.start();
            logCountdown = 0;
            lastStartPosForLogs = 0;

            start_position = 0;
            seek_position = 0;
            firstUpdate = false;
            try {
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        updateReport(false, false);
                    }
                };
                // Timer.schedule throws IllegalStateException for a cancelled timer or a reused
                // task. Both are freshly made here, and the exception is only logged.
                timer.schedule(timerTask, timerMillisLocal, timerMillisLocal);
            } catch (IllegalStateException ex) {
                Log.i("Damn","resume error");
            }
        }
        // Looked up on every call, even while already running, so the end-of-book check always
        // uses the album of the latest track.
        curRelease = provider.getAlbumWithTacksByTrackId(curTrackId);
    }

    public boolean isRunning() {
        if(stopwatch==null) return false;
        return stopwatch.getCurState() == 1; // stopwatch state 1: running
    }
    
    public boolean isPaused() {
        if(stopwatch==null) return false;
        return stopwatch.getCurState() == 2; // stopwatch state 2: paused
    }

    public void stopProgress() {
        Logger.e(".test          ", "stopProgress");
        if (!solver.isProgressManagerActive()) {
            return;
        }
        Logger.i(".beat.ProgMan  ", "stop stopwatch for ProgressesManager");
        // Forces a network send, ignoring the 2-minute throttle, and tears down the track state.
        // The teardown happens later, inside the block updateReport posts to the main thread. If
        // no track is set, updateReport returns at once and the stopwatch and timer stay as they
        // are.
        updateReport(true, true);


    }

    public void pauseProgress() {
        if (!solver.isProgressManagerActive()) {
            return;
        }
        Logger.i(".beat.ProgMan  ", "pause stopwatch for ProgressesManager");
        // The report is posted before the stopwatch pauses here. When the posted block runs it
        // sees a paused stopwatch and reads the position from the player. Cancelling the timer
        // stops ticks while paused.
        updateReport(true, false);
        if (stopwatch != null) {
            stopwatch.pause();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public void resumeProgress() {
        if (!solver.isProgressManagerActive()) {
            return;
        }
        Logger.i(".beat.ProgMan  ", "resume stopwatch for ProgressesManager");
        if (stopwatch != null) {
            stopwatch.resume();
            // Any leftover timer is cancelled first, so only one timer ever ticks. Nothing happens
            // if no stopwatch exists, for example after a stop.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateReport(false, false);
                }
            };
            timer.schedule(timerTask, timerMillisLocal, timerMillisLocal);
        }
    }

    public void seekProgress(long pos) {
        if (!solver.isProgressManagerActive()) {
            return;
        }
        // Example: a seek to 120 followed 30 s later by a request for 150 matches the estimate and
        // is ignored.
        long curTimePosition = seek_position + stopwatch.getTimeSecs();
        if (pos == curTimePosition) {
            return;
        }
        Logger.i(".beat.ProgMan  ", "seek stopwatch to: " + pos);
        seek_position = pos;
        // Moving start_position to the target makes the next interval begin there, so the skipped
        // span is not reported as listened time.
        start_position = seek_position;
        if (!firstUpdate) {
            updateReport(false, false);
            firstUpdate = true;
        }
        // A fresh stopwatch counts elapsed time from the new seek_position. Starting it and then
        // pausing it keeps a paused player paused.
        if (stopwatch.getCurState() == 2) {
            stopwatch = new Stopwatch();
            stopwatch.start();
            stopwatch.pause();
        } else {
            stopwatch = new Stopwatch();
            stopwatch.start();
        }
        // Recreating the timer puts the next periodic report a full interval after the seek.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                updateReport(false, false);
            }
        };
        timer.schedule(timerTask, timerMillisLocal, timerMillisLocal);
    }

    // isStopProgressManager if "true" ProgressesManager should be stopped after update
    private void updateReport(boolean networkRequest, boolean isStopProgressManager) {
        // Ticks, pauses and stops with no track, with the manager off, or from a visitor produce
        // nothing.
        if(!ValidationUtils.present(curTrackId)) return;
        if (!solver.isProgressManagerActive()) return;
        if (loginManager.isVisitor()){
            return;
        }
        // Timer ticks come from a background thread. Posting puts the position read and all field
        // updates on the main thread, in the order the calls were made.
        new Handler(Looper.getMainLooper()).post(() -> {
            firstUpdate = false;
            if (stopwatch != null) {
                if (isRunning()) {
                    stopwatch.pause();
                    stopwatch.resume();
                }
                // The player position in milliseconds, truncated to whole seconds.
                long stop_position = playbackController.getCurrentPosition()/1000;
                if (logCountdown % 3 == 0){ // Show logs every 3 times, fast debug
                    Logger.i(".beat.ProgMan  ", "ProgressesManager - start: " + lastStartPosForLogs + " stop: " + stop_position);
                    lastStartPosForLogs = stop_position;
                    logCountdown = 0;
                }
                logCountdown++;
                // A report is written only if playback moved forward past start_position, or on a
                // stop. Example: start 100 and player at 95 saves nothing, but start_position
                // still becomes 95 further down.
                if (stop_position > start_position || isStopProgressManager) {

                    if (!loginManager.isVisitor()){
                        // On a stop with no movement, equal positions save no report, but the
                        // end-of-book check below still runs.
                        if (start_position != stop_position) {
                            // The report timestamp is in epoch seconds.
                            beatDB.saveSingleReportProgress(new Report("play.progress", curTrackId, new Date().getTime() / 1000, curOffline, start_position, stop_position));

                            addToMap(curTrackId, stop_position, new Date());
                            // Ticks pass false and so send at most once every 2 minutes. Pause and
                            // stop pass true and send unless a request is already in flight.
                            sendReportOnServer(networkRequest, null);
                        }

                        if (curRelease != null && curRelease.getTracks().size() > 0 && isStopProgressManager) {
                            Track lastTrack = curRelease.getTracks().get(curRelease.getTracks().size() - 1);

                            // Track duration is in milliseconds. Example: 3,600,000 ms gives 3600
                            // s, so a stop at 3595 s or later on the album's last track marks it
                            // finished.
                            if (lastTrack.id.equals(curTrackId) && (stop_position >= (lastTrack.duration / 1000 - 5))) {
                                Logger.i(".beat.ProgMan  ", "Last 5 sec of play. Mark book " + curRelease.getAlbumInfo().id + " as read. ");
                                changesManager.markReleaseAsFinished(curRelease.getId());
                                sendEndOfBook(curRelease);
                            }
                        }
                    }
                }
                // Consecutive reports therefore cover adjacent intervals.
                start_position = stop_position;
            } else {
                // Without a stopwatch the timer is cancelled so ticks stop; the field keeps the
                // cancelled timer.
                if (timer != null) {
                    timer.cancel();
                }
            }

            // Teardown comes after the report so that the report still had curTrackId.
            if (isStopProgressManager) {
                curTrackId = null;
                curRelease = null;

                if (stopwatch != null) {
                    stopwatch.stop();
                    stopwatch = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }

    /**
     * Changes the existing Progress in place, so any caller holding that object from
     * getProgressByTrack sees the new values. The cast to int drops the high bits of the long
     * position.
     */
    private void addToMap(String trackId, long stopPosition, Date changed) {
        if (hpTrackProgress.get(trackId) != null) {
            hpTrackProgress.get(trackId).stop_position = (int) stopPosition;
            hpTrackProgress.get(trackId).changed = changed;
        } else {
            hpTrackProgress.put(trackId, new Progress("", "track", trackId, (int) stopPosition, changed));
        }
    }

    /**
     * Returns the shared map entry itself, or null when the track has no progress.
     */
    public Progress getProgressByTrack(String trackId) {
        if (hpTrackProgress.get(trackId) == null) {
            return null;
        } else {
            return hpTrackProgress.get(trackId);
        }
    }

    /**
     * Epoch milliseconds of the last change, or null when there is no entry or no change time.
     */
    public Long getChangedTimeByTrack(String trackId) {
        if (hpTrackProgress.get(trackId) == null || hpTrackProgress.get(trackId).changed == null) {
            return null;
        } else {
            return getProgressByTrack(trackId).changed.getTime();
        }
    }

    /**
     * The track with the latest change time counts as current; on equal times the earlier index
     * wins. Tracks before it count as fully heard, so they return their duration in seconds. The
     * current track returns its stored stop, and later tracks return 0. With no progress at all,
     * index 0 is current. Example: tracks A, B, C, with B changed last at 300 s, give A's full
     * length, 300 and 0.
     */
    public int getProgressForTrack(AlbumType album, String trackId) {
        int curTrackPosition = 0;
        long changed = 0;
        for (int i = 0; i < album.getTracks().size(); i++) {
            if (getProgressByTrack(album.getTracks().get(i).id) != null && getProgressByTrack(album.getTracks().get(i).id).changed != null &&
                    getProgressByTrack(album.getTracks().get(i).id).changed.getTime() > changed) {
                changed = getProgressByTrack(album.getTracks().get(i).id).changed.getTime();
                curTrackPosition = i;
            }
        }
        for (int k = 0; k < album.getTracks().size(); k++) {
            if (album.getTracks().get(k).id.equals(trackId)) {
                if (k < curTrackPosition) {
                    return album.getTracks().get(k).duration / 1000;
                } else if (k == curTrackPosition) {
                    Progress curProgress = getProgressByTrack(album.getTracks().get(k).id);
                    if (curProgress == null) return 0;
                    return curProgress.stop_position;
                } else {
                    return 0;
                }
            }
        }
        Logger.i(".beat.ProgMan  ", "Progress not found for trackId - " + trackId + " in album - " + album.getId() + " " + album.getAlbumInfo().title);
        return 0;
    }

    public int getProgressForAlbum(AlbumType album) {
        // A null album or one with no tracks counts as 0 %.
        if (album == null || album.getTracks().size() == 0) {
            return 0;
        } else {
            return getProgressForTracks(album.getTracks());
        }
    }

    public int getProgressForAlbum(String releaseId) {
        // Reads the album from the database, not from the map or the network.
        AlbumType release = beatDB.getAlbumWithTracks(releaseId);
        if (release == null || release.getTracks().size() == 0) {
            return 0;
        } else {
            return getProgressForTracks(release.getTracks());
        }
    }

    // count progress for album or series
    public int getProgressForTracks(List<Track> tracksList) {
        // Returns a whole percentage rounded half up. Tracks before the current one count in full,
        // and the current one counts up to its stop, capped at its length. Example: lengths 600,
        // 1200 and 900 s, with the second track current at 300, give (600 + 300) / 2700 × 100 +
        // 0.5 = 33.8, which returns 33. If the total length is 0, the result is NaN, and casting
        // NaN to int gives 0.
        long progressSeconds = 0;
        long duration = 0;
        long changed = 0;
        int curTrackPosition = 0;
        for (int j = 0; j < tracksList.size(); j++) {
            if (getProgressByTrack(tracksList.get(j).id) != null && getProgressByTrack(tracksList.get(j).id).changed != null &&
                    getProgressByTrack(tracksList.get(j).id).changed.getTime() > changed) {
                changed = getProgressByTrack(tracksList.get(j).id).changed.getTime();
                curTrackPosition = j;
            }
        }
        for (int i = 0; i < tracksList.size(); i++) {
            duration += (long) (tracksList.get(i).duration / 1000);
            if (i < curTrackPosition) {
                progressSeconds += (long) (tracksList.get(i).duration / 1000);
            } else if (i == curTrackPosition) {
                if (getProgressByTrack(tracksList.get(i).id) != null) {
                    if (getProgressByTrack(tracksList.get(i).id).stop_position > tracksList.get(i).duration / 1000) {
                        progressSeconds += tracksList.get(i).duration / 1000;
                    } else {
                        progressSeconds += getProgressByTrack(tracksList.get(i).id).stop_position;
                    }
                }
            }
        }

        double newDouble = ((double) progressSeconds / (double) duration) * 100 + 0.5;
        return (int) newDouble;
    }

    public void clearProgresses() {
        // Only the in-memory map is dropped; stored progress and reports stay. connectProgress can
        // run again afterwards.
        hpTrackProgress.clear();
        isConnected = false;
    }

    // updateListener - called when the server has accepted the reports
    // return true if progress has been sent, else any other case - false
    private boolean sendReportOnServer(boolean networkRequest, UpdateListener updateListener) {
        if (!solver.isProgressManagerActive()) {
            return false;
        }
        // Only one send at a time: while any batch is in flight, this call returns false, and
        // connectProgress then loads directly.
        if (!loginManager.isAuthenticated() || countExecRequests > 0) {
            if (!loginManager.isAuthenticated()) {
                Logger.i("ProgressesManager: " + " Not Authenticated");
            } else {
                Logger.i("ProgressesManager: " + " Request is already running");
            }
            return false;
        }
        // Example: a tick sends at time t, and later ticks are skipped until t + 120 s. Forced
        // sends skip this check.
        if (!networkRequest) {
            if (lastSendTimestamp != 0) {
                long checkTime = new Date().getTime() - lastSendTimestamp;
                if (checkTime < 2 * 60 * 1000) {
                    return false;
                }
            }
        }
        // Set before the requests, so a failed attempt also starts the 2-minute wait.
        lastSendTimestamp = new Date().getTime();

        // Every stored report is sent, whatever its track.
        List<Report> reportList = beatDB.getAllReportsProgress();
        int count = 0;
        ArrayList<ArrayList<Report>> multiRep = new ArrayList<>();
        multiRep.add(new ArrayList<>());
        for (int i = 0; i < reportList.size(); i++) {
            count++;
            // Example: 45 reports are split 19, 20 and 6, because a new list begins when the
            // running count reaches each multiple of 20. Only the first list can be empty, and
            // only when no reports are stored.
            if (count % 20 == 0) {
                multiRep.add(new ArrayList<>());
            }
            Logger.i("ProgressesManager: Report - track id: " + reportList.get(i).track_id
                    + ", event: " + reportList.get(i).event + ", start: " + reportList.get(i).start_position
                    + ", stop: " + reportList.get(i).stop_position + ", isOffline: " + reportList.get(i).offline
                    + ", report duration " + reportList.get(i).duration);

            multiRep.get(count / 20).add(reportList.get(i));
        }

        for (int m = 0; m < multiRep.size(); m++) {
            if (multiRep.get(m).size() > 0) {
                countExecRequests++;
                int curIndex = m;
                HashMap<String, String> reqMap = new HashMap<>();
                Call<JSONObject> call = restAPI.api().sendBatch(new RequestBodyBuilder().setReport(multiRep.get(m), beatDB).build(), reqMap);
                // The callbacks run later, so the counter and the stored reports change after this
                // method has returned.
                call.enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        if (response.isSuccessful()) {
                            try {
                                JSONObject jsonData = response.body();
                                Log.i(".v2api         ", "ProgressesManager - response: " + response.toString());
                                if (jsonData != null && jsonData.has("responses")) {
                                    JSONArray responseList = jsonData.getJSONArray("responses");
                                    for (int i = 0; i < responseList.length(); i++) {
                                        // Each status is matched to the report at the same index
                                        // in the batch. Statuses from 202 to 399 leave the report
                                        // stored, so it is sent again next time.
                                        int status = responseList.getJSONObject(i).getInt("status");
                                        // A status of 400 or above, or of 200 or 201, deletes only
                                        // this one report.
                                        if (status >= 400) {
                                            Logger.i(".v2api         ", "ProgressesManager - response errors status: "
                                                    + status + " id: " + multiRep.get(curIndex).get(i).track_id);
                                            beatDB.deleteSingleReport(multiRep.get(curIndex).get(i).id);
                                        } else if (status == 200 || status == 201) {
                                            beatDB.deleteSingleReport(multiRep.get(curIndex).get(i).id);
                                        }
                                    }
                                    // Decremented once per batch, followed by a broadcast and a
                                    // listener call. With several batches, the counter stays above
                                    // zero until the last one ends.
                                    countExecRequests--;
                                    sendUpdateProgress();
                                    if (updateListener != null) {
                                        updateListener.onUpdate(1, "");
                                    }
                                } else {
                                    countExecRequests--;
                                }
                            } catch (JSONException e) {
                                countExecRequests--;
                                Logger.e(".v2api         ", e);
                            }
                        } else {
                            countExecRequests--;
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        // The check keeps the counter from going below zero.
                        if (countExecRequests > 0) {
                            countExecRequests--;
                        }
                    }
                });
            } else {  // if ArrayList of reports is empty we return code 1
                if (updateListener != null)
                    updateListener.onUpdate(1, "");
            }
        }
        // True means requests were started or none were needed; their results are not known yet.
        return true;
    }


    private void sendUpdateProgress() {
        // Local broadcast, so only receivers inside this app's process get it.
        Intent intent = new Intent("no.rensavo.UPDATE_PROGRESS_SENT");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    private void sendEndOfBook(AlbumType release) {
        if (!solver.finishedBookEnabled()) {
            return;
        }

        Intent intent = new Intent("no.rensavo.END_OF_LAST_TRACK");
        // putExtra with AlbumType compiles only because it is Serializable or Parcelable.
        // Receivers read the album under the key "V2ApiResult".
        intent.putExtra("V2ApiResult", release);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    /**
     * These setters supply the collaborators. The methods above dereference them without null
     * checks, so each one must be set first.
     */
    public void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public void setSolver(Solver solver) {
        this.solver = solver;
    }

    public void setBeatDB(BeatDB beatDB) {
        this.beatDB = beatDB;
    }

    public void setRestAPI(RestAPI restAPI) {
        this.restAPI = restAPI;
    }

    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    public void setChangesManager(ChangesManager changesManager) {
        this.changesManager = changesManager;
    }

    public void setNetworkManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }
}
