package no.rensavo.lib.api.v2;

import no.rensavo.lib.api.LoginManager;

/**
 * Asks the backend to send a password code by SMS to the logged user, so a new account can set
 * its password. On success data holds the reply body; on failure errorRetrofit holds the error
 * body. Network only.
 */
public class RequestV2UserSecurityCode extends ReplyV2Request {

    public static final String TYPE = "UserSecurityCode";

    public RequestV2UserSecurityCode() {
        super(TYPE);
    }

    @Override
    void fromWeb() {
        restAPI.api().requestUserSecurityCode(LoginManager.get().getLoggedUserId()).enqueue(this);
    }
}
