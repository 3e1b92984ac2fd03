package no.rensavo.lib.api.v2;

/**
 * Searches tracks by text; one page of Track.
 */
public class RequestV2SearchTracks extends TrackPageV2Request {

    public static final String TYPE = "RequestV2SearchTracks";

    /**
     * query is URL-encoded already; start and end are the item range (inclusive), -1 for the
     * first page.
     */
    public RequestV2SearchTracks(String query, int start, int end) {
        super(TYPE, query, start, end);
    }

    @Override
    void fromWeb() {
        restAPI.api().searchTracks(query, getHeaders()).enqueue(this);
    }
}
