/*
 * Loads the user's favourite artists. The cached list comes from getArtistsFavourite, the network
 * list from getFavoriteArtists, and it is stored with updateArtistList. The network call is made
 * only for an authenticated user, while the database read has no login check.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2FavouriteArtists extends DataFlowV2Request<ArrayList<Artist>> {

    public static final String TYPE = "GetFavouriteArtists";
    private String coverSize;

    private final LoginManager loginManager;

    public RequestV2FavouriteArtists() {
        super(TYPE);
        coverSize = ImageLoadHelper.albumListCoverSize();
        this.loginManager = LoginManager.get();
    }

    @Override
    ArrayList<Artist> fromDb() {
        return beatDB.getArtistsFavourite();
    }

    @Override
    void fromWeb() {
        // When the user is not authenticated nothing is enqueued, so no network result is
        // published.
        if (loginManager.isAuthenticated()) {
            restAPI.api().getFavoriteArtists(loginManager.getLoggedUserId(), getHeaders()).enqueue(this);
        }
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        // The same size string is used for artist images and for release covers.
        headers.put("X-Artist-Image-Sizes", coverSize);
        return headers;
    }

    @Override
    void updateDb() {
        beatDB.updateArtistList(result.data);
    }

    @Override
    ArrayList<Artist> parseData(JSONObject object) {

        // A missing "artists" key gives an empty list. If an entry throws, the artists parsed
        // before it are kept.
        ArrayList<Artist> data = new ArrayList<>();
        try {
            if (object.has("artists")) {
                JSONArray releaseList = object.getJSONArray("artists");
                for (int i = 0; i < releaseList.length(); i++) {
                    JSONObject artist_data = releaseList.getJSONObject(i);
                    Artist artist = new Artist();
                    artist.fromJsonV2(artist_data, coverSize, coverSize, true);
                    data.add(artist);
                }
            }
        } catch (JSONException je) {
            Logger.e(".v2api         ", je);
        }

        return data;
    }

    @Override
    protected SelfParcel<ArrayList<Artist>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(Artist.CREATOR);
    }
}
