package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged user's favourite tracks (GET v2/users/{id}/favourites/tracks); the network answer
 * marks them favourite in the database.
 */
public class RequestV2FavouriteTracks extends DataFlowV2Request<ArrayList<Track>> {

    public static final String TYPE = "RequestV2FavouriteTracks";

    private final String coverSize;

    public RequestV2FavouriteTracks() {
        super(TYPE);
        coverSize = ImageLoadHelper.trackCoverSize();
    }

    @Override
    ArrayList<Track> fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        if (LoginManager.get().isVisitor()) {
            result.data = new ArrayList<>();
            publishResult("network");
            return;
        }
        restAPI.api().getFavoriteTracks(LoginManager.get().getLoggedUserId(), getHeaders()).enqueue(this);
    }

    Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    @Override
    void updateDb() {
        beatDB.updateTracks(result.data);
        for (Track track : result.data) {
            beatDB.setTrackFavourite(track.id, true);
            beatDB.setTrackInFavouritePlaylist(track.id, true);
        }
    }

    @Override
    ArrayList<Track> parseData(JSONObject object) {
        ArrayList<Track> data = new ArrayList<>();
        try {
            JSONArray list = object.optJSONArray("tracks");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    Track item = new Track();
                    item.fromJsonV2(list.getJSONObject(i), coverSize, true);
                    data.add(item);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return data;
    }

    @Override
    protected SelfParcel<ArrayList<Track>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(Track.CREATOR);
    }
}
