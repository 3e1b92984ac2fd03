/*
 * Fetches one page of an artist's top tracks; paging, headers and track parsing come from
 * TrackPageV2Request, and only the endpoint is chosen here.
 */
package no.rensavo.lib.api.v2;

/**
 * One page of an artist's top tracks.
 */
public class RequestV2ArtistTracks extends TrackPageV2Request {

    public static final String TYPE = "RequestV2ArtistTracks";

    public RequestV2ArtistTracks(String artistId, int start, int end) {
        super(TYPE, artistId, start, end);
    }

    @Override
    void fromWeb() {
        restAPI.api().getArtistTracks(query, getHeaders()).enqueue(this);
    }
}
