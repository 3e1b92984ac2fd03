package no.rensavo.lib.api.v2;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backend to send a password code by SMS to the username (POST v2/password/code). On
 * success data holds the reply body; on failure errorRetrofit holds the error body. Network only.
 */
public class RequestV2SecurityCode extends ReplyV2Request {

    public static final String TYPE = "SecurityCode";

    private final String username;

    public RequestV2SecurityCode(String username) {
        super(TYPE);
        this.username = username;
    }

    @Override
    void fromWeb() {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username.replace("+", ""));
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        restAPI.api().requestSecurityCode(requestBodyBuilder.setBody(body).build()).enqueue(this);
    }
}
