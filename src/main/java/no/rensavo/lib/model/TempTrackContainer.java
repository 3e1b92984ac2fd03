package no.rensavo.lib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A play list built on the fly from track ids (e.g. search results), not stored anywhere.
 */
public class TempTrackContainer implements ITrackContainer {

    /** Id of every temporary container. */
    public static final String ID = "temp";

    private final List<TrackInfo> tracksInfo = new ArrayList<>();

    public TempTrackContainer() {
    }

    /**
     * Replaces the content with one TrackInfo per id, all with streamContext (may be null).
     */
    public void fillTrackIds(List<String> trackIds, StreamContext streamContext) {
        tracksInfo.clear();
        for (String id : trackIds)
            tracksInfo.add(new TrackInfo(id, streamContext));
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public List<TrackInfo> getTracksInfo() {
        return tracksInfo;
    }
}
