/*
 * Asks the backend to start a subscription to one product for the logged-in user: fromWeb POSTs a
 * JSON body holding the product id, and parseData turns the "subscription" object of the answer
 * into a Subscription. setRequestType("network"), together with the empty fromDb and updateDb,
 * keeps the database out of both reading and writing. The result is rebuilt from a parcel through
 * getSelfParcel, which reads it back as a Subscription parcelable.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Subscription;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backend to start a subscription to a product for the logged user (POST
 * v2/users/{id}/subscriptions). The backend decides; an unpaid activation comes back as an error
 * with its body in errorRetrofit. Network only.
 */
public class RequestV2ActivateSubscription extends DataFlowV2Request<Subscription> {

    public static final String TYPE = "RequestV2ActivateSubscription";

    private final String productId;

    public RequestV2ActivateSubscription(String productId, boolean completeRequest) {
        super(TYPE);
        this.productId = productId;
        // completeRequest is a field of the base class; the caller's value is stored unchanged.
        this.completeRequest = completeRequest;
        setRequestType("network");
    }

    @Override
    Subscription fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        JSONObject body = new JSONObject();
        try {
            // If put throws, the error is only logged and the request still goes out with a body
            // lacking product_id.
            body.put("product_id", productId);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        // The user id is read when the call is made, not when the request is built.
        restAPI.api().activateSubscription(LoginManager.get().getLoggedUserId(), requestBodyBuilder.setBody(body).build()).enqueue(this);
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    @Override
    Subscription parseData(JSONObject object) {
        // An answer without a "subscription" object yields null data rather than an empty
        // Subscription.
        JSONObject js = object.optJSONObject("subscription");
        if (js == null) {
            return null;
        }
        Subscription subscription = new Subscription();
        subscription.fromJsonV2(js);
        return subscription;
    }

    @Override
    protected SelfParcel<Subscription> getSelfParcel() {
        return parcel -> parcel.readParcelable(Subscription.class.getClassLoader());
    }
}
