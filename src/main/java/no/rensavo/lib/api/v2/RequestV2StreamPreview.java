/*
 * Asks for the preview stream of one track and sends no extra headers. Unlike the other stream
 * requests, it does not set completeRequest. The StreamV2Request base parses the reply.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;

/**
 * Stream URL of a track's preview (GET v2/tracks/{id}/stream/preview).
 */
public class RequestV2StreamPreview extends StreamV2Request {

    public static final String TYPE = "RequestV2StreamPreview";

    private final String trackId;

    public RequestV2StreamPreview(String trackId) {
        super(TYPE);
        this.trackId = trackId;
    }

    @Override
    void fromWeb() {
        restAPI.api().getTrackStreamPreview(trackId, new HashMap<>()).enqueue(this);
    }
}
