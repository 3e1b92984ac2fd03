package no.rensavo.lib.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory download status of every track: 0 not downloaded, 1 marked for download, 2
 * downloading, 3 downloaded.
 */
public class TrackStatusInformer {

    private static final Map<String, Integer> statuses = new ConcurrentHashMap<>();

    private TrackStatusInformer() {
    }

    /**
     * Rebuilds the statuses: tracks marked for download in the database get 1, tracks with an
     * offline file get 3.
     */
    public static void fill() {
        statuses.clear();
        for (String trackId : BeatDB.get().getTrackIdsForDownload()) {
            statuses.put(trackId, 1);
        }
        for (String trackId : StorageManager.get().getOfflineTrackFiles()) {
            statuses.put(trackId, 3);
        }
    }

    public static int getStatus(String trackId) {
        if (trackId == null) return 0;
        Integer status = statuses.get(trackId);
        return status == null ? 0 : status;
    }

    public static void setStatus(String trackId, int status) {
        if (status == 0) {
            statuses.remove(trackId);
        } else {
            statuses.put(trackId, status);
        }
    }
}
