package no.rensavo.lib.api;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.rensavo.lib.BeatApp;

/**
 * Download progress in percent of the tracks OfflineManager is downloading; each change is
 * broadcast as no.rensavo.UPDATE_TRACK_DOWNLOAD_PROGRESS with extra "TrackId".
 */
public class DownloadProgressManager {

    private static DownloadProgressManager instance;

    private final Map<String, Integer> progresses = new ConcurrentHashMap<>();

    private DownloadProgressManager() {
    }

    public static synchronized DownloadProgressManager get() {
        if (instance == null)
            instance = new DownloadProgressManager();
        return instance;
    }

    /**
     * 0 for a track that is not being downloaded.
     */
    public int getTrackProgress(String trackId) {
        if (trackId == null)
            return 0;
        Integer progress = progresses.get(trackId);
        return progress == null ? 0 : progress;
    }

    public void setTrackProgress(String trackId, int progress) {
        progresses.put(trackId, progress);
        sendProgressChanged(trackId);
    }

    /**
     * Called when the download of the track ends, fails or is cancelled.
     */
    public void removeTrackProgress(String trackId) {
        progresses.remove(trackId);
        sendProgressChanged(trackId);
    }

    private void sendProgressChanged(String trackId) {
        Intent intent = new Intent("no.rensavo.UPDATE_TRACK_DOWNLOAD_PROGRESS");
        intent.putExtra("TrackId", trackId);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }
}
