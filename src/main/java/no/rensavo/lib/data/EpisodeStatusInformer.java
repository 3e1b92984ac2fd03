package no.rensavo.lib.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory download status of every podcast episode: 0 not downloaded, 1 marked for download, 2
 * downloading, 3 downloaded.
 */
public class EpisodeStatusInformer {

    private static final Map<String, Integer> statuses = new ConcurrentHashMap<>();

    private EpisodeStatusInformer() {
    }

    /**
     * Rebuilds the statuses from the offline files: each episode with a file gets 3.
     */
    public static void fill() {
        statuses.clear();
        for (String episodeId : StorageManager.get().getOfflineEpisodeFiles()) {
            statuses.put(episodeId, 3);
        }
    }

    public static int getStatus(String episodeId) {
        if (episodeId == null) return 0;
        Integer status = statuses.get(episodeId);
        return status == null ? 0 : status;
    }

    public static void setStatus(String episodeId, int status) {
        if (status == 0) {
            statuses.remove(episodeId);
        } else {
            statuses.put(episodeId, status);
        }
    }
}
