/*
 * Fetches one album with its tracks. The cached copy comes from getAlbumWithTracks, the network
 * copy from getAlbum, and it is stored back with updateAlbumWithTracks. The request headers depend
 * on the flavor, on billing being active and on whether the book is purchased. parseData clears
 * the removed-from-catalog mark that the base class sets through setBookRemovedFromCatalog after a
 * 404.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

public class RequestV2Album extends DataFlowV2Request<AlbumType> {

    public static final String TYPE = "GetAlbumV2";
    public static final String TYPE_PLAYER = "GetAlbumV2Player";
    public static final String TYPE_SHARE = "GetAlbumV2Share";

    private String albumId;
    private String coverSize;
    /**
     * Read from the database only in the constructor and only for the "fabel" flavor. When true,
     * getHeaders adds X-Shop: purchased.
     */
    public boolean isPurchased = false;

    public RequestV2Album(String albumId) {
        super(TYPE);
        coverSize = ImageLoadHelper.albumListCoverSize();
        this.albumId = albumId;
        if (config.checkFlavor("fabel")) {
            isPurchased = beatDB.isBookPurchased(albumId);
        }
    }

    @Override
    AlbumType fromDb() {
        return beatDB.getAlbumWithTracks(albumId);
    }

    @Override
    void fromWeb() {
        restAPI.api().getAlbum(albumId, getHeaders(isPurchased)).enqueue(this);
    }

    @Override
    void updateDb() {
        beatDB.updateAlbumWithTracks(result.data);
    }

    /**
     * The first matching flavor branch picks X-Include, and active billing adds release-prices.
     * For example, "gp" with billing on gives "release-reviews, release-notes, release-prices".
     * The parameter hides the field, and fromWeb passes the field in.
     */
    public Map<String, String> getHeaders(boolean isPurchased) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);

        if (config.checkFlavor("fabel")) {
            headers.put("X-Actor-Image-Sizes", coverSize);
        }

        if (config.checkFlavor("gp", "digi", "vibe")) {
            if (BeatApp.solver().config().isBillingActivate()) {
                headers.put("X-Include", "release-reviews, release-notes, release-prices");
            } else {
                headers.put("X-Include", "release-reviews, release-notes");
            }
        } else if (config.checkFlavor("fabel")) {
            if (BeatApp.solver().config().isBillingActivate()) {
                headers.put("X-Include", "release-reviews, release-notes, release-prices, release-rating, series-releases");
            } else {
                headers.put("X-Include", "release-reviews, release-notes, release-rating, series-releases");
            }
        } else {
            headers.put("X-Include", "release-reviews, release-notes");
        }

        if (isPurchased) {
            headers.put("X-Shop", "purchased");
        }

        return headers;
    }

    @Override
    AlbumType parseData(JSONObject object) {
        // Any response that reaches parsing clears a mark left by an earlier 404.
        beatDB.setRemovedFromCatalog(albumId, false);
        AlbumType data = new AlbumType();
        data.fromJsonV2(object, coverSize);
        return data;
    }

    public void setBookRemovedFromCatalog() {
        beatDB.setRemovedFromCatalog(albumId, true);
    }

    @Override
    protected SelfParcel<AlbumType> getSelfParcel() {
        return parcel -> parcel.readParcelable(AlbumType.class.getClassLoader());
    }
}
