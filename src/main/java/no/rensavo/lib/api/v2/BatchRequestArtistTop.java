package no.rensavo.lib.api.v2;

import java.util.HashMap;

import no.rensavo.lib.model.ArtistTop;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Artist page in one batch: the artist, its bio, its releases and (splash) its videos or (other
 * flavours) its top tracks, the lists limited to items start..end. Network only.
 */
public class BatchRequestArtistTop extends DataFlowV2Request<ArtistTop> {

    public static final String TYPE = "BatchRequestArtistTop";
    public static final String TYPE_SEE_ALL = "BatchRequestArtistTopSeeAll";

    private final String artistId;
    private final int start;
    private final int end;
    private final String coverSize;

    public BatchRequestArtistTop(String artistId, int start, int end) {
        super(TYPE);
        this.artistId = artistId;
        this.start = start;
        this.end = end;
        coverSize = ImageLoadHelper.albumListCoverSize();
        setRequestType("network");
    }

    @Override
    ArtistTop fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody()).build(), new HashMap<>()).enqueue(this);
    }

    /**
     * The order is the one ArtistTop.fromJsonV2 reads: artist, bio, releases, videos or tracks.
     */
    private JSONObject getRequestBody() {
        JSONObject body = new JSONObject();
        try {
            String base = "/v2/artists/" + artistId;
            String range = range(start, end);
            JSONArray requests = new JSONArray();
            requests.put(subRequest(base, null));
            requests.put(subRequest(base + "/bio", null));
            requests.put(subRequest(base + "/releases?type=audio", range));
            if (config.checkFlavor("splash")) {
                requests.put(subRequest(base + "/releases?type=video", range));
            } else {
                requests.put(subRequest(base + "/tracks", range));
            }
            body.put("requests", requests);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return body;
    }

    private JSONObject subRequest(String url, String range) throws JSONException {
        JSONObject headers = new JSONObject();
        headers.put("X-Artist-Image-Sizes", coverSize);
        headers.put("X-Release-Cover-Sizes", coverSize);
        if (range != null) {
            headers.put("Range", range);
        }
        JSONObject request = new JSONObject();
        request.put("method", "GET");
        request.put("url", url);
        request.put("headers", headers);
        return request;
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    @Override
    ArtistTop parseData(JSONObject object) {
        ArtistTop artistTop = new ArtistTop();
        try {
            if (object.has("responses")) {
                artistTop.fromJsonV2(object.getJSONArray("responses"), coverSize, artistId);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return artistTop;
    }

    @Override
    protected SelfParcel<ArtistTop> getSelfParcel() {
        return parcel -> parcel.readParcelable(ArtistTop.class.getClassLoader());
    }
}
