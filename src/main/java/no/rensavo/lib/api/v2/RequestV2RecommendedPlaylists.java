package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Playlists recommended to the user (GET v2/playlists/recommended). Not cached.
 */
public class RequestV2RecommendedPlaylists extends DataFlowV2Request<ArrayList<PlaylistInfo>> {

    public static final String TYPE = "GetRecommendedPlaylists";

    private final String coverSize;

    public RequestV2RecommendedPlaylists() {
        super(TYPE);
        coverSize = ImageLoadHelper.playlistListTrackThumbCoverSize();
    }

    @Override
    ArrayList<PlaylistInfo> fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().getRecommendedPlaylists(getHeaders()).enqueue(this);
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
    ArrayList<PlaylistInfo> parseData(JSONObject object) {
        ArrayList<PlaylistInfo> data = new ArrayList<>();
        try {
            JSONArray list = object.optJSONArray("playlists");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    PlaylistInfo item = new PlaylistInfo();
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
    protected SelfParcel<ArrayList<PlaylistInfo>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(PlaylistInfo.CREATOR);
    }
}
