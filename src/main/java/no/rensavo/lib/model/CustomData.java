package no.rensavo.lib.model;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.playback.TrackQueue;

/**
 * Queue state sent to a Cast receiver as media custom data (written with Gson): position, current and
 * original queue, shuffle and repeat.
 */
public class CustomData {

    private final int position;
    private final List<TrackInfo> tracks;
    private final List<TrackInfo> originalTracks;
    private final boolean shuffle;
    private final String repeat;

    public CustomData(int position, TrackQueue trackQueue, TrackQueue originalTrackQueue, boolean shuffle, String repeat) {
        this.position = position;
        this.tracks = trackQueue == null ? new ArrayList<>() : new ArrayList<>(trackQueue.getTracksIDs());
        this.originalTracks = originalTrackQueue == null ? new ArrayList<>() : new ArrayList<>(originalTrackQueue.getTracksIDs());
        this.shuffle = shuffle;
        this.repeat = repeat;
    }
}
