/*
 * Tracks how long each track plays, stores play.started and play.ended reports in BeatDB, and
 * uploads the stored reports to the server in batches. One shared Stopwatch times playback:
 * startReport creates it, pauseReport and resumeReport pause and resume it, and stopReport stops
 * it and clears the current track. The BeatDB, RestAPI and RewardsManager fields are filled only
 * through their setters, and stopReport and sendReportOnServer need them set. sendReportOnServer
 * reads every stored report, splits them into batches and deletes each report the server accepts,
 * while countExecRequests stops a new upload from starting as long as earlier batches are still
 * pending.
 */
package no.rensavo.lib.playback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.Report;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.Stopwatch;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportsManager {

    /**
     * Lazily created by get() and shared for the whole process.
     */
    private static ReportsManager instance;
    /**
     * Times the current play and is null when no play is tracked; startReport reuses a running
     * one, so switching tracks without stopReport does not reset the count.
     */
    private Stopwatch stopwatch;
    private TrackInfo trackInfo;
    /**
     * Offline flag captured in startReport and reused in the play.ended report.
     */
    private boolean curOffline;
    /**
     * Number of batch uploads still waiting for a callback; sendReportOnServer starts nothing
     * while it is above zero.
     */
    private int countExecRequests = 0;

    private RestAPI restAPI;
    private BeatDB beatDB;
    private RewardsManager rewardsManager;

    private ReportsManager() {
    }

    public static ReportsManager get() {
        if (instance == null) {
            instance = new ReportsManager();
        }
        return instance;
    }

    /**
     * Checks if is stopwatch running or paused
     *
     * @return True if is running
     */
    public boolean isRunning() {
        // Stopwatch state 1 means running
        return stopwatch == null ? false : stopwatch.getCurState() == 1;
    }

    /**
     * Checks if is stopwatch running or paused
     *
     * @return True if is paused
     */
    public boolean isPaused() {
        // Stopwatch state 2 means paused
        return stopwatch == null ? false : stopwatch.getCurState() == 2;
    }

    public void startReport(TrackInfo track, boolean offline, boolean isLogged, boolean isGuest) {
        if (ValidationUtils.present(PlaybackController.get().getEpisodeId())){
            return;
        }

        // A repeated call for the track already being reported does nothing, and track must not be
        // null. stopReport clears trackInfo, so the same track can be reported again after a stop.
        if (track.equals(trackInfo)) {
            return;
        }
        trackInfo = track;
        curOffline = offline;

        // Keep the running stopwatch if there is one
        if (stopwatch == null) {
            stopwatch = new Stopwatch();
            stopwatch.start();
        }

        BeatDB beatDB = BeatDB.get();
        beatDB.updateRecentlyPlayed(trackInfo, new Date());
        DataProvider.get().requestRecentlyPlayedTracks();
        // The time is in whole seconds since the epoch (1234567 ms becomes 1234), and the duration
        // is the stopwatch's elapsed seconds so far.
        beatDB.saveSingleReportStarted(new Report("play.started",
        		trackInfo.getId(), new Date().getTime() / 1000, curOffline, stopwatch.getTimeSecs(),
                trackInfo.getStreamContext() != null ?  trackInfo.getStreamContext().toString() : ""));

        // Each start also tries to upload everything stored, including the report just saved.
        sendReportOnServer(isLogged, isGuest);
    }

    public void pauseReport() {
        if (stopwatch != null) {
            stopwatch.pause();
        }
    }

    public void resumeReport() {
        if (stopwatch != null) {
            stopwatch.resume();
        }
    }

    /**
     * To stop stopwatch and send report to server with event "play.ended"
     *
     */
    public void stopReport(boolean isCompleted, boolean needSend, boolean isLogged, boolean isGuest) {
        // Without a stopwatch nothing is saved or sent, but the track is still cleared below.
        if (stopwatch != null) {
            stopwatch.stop();
            if (isCompleted) {
                // Only completed plays get a play.ended record; a stop that is not completed drops
                // the timing.
                beatDB.saveSingleReportEnded(new Report("play.ended",
                		trackInfo.getId(), new Date().getTime() / 1000, curOffline, stopwatch.getTimeSecs(),
                        trackInfo.getStreamContext() != null ?  trackInfo.getStreamContext().toString() : ""));
            }

            // Send on server
            if (needSend) {
                sendReportOnServer(isLogged, isGuest);
            }
        }
        // Clearing both lets the next startReport create a fresh stopwatch and accept any track.
        stopwatch = null;
        trackInfo = null;
    }

    /**
     * Send report to server
     */
    public void sendReportOnServer(boolean isLogged, boolean isGuest) {

        // check if logged in
        if (isLogged && countExecRequests <= 0) {

            // Started reports come first in the list, then ended ones; the list returned by
            // getAllReportsStarted must accept addAll.
            List<Report> allReports = beatDB.getAllReportsStarted();
            allReports.addAll(beatDB.getAllReportsEnded());

            // A new batch opens before item i whenever i + 1 is a multiple of 20. With 45 reports
            // the batches hold items 0–18, 19–38 and 39–44, which is 19, 20 and 6 reports. With no
            // stored reports, one empty batch is still sent.
            int lengthList = 20;
            int count = 0;
            ArrayList<ArrayList<Report>> multilist = new ArrayList<>();
            multilist.add(new ArrayList<>());
            for (int i = 0; i < allReports.size(); i++) {
                if ((i + 1) % lengthList == 0) {
                    multilist.add(new ArrayList<>());
                    count++;
                }
                Logger.i("ReportsManager: Report - trackId: " + allReports.get(i).track_id + ", event: "
                        + allReports.get(i).event + ", time: " + allReports.get(i).time + ", isOffline: "
                        + allReports.get(i).offline + ", duration: " + allReports.get(i).duration);
                multilist.get(count).add(allReports.get(i));
            }

            // Try send list of Reports
            for (int i = 0; i < multilist.size(); i++) {
                // Counted before enqueue, so a call that arrives while batches are pending is
                // refused.
                countExecRequests++;
                Logger.i("ReportsManager: Try send " + multilist.get(i).size());

                RequestBodyBuilder requestBody = new RequestBodyBuilder().setReport(multilist.get(i), beatDB);
                // Copied to an effectively final local so the callback knows which batch it
                // answers.
                int index = i;
                retrofit2.Call<JSONObject> call = restAPI.api().sendBatch(requestBody.build(), new HashMap<>());
                call.enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        if (response.isSuccessful()) {
                            try {
                                JSONObject error = response.body();
                                // Entries in responses are matched to the batch by position: entry
                                // j is read as the result for report j of this batch.
                                if (error.has("responses")) {
                                    JSONArray errors = error.getJSONArray("responses");
                                    for (int j = 0; j < errors.length(); j++) {
                                        int statusError = errors.getJSONObject(j).getInt("status");
                                        // A status of 400 or more is only logged and the report
                                        // stays stored for the next upload. Only 200 and 201
                                        // remove a report; any other status also leaves it in
                                        // place.
                                        if (statusError >= 400) {
                                            Logger.i(".v2api         ", "ReportsManager - response errors" + " status: "
                                                    + statusError + " id: " + multilist.get(index).get(j).track_id);
                                        } else if (statusError == 200 || statusError == 201) {
                                            // Delete from BD by id
                                            beatDB.deleteSingleReport(multilist.get(index).get(j).id);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Logger.e(".v2api         ", e);
                            } finally {
                                // Runs whether or not parsing succeeded, so the counter drops and
                                // the reward balance is refreshed for every successful HTTP
                                // answer.
                                countExecRequests--;
                                rewardsManager.loadRewardBalance(isGuest);
                            }
                        } else {
                            // An unsuccessful HTTP status keeps every report of the batch and
                            // skips the balance refresh.
                            countExecRequests--;
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        // The counter is kept from going below zero here.
                        if (countExecRequests > 0) {
                            countExecRequests--;
                        }
                    }
                });
            }
        } else {
            if (!isLogged) {
                Logger.i("ReportsManager:  Not Authenticated");
            } else {
                Logger.i("ReportsManager:  Request is already running");
            }
        }
    }

    public void setBeatDB(BeatDB beatDB) {
        this.beatDB = beatDB;
    }

    public void setRestAPI(RestAPI restAPI) {
        this.restAPI = restAPI;
    }

    public void setRewardsManager(RewardsManager rewardsManager) {
        this.rewardsManager = rewardsManager;
    }
}
