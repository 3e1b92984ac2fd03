package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Stream;

import org.json.JSONObject;

/**
 * Base for the stream URL requests. A refused stream (e.g. 403 "Subscription required") leaves
 * data null with status and errorRetrofit set.
 */
public abstract class StreamV2Request extends NetworkV2Request<Stream> {

    StreamV2Request(String type) {
        super(type);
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
