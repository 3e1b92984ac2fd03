package no.rensavo.lib.api;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.api.retrofit.UserAgentInterceptor;
import no.rensavo.lib.api.v2.RequestV2Stream;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.exceptions.EncryptionException;
import no.rensavo.lib.exceptions.StorageFullException;
import no.rensavo.lib.exceptions.StorageNotWritableException;
import no.rensavo.lib.exceptions.StreamWriteException;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ToastHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads tracks for offline use: a queue worked off one track at a time on a background thread,
 * each file written encrypted through StorageManager. Changes are broadcast as
 * no.rensavo.OFFLINE_SYNC with an OfflineSyncEvent (1 done, 2 downloading, 3 removed, 4 added,
 * 5 error or paused).
 */
public class OfflineManager {

    private static final String TAG = Logger.TAG_OFFLINE_SYNC;

    private static final int EVENT_DONE = 1;
    private static final int EVENT_PROGRESS = 2;
    private static final int EVENT_REMOVED = 3;
    private static final int EVENT_ADDED = 4;
    private static final int EVENT_ERROR = 5;
    /**
     * The track id of an event that concerns several tracks: receivers redraw every track.
     */
    private static final String ALL_TRACKS = "-1";

    // TrackStatusInformer statuses
    private static final int STATUS_NONE = 0;
    private static final int STATUS_MARKED = 1;
    private static final int STATUS_DOWNLOADING = 2;
    private static final int STATUS_DOWNLOADED = 3;

    private static OfflineManager instance;

    /**
     * Ids of the tracks waiting or being downloaded, in order. Also the lock of downloading and of
     * the status changes made by adds, removals and finished downloads.
     */
    private final LinkedHashSet<String> queue = new LinkedHashSet<>();
    private boolean downloading;
    /**
     * The track being downloaded, cleared when it is removed meanwhile. Guarded by queue.
     */
    private String downloadingTrackId;

    /**
     * Adds and removals read BeatDB and the files, so they run here, off the UI thread, in call
     * order.
     */
    private final ExecutorService controlExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private OfflineManager() {
    }

    public static synchronized OfflineManager get() {
        if (instance == null)
            instance = new OfflineManager();
        return instance;
    }

    /**
     * The caller has marked the track for download in BeatDB.
     */
    public void downloadTrack(String trackId) {
        controlExecutor.execute(() -> addTracks(Collections.singletonList(trackId), trackId));
    }

    public void downloadAlbum(AlbumType album) {
        List<String> ids = getIds(album.getTracks());
        controlExecutor.execute(() -> addTracks(ids, ALL_TRACKS));
    }

    public void downloadPlaylist(PlaylistType playlist) {
        List<String> ids = getIds(playlist.getTracks());
        controlExecutor.execute(() -> addTracks(ids, ALL_TRACKS));
    }

    /**
     * Deletes the album's tracks whose download mark the caller has cleared. Tracks still marked
     * (on their own or by another album or playlist) are kept.
     */
    public void removeAlbum(AlbumType album) {
        List<String> ids = getIds(album.getTracks());
        controlExecutor.execute(() -> removeTracks(ids));
    }

    public void removePlaylist(PlaylistType playlist) {
        List<String> ids = getIds(playlist.getTracks());
        controlExecutor.execute(() -> removeTracks(ids));
    }

    /**
     * Same rule as removeAlbum, for one track.
     */
    public void removeTrack(String trackId) {
        controlExecutor.execute(() -> removeTracks(Collections.singletonList(trackId)));
    }

    /**
     * Queues again every track marked for download in BeatDB that has no file yet, e.g. after a
     * restart or once downloads are possible again.
     */
    public void syncOfflineTracks() {
        controlExecutor.execute(() -> addTracks(BeatDB.get().getTrackIdsForDownload(), ALL_TRACKS));
    }

    public void fireSyncEvent(OfflineSyncEvent event) {
        Intent intent = new Intent("no.rensavo.OFFLINE_SYNC");
        intent.putExtra("OfflineSyncEvent", event);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    private void fireSyncEvent(int type, String trackId) {
        OfflineSyncEvent event = new OfflineSyncEvent();
        event.type = type;
        event.trackId = trackId;
        fireSyncEvent(event);
    }

    private List<String> getIds(List<Track> tracks) {
        List<String> ids = new ArrayList<>();
        if (tracks != null) {
            for (Track track : tracks) {
                ids.add(track.id);
            }
        }
        return ids;
    }

    private void addTracks(List<String> trackIds, String eventTrackId) {
        StorageManager storageManager = StorageManager.get();
        boolean added = false;
        for (String trackId : trackIds) {
            synchronized (queue) {
                if (queue.contains(trackId))
                    continue;
                if (storageManager.isTrackDownloaded(trackId)) {
                    TrackStatusInformer.setStatus(trackId, STATUS_DOWNLOADED);
                    continue;
                }
                queue.add(trackId);
                TrackStatusInformer.setStatus(trackId, STATUS_MARKED);
                added = true;
            }
        }
        if (added) {
            Logger.i(TAG, "Queued tracks for download");
            fireSyncEvent(EVENT_ADDED, eventTrackId);
        }
        startDownloads();
    }

    private void removeTracks(List<String> trackIds) {
        BeatDB beatDB = BeatDB.get();
        StorageManager storageManager = StorageManager.get();
        boolean removed = false;
        for (String trackId : trackIds) {
            if (beatDB.hasTrackAutoload(trackId))
                continue;
            boolean wasQueued;
            synchronized (queue) {
                // A download in progress sees the id gone and stops.
                wasQueued = queue.remove(trackId);
                if (trackId.equals(downloadingTrackId))
                    downloadingTrackId = null;
                TrackStatusInformer.setStatus(trackId, STATUS_NONE);
            }
            storageManager.deleteTrackStream(trackId);
            if (wasQueued)
                DownloadProgressManager.get().removeTrackProgress(trackId);
            removed = true;
        }
        if (removed) {
            Logger.i(TAG, "Removed offline tracks");
            fireSyncEvent(EVENT_REMOVED, ALL_TRACKS);
        }
    }

    private void startDownloads() {
        synchronized (queue) {
            if (downloading || queue.isEmpty())
                return;
            downloading = true;
        }
        downloadExecutor.execute(this::downloadQueue);
    }

    /**
     * Downloads until the queue is empty. Stops, leaving the queue as it is, when downloads are not
     * possible (no sync, or not on Wi-Fi with Wi-Fi only downloads) or the storage is full or not writable.
     */
    private void downloadQueue() {
        while (true) {
            String trackId;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    downloading = false;
                    return;
                }
                trackId = queue.iterator().next();
            }
            if (!canDownload()) {
                Logger.i(TAG, "Downloads paused: sync not possible");
                stopDownloads();
                fireSyncEvent(EVENT_ERROR, trackId);
                return;
            }
            if (!download(trackId)) {
                stopDownloads();
                return;
            }
        }
    }

    private void stopDownloads() {
        synchronized (queue) {
            downloading = false;
        }
    }

    /**
     * canSync also holds the "download only on Wi-Fi" setting.
     */
    private boolean canDownload() {
        return NetworkManager.get().canSync();
    }

    /**
     * Returns false when the queue has to stop.
     */
    private boolean download(String trackId) {
        Logger.i(TAG, "Download track " + trackId);
        synchronized (queue) {
            downloadingTrackId = trackId;
            if (queue.contains(trackId))
                TrackStatusInformer.setStatus(trackId, STATUS_DOWNLOADING);
        }
        DownloadProgressManager.get().setTrackProgress(trackId, 0);
        fireSyncEvent(EVENT_PROGRESS, trackId);

        StorageManager storageManager = StorageManager.get();
        try {
            String url = requestStreamUrl(trackId);
            if (url == null) {
                endDownload(trackId, false);
                return true;
            }
            // The track output stream appends, so a file left by an earlier attempt goes first.
            storageManager.deleteTrackStream(trackId);
            Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", UserAgentInterceptor.getUserAgent())
                    .build();
            try (Response response = httpClient.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    Logger.e(TAG, "Download of track " + trackId + " failed: HTTP " + response.code());
                    endDownload(trackId, false);
                    return true;
                }
                endDownload(trackId, writeTrack(trackId, response.body(), storageManager));
            }
            return true;
        } catch (StorageFullException e) {
            Logger.e(TAG, "Storage full");
            pauseDownload(trackId);
            ToastHelper.showToast(R.string.dialog_storage_full);
            return false;
        } catch (StorageNotWritableException e) {
            Logger.e(TAG, "Storage not writable");
            pauseDownload(trackId);
            ToastHelper.showToast(R.string.pref_storage_not_available);
            return false;
        } catch (IOException e) {
            Logger.e(TAG, e);
            // A connection lost on the way keeps the track queued for when downloads resume.
            if (!canDownload()) {
                pauseDownload(trackId);
                return false;
            }
            endDownload(trackId, false);
            return true;
        } catch (JSONException | StreamWriteException | EncryptionException e) {
            Logger.e(TAG, e);
            endDownload(trackId, false);
            return true;
        }
    }

    /**
     * The url of GET v2/tracks/{id}/stream ({"stream":{"id","url"}}), or null on an HTTP error
     * (403 without a subscription).
     */
    private String requestStreamUrl(String trackId) throws IOException, JSONException {
        retrofit2.Response<JSONObject> response = RestAPI.get().api().getTrackStream(trackId, RequestV2Stream.getHeaders()).execute();
        if (!response.isSuccessful() || response.body() == null) {
            Logger.e(TAG, "Stream of track " + trackId + " refused: HTTP " + response.code());
            return null;
        }
        return response.body().getJSONObject("stream").getString("url");
    }

    /**
     * Returns false when the track was removed while downloading.
     */
    private boolean writeTrack(String trackId, ResponseBody body, StorageManager storageManager)
            throws IOException, StorageNotWritableException, StreamWriteException, EncryptionException, StorageFullException {
        long total = body.contentLength();
        long written = 0;
        int lastProgress = 0;
        byte[] buffer = new byte[16 * 1024];
        try (InputStream in = body.byteStream();
             OutputStream out = storageManager.getTrackOutputStream(trackId, false)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                synchronized (queue) {
                    if (!queue.contains(trackId) || !trackId.equals(downloadingTrackId))
                        return false;
                }
                out.write(buffer, 0, read);
                written += read;
                if (total > 0) {
                    int progress = (int) (written * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        DownloadProgressManager.get().setTrackProgress(trackId, progress);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Takes the track off the queue. A failed track keeps its download mark (status 1) and is
     * queued again by the next syncOfflineTracks. A track removed meanwhile stays at status 0.
     */
    private void endDownload(String trackId, boolean done) {
        boolean removed;
        synchronized (queue) {
            // Removed and marked again meanwhile: it stays queued and downloads anew.
            if (!trackId.equals(downloadingTrackId) && queue.contains(trackId))
                return;
            removed = !queue.remove(trackId);
            if (!removed)
                TrackStatusInformer.setStatus(trackId, done ? STATUS_DOWNLOADED : STATUS_MARKED);
        }
        if (removed || !done)
            StorageManager.get().deleteTrackStream(trackId);
        DownloadProgressManager.get().removeTrackProgress(trackId);
        if (removed)
            return;
        Logger.i(TAG, "Track " + trackId + (done ? " downloaded" : " not downloaded"));
        fireSyncEvent(done ? EVENT_DONE : EVENT_ERROR, trackId);
    }

    /**
     * Leaves the track first in the queue, without its partial file.
     */
    private void pauseDownload(String trackId) {
        synchronized (queue) {
            if (queue.contains(trackId))
                TrackStatusInformer.setStatus(trackId, STATUS_MARKED);
        }
        StorageManager.get().deleteTrackStream(trackId);
        DownloadProgressManager.get().removeTrackProgress(trackId);
        fireSyncEvent(EVENT_ERROR, trackId);
    }
}
