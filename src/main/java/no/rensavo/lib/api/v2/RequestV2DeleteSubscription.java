package no.rensavo.lib.api.v2;

import no.rensavo.lib.api.LoginManager;

/**
 * Ends one of the logged user's subscriptions (DELETE v2/users/{id}/subscriptions/{sid}); data is
 * the reply body on success. Network only.
 */
public class RequestV2DeleteSubscription extends ReplyV2Request {

    public static final String TYPE = "RequestV2DeleteSubscription";

    private final String subscriptionId;

    public RequestV2DeleteSubscription(String subscriptionId) {
        super(TYPE);
        this.subscriptionId = subscriptionId;
    }

    @Override
    void fromWeb() {
        restAPI.api().deleteSubscription(LoginManager.get().getLoggedUserId(), subscriptionId).enqueue(this);
    }
}
