package no.rensavo.lib.model;

import java.util.List;

/**
 * Anything that holds a playable list of tracks (album, playlist, temporary container).
 */
public interface ITrackContainer {

    String getId();

    /**
     * One TrackInfo per track, in play order.
     */
    List<TrackInfo> getTracksInfo();
}
