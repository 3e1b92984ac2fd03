package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.SelfParcel;

import org.json.JSONObject;

/**
 * Base for network-only requests whose data is the reply body as text; on failure errorRetrofit
 * holds the error body.
 */
public abstract class ReplyV2Request extends NetworkV2Request<String> {

    ReplyV2Request(String type) {
        super(type);
    }

    @Override
    String parseData(JSONObject object) {
        // A 204 reply has no body.
        return object != null ? object.toString() : "";
    }

    @Override
    protected SelfParcel<String> getSelfParcel() {
        return parcel -> parcel.readString();
    }
}
