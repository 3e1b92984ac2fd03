/*
 * Loads one track through the DataFlowV2Request steps: fromDb reads the stored copy and fromWeb
 * fetches it from the server. The cover size is fixed in the constructor, so the header that asks
 * for it and the parsing that reads it agree. A fetched track is not written back, since updatesDB
 * returns false and updateDb does nothing.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * One track, from the database and/or GET v2/tracks/{id}.
 */
public class RequestV2Track extends DataFlowV2Request<Track> {

    public static final String TYPE = "GetTrackV2";

    private final String trackId;
    private final String coverSize;

    public RequestV2Track(String trackId) {
        super(TYPE);
        this.trackId = trackId;
        coverSize = ImageLoadHelper.trackCoverSize();
    }

    @Override
    Track fromDb() {
        return beatDB.getTrack(trackId);
    }

    @Override
    void fromWeb() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        // Only the release cover size is sent; the track's covers are parsed at the same coverSize
        // in parseData.
        restAPI.api().getTrack(trackId, headers).enqueue(this);
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    @Override
    Track parseData(JSONObject object) {
        // A reply without a "track" object gives null data instead of an exception.
        JSONObject js = object.optJSONObject("track");
        if (js == null) {
            return null;
        }
        Track track = new Track();
        track.fromJsonV2(js, coverSize, true);
        return track;
    }

    @Override
    protected SelfParcel<Track> getSelfParcel() {
        return parcel -> parcel.readParcelable(Track.class.getClassLoader());
    }
}
