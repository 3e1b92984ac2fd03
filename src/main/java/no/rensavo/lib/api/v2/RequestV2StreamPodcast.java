/*
 * Asks for the stream of one podcast episode and sends no extra headers. completeRequest is stored
 * on the base as given. The StreamV2Request base parses the reply's "stream" object.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;

/**
 * Stream URL of a podcast episode (GET v2/episodes/{id}/stream).
 */
public class RequestV2StreamPodcast extends StreamV2Request {

    public static final String TYPE = "RequestV2StreamPodcast";

    private final String episodeId;

    public RequestV2StreamPodcast(String episodeId, boolean completeRequest) {
        super(TYPE);
        this.episodeId = episodeId;
        this.completeRequest = completeRequest;
    }

    @Override
    void fromWeb() {
        restAPI.api().getEpisodeStream(episodeId, new HashMap<>()).enqueue(this);
    }
}
