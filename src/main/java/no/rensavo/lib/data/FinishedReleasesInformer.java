package no.rensavo.lib.data;

import java.util.ArrayList;

import no.rensavo.lib.model.GroupsOfAlbums;

/**
 * Caches the id of the user's group of finished releases (the first stored group of type 6).
 */
public class FinishedReleasesInformer {

    private static String finishedId;

    private FinishedReleasesInformer() {
    }

    /**
     * Null while no finished group is stored.
     */
    public static synchronized String getFinishedId() {
        if (finishedId == null) {
            ArrayList<GroupsOfAlbums> finished = BeatDB.get().getGroupsOfAlbums(6);
            if (finished.size() > 0) {
                finishedId = finished.get(0).id;
            }
        }
        return finishedId;
    }

    /**
     * Drops the cached id, so the next getFinishedId reads it from the database again.
     */
    public static synchronized void reset() {
        finishedId = null;
    }
}
