package no.rensavo.lib.api.v2;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONObject;

/**
 * Asks the backend to send a password code by SMS to the logged user, so a new account can set
 * its password. On success data holds the reply body; on failure errorRetrofit holds the error
 * body. Network only.
 */
public class RequestV2UserSecurityCode extends DataFlowV2Request<String> {

    public static final String TYPE = "UserSecurityCode";

    public RequestV2UserSecurityCode() {
        super(TYPE);
        setRequestType("network");
    }

    @Override
    String fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().requestUserSecurityCode(LoginManager.get().getLoggedUserId()).enqueue(this);
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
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
