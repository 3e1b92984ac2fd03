package no.rensavo.lib.playback;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.TrackInfo;

/**
 * Ordered list of the tracks to play, each a TrackInfo (id and stream context).
 */
public class TrackQueue {

    /**
     * The kind of queue; 1 is the ordinary play queue.
     */
    private int type;
    private List<TrackInfo> tracks = new ArrayList<>();

    public TrackQueue(int type) {
        this.type = type;
    }

    /**
     * A new queue of the same type holding the same TrackInfo objects in a list of its own.
     */
    public TrackQueue(TrackQueue trackQueue) {
        this.type = trackQueue.type;
        this.tracks.addAll(trackQueue.tracks);
    }

    public void addToQueue(TrackInfo trackInfo) {
        tracks.add(trackInfo);
    }

    /**
     * The live list: callers reorder and remove entries in place (QueueActivity).
     */
    public List<TrackInfo> getTracksIDs() {
        return tracks;
    }
}
