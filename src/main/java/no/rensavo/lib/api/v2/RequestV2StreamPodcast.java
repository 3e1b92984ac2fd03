package no.rensavo.lib.api.v2;

import java.util.HashMap;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Stream;

import org.json.JSONObject;

/**
 * Stream URL of a podcast episode (GET v2/episodes/{id}/stream). A refused stream (e.g. 403 "Subscription required") leaves data null with
 * status and errorRetrofit set.
 */
public class RequestV2StreamPodcast extends DataFlowV2Request<Stream> {

    public static final String TYPE = "RequestV2StreamPodcast";

    private final String episodeId;

    public RequestV2StreamPodcast(String episodeId, boolean completeRequest) {
        super(TYPE);
        this.episodeId = episodeId;
        this.completeRequest = completeRequest;
        setRequestType("network");
    }

    @Override
    Stream fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().getEpisodeStream(episodeId, new HashMap<>()).enqueue(this);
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
