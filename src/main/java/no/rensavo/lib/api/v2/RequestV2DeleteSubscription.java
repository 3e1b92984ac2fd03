package no.rensavo.lib.api.v2;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONObject;

/**
 * Ends one of the logged user's subscriptions (DELETE v2/users/{id}/subscriptions/{sid}); data is
 * the reply body on success. Network only.
 */
public class RequestV2DeleteSubscription extends DataFlowV2Request<String> {

    public static final String TYPE = "RequestV2DeleteSubscription";

    private final String subscriptionId;

    public RequestV2DeleteSubscription(String subscriptionId) {
        super(TYPE);
        this.subscriptionId = subscriptionId;
        setRequestType("network");
    }

    @Override
    String fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().deleteSubscription(LoginManager.get().getLoggedUserId(), subscriptionId).enqueue(this);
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
