package no.rensavo.lib.api.v2;

import java.util.Collections;
import java.util.Map;

import no.rensavo.lib.data.StreamingQualityManager;

/**
 * Stream URL of a track (GET v2/tracks/{id}/stream).
 */
public class RequestV2Stream extends StreamV2Request {

    public static final String TYPE = "RequestV2Stream";

    private final String trackId;

    public RequestV2Stream(String trackId, boolean completeRequest) {
        super(TYPE);
        this.trackId = trackId;
        this.completeRequest = completeRequest;
    }

    @Override
    void fromWeb() {
        restAPI.api().getTrackStream(trackId, getHeaders()).enqueue(this);
    }

    /** The audio format of the chosen streaming quality, which the server streams. */
    public static Map<String, String> getHeaders() {
        return Collections.singletonMap("X-Audio-Format", StreamingQualityManager.get().getCurrentAudioFormat().getAudioFormat());
    }
}
