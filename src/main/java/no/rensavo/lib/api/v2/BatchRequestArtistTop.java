package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.ArtistTop;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Artist page in one batch: the artist, its bio, its releases and (splash) its videos or (other
 * flavours) its top tracks, the lists limited to items start..end. Network only.
 */
public class BatchRequestArtistTop extends BatchV2Request<ArtistTop> {

    public static final String TYPE = "BatchRequestArtistTop";
    public static final String TYPE_SEE_ALL = "BatchRequestArtistTopSeeAll";

    private final String artistId;
    private final int start;
    private final int end;

    public BatchRequestArtistTop(String artistId, int start, int end) {
        super(TYPE);
        this.artistId = artistId;
        this.start = start;
        this.end = end;
    }

    /**
     * The order is the one ArtistTop.fromJsonV2 reads: artist, bio, releases, videos or tracks.
     */
    @Override
    void addRequests(JSONArray requests) throws JSONException {
        String base = "/v2/artists/" + artistId;
        String range = range(start, end);
        requests.put(subRequest(base, null));
        requests.put(subRequest(base + "/bio", null));
        requests.put(subRequest(base + "/releases?type=audio", range));
        if (config.checkFlavor("splash")) {
            requests.put(subRequest(base + "/releases?type=video", range));
        } else {
            requests.put(subRequest(base + "/tracks", range));
        }
    }

    private JSONObject subRequest(String url, String range) throws JSONException {
        JSONObject headers = new JSONObject();
        headers.put("X-Artist-Image-Sizes", coverSize);
        headers.put("X-Release-Cover-Sizes", coverSize);
        if (range != null) {
            headers.put("Range", range);
        }
        return getRequest(url, headers);
    }

    @Override
    ArtistTop newData() {
        return new ArtistTop();
    }

    @Override
    void readResponses(ArtistTop artistTop, JSONArray responses) throws JSONException {
        artistTop.fromJsonV2(responses, coverSize, artistId);
    }

    @Override
    protected SelfParcel<ArtistTop> getSelfParcel() {
        return parcel -> parcel.readParcelable(ArtistTop.class.getClassLoader());
    }
}
