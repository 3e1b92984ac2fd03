/*
 * Loads the home-screen featured artists. The cached list comes from getArtistsHomescreen and the
 * network list from getFeaturedArtists. Parsing matches the favourite-artists request, and results
 * are stored with updateArtistList. No login state is checked.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2FeaturedArtists extends DataFlowV2Request<ArrayList<Artist>> {

    public static final String TYPE = "GetFeaturedArtists";

    private String coverSize;

    public RequestV2FeaturedArtists() {
        super(TYPE);
        coverSize = ImageLoadHelper.albumListCoverSize();
    }

    @Override
    ArrayList<Artist> fromDb() {
        return beatDB.getArtistsHomescreen();
    }

    @Override
    void fromWeb() {
        // Enqueued whenever the base class allows the web call, with no user id involved.
        restAPI.api().getFeaturedArtists(getHeaders()).enqueue(this);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Artist-Image-Sizes", coverSize);
        headers.put("X-Release-Cover-Sizes", coverSize);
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
