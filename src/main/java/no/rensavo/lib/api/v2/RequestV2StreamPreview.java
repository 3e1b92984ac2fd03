package no.rensavo.lib.api.v2;

import java.util.HashMap;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Stream;

import org.json.JSONObject;

/**
 * Stream URL of a track's preview (GET v2/tracks/{id}/stream/preview). A refused stream (e.g. 403 "Subscription required") leaves data null with
 * status and errorRetrofit set.
 */
public class RequestV2StreamPreview extends DataFlowV2Request<Stream> {

    public static final String TYPE = "RequestV2StreamPreview";

    private final String trackId;

    public RequestV2StreamPreview(String trackId) {
        super(TYPE);
        this.trackId = trackId;
        setRequestType("network");
    }

    @Override
    Stream fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().getTrackStreamPreview(trackId, new HashMap<>()).enqueue(this);
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    @Override
    Stream parseData(JSONObject object) {
        JSONObject js = object.optJSONObject("stream");
        if (js == null) {
            return null;
        }
        Stream stream = new Stream();
        stream.fromJsonV2(js);
        return stream;
    }

    @Override
    protected SelfParcel<Stream> getSelfParcel() {
        return parcel -> parcel.readParcelable(Stream.class.getClassLoader());
    }
}
