/*
 * Loads one banner by id from the network only and parses the answer's "banner" object into a
 * Banner. The request asks for banner images and release covers in a single size and for playlist
 * tracks to be included with it. Nothing is read from or written to the database.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * One banner with the full content of its link, for the banner's see-all screen (GET v2/banners/{id}).
 */
public class RequestV2BannerSeeAll extends NetworkV2Request<Banner> {

    public static final String TYPE = "RequestV2BannerSeeAll";

    private final String id;
    private final String coverSize;

    public RequestV2BannerSeeAll(String id) {
        super(TYPE);
        this.id = id;
        coverSize = ImageLoadHelper.albumListCoverSize();
    }

    @Override
    void fromWeb() {
        Map<String, String> headers = new HashMap<>();
        // Both image headers get the album list size, the same value later passed to fromJsonV2.
        headers.put("X-Banner-Image-Sizes", coverSize);
        headers.put("X-Release-Cover-Sizes", coverSize);
        // Asks the backend to embed playlist tracks in the answer.
        headers.put("X-Include", "playlist-tracks");
        restAPI.api().getBanner(id, headers).enqueue(this);
    }

    @Override
    Banner parseData(JSONObject object) {
        // An answer without a "banner" object gives null data.
        JSONObject js = object.optJSONObject("banner");
        if (js == null) {
            return null;
        }
        Banner data = new Banner();
        data.fromJsonV2(js, coverSize);
        return data;
    }

    @Override
    protected SelfParcel<Banner> getSelfParcel() {
        return parcel -> parcel.readParcelable(Banner.class.getClassLoader());
    }
}
