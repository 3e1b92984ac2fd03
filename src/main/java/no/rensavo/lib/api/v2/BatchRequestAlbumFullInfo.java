package no.rensavo.lib.api.v2;

import java.util.HashMap;

import no.rensavo.lib.model.AlbumExtendInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra album page content in one batch: the artist's bio, the artist's other releases and
 * releases similar to the album. Network only.
 */
public class BatchRequestAlbumFullInfo extends DataFlowV2Request<AlbumExtendInfo> {

    public static final String TYPE = "albumFullInfo";

    private final String albumId;
    private final String artistId;
    private final String coverSize;

    public BatchRequestAlbumFullInfo(String albumId, String artistId) {
        super(TYPE);
        this.albumId = albumId;
        this.artistId = artistId;
        coverSize = ImageLoadHelper.albumListCoverSize();
        setRequestType("network");
    }

    @Override
    AlbumExtendInfo fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody()).build(), new HashMap<>()).enqueue(this);
    }

    /**
     * The order is the one AlbumExtendInfo.fromJsonV2 reads: bio, other releases, similar.
     */
    private JSONObject getRequestBody() {
        JSONObject body = new JSONObject();
        try {
            JSONArray requests = new JSONArray();
            requests.put(subRequest("/v2/artists/" + artistId + "/bio"));
            requests.put(subRequest("/v2/artists/" + artistId + "/releases"));
            requests.put(subRequest("/v2/releases/" + albumId + "/similar"));
            body.put("requests", requests);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return body;
    }

    private JSONObject subRequest(String url) throws JSONException {
        JSONObject headers = new JSONObject();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("Range", "0-19");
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
    AlbumExtendInfo parseData(JSONObject object) {
        AlbumExtendInfo info = new AlbumExtendInfo(albumId);
        try {
            if (object.has("responses")) {
                info.fromJsonV2(object.getJSONArray("responses"), coverSize);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return info;
    }

    @Override
    protected SelfParcel<AlbumExtendInfo> getSelfParcel() {
        return parcel -> parcel.readParcelable(AlbumExtendInfo.class.getClassLoader());
    }
}
