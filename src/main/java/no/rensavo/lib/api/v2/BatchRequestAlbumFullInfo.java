package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.AlbumExtendInfo;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra album page content in one batch: the artist's bio, the artist's other releases and
 * releases similar to the album. Network only.
 */
public class BatchRequestAlbumFullInfo extends BatchV2Request<AlbumExtendInfo> {

    public static final String TYPE = "albumFullInfo";

    private final String albumId;
    private final String artistId;

    public BatchRequestAlbumFullInfo(String albumId, String artistId) {
        super(TYPE);
        this.albumId = albumId;
        this.artistId = artistId;
    }

    /**
     * The order is the one AlbumExtendInfo.fromJsonV2 reads: bio, other releases, similar.
     */
    @Override
    void addRequests(JSONArray requests) throws JSONException {
        requests.put(subRequest("/v2/artists/" + artistId + "/bio"));
        requests.put(subRequest("/v2/artists/" + artistId + "/releases"));
        requests.put(subRequest("/v2/releases/" + albumId + "/similar"));
    }

    private JSONObject subRequest(String url) throws JSONException {
        JSONObject headers = new JSONObject();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("Range", "0-19");
        return getRequest(url, headers);
    }

    @Override
    AlbumExtendInfo newData() {
        return new AlbumExtendInfo(albumId);
    }

    @Override
    void readResponses(AlbumExtendInfo info, JSONArray responses) throws JSONException {
        info.fromJsonV2(responses, coverSize);
    }

    @Override
    protected SelfParcel<AlbumExtendInfo> getSelfParcel() {
        return parcel -> parcel.readParcelable(AlbumExtendInfo.class.getClassLoader());
    }
}
