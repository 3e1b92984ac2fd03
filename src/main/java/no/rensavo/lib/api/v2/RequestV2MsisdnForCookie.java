/*
 * Asks the backend for the phone number, with its signature, of the mobile connection the request
 * arrives over, for auto-login. The call is network only, with no headers. The whole answer is
 * parsed into a MsisdnResponse.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;

import no.rensavo.lib.model.MsisdnResponse;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONObject;

/**
 * Asks the backend for the phone number (and its signature) of the mobile connection the
 * request comes over, for auto-login. Network only.
 */
public class RequestV2MsisdnForCookie extends DataFlowV2Request<MsisdnResponse> {

    public static final String TYPE = "RequestV2MsisdnForCookie";

    public RequestV2MsisdnForCookie(boolean completeRequest) {
        super(TYPE);
        // completeRequest is a base-class field; the caller's value is stored unchanged.
        this.completeRequest = completeRequest;
        setRequestType("network");
    }

    @Override
    MsisdnResponse fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        // No extra headers are sent.
        restAPI.api().getMsisdnForCookie(new HashMap<>()).enqueue(this);
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    @Override
    MsisdnResponse parseData(JSONObject object) {
        // The whole answer object is passed on and no key is checked here, so which fields are
        // filled depends on MsisdnResponse.fromJsonV2.
        MsisdnResponse response = new MsisdnResponse();
        response.fromJsonV2(object);
        return response;
    }

    @Override
    protected SelfParcel<MsisdnResponse> getSelfParcel() {
        return parcel -> parcel.readParcelable(MsisdnResponse.class.getClassLoader());
    }
}
