package no.rensavo.lib.api.v2;

import java.util.HashMap;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Stream;

import org.json.JSONObject;

/**
 * Stream URL of a track (GET v2/tracks/{id}/stream). A refused stream (e.g. 403 "Subscription required") leaves data null with
 * status and errorRetrofit set.
 */
public class RequestV2Stream extends DataFlowV2Request<Stream> {

    public static final String TYPE = "RequestV2Stream";

    private final String trackId;

    public RequestV2Stream(String trackId, boolean completeRequest) {
        super(TYPE);
        this.trackId = trackId;
        this.completeRequest = completeRequest;
        setRequestType("network");
    }

    @Override
    Stream fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().getTrackStream(trackId, new HashMap<>()).enqueue(this);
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
