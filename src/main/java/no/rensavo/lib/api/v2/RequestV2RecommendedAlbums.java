package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Releases recommended to the user (GET v2/releases/recommended). Not cached.
 */
public class RequestV2RecommendedAlbums extends DataFlowV2Request<ArrayList<AlbumInfo>> {

    public static final String TYPE = "RequestV2RecommendedAlbums";

    private final String coverSize;

    public RequestV2RecommendedAlbums() {
        super(TYPE);
        coverSize = ImageLoadHelper.albumListCoverSize();
    }

    @Override
    ArrayList<AlbumInfo> fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().getRecommendedAlbums(getHeaders()).enqueue(this);
    }

    Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    @Override
    ArrayList<AlbumInfo> parseData(JSONObject object) {
        ArrayList<AlbumInfo> data = new ArrayList<>();
        try {
            JSONArray list = object.optJSONArray("releases");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    AlbumInfo item = new AlbumInfo();
                    item.fromJsonV2(list.getJSONObject(i), coverSize);
                    data.add(item);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return data;
    }

    @Override
    protected SelfParcel<ArrayList<AlbumInfo>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(AlbumInfo.CREATOR);
    }
}
