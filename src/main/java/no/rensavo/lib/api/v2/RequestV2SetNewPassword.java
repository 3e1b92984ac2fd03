package no.rensavo.lib.api.v2;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password with the code received by SMS (POST v2/password). On success data holds
 * the reply body; on failure errorRetrofit holds the error body. Network only.
 */
public class RequestV2SetNewPassword extends ReplyV2Request {

    public static final String TYPE = "SetNewPassword";

    private final String code;
    private final String password;
    private final String username;

    public RequestV2SetNewPassword(String code, String password, String username) {
        super(TYPE);
        this.code = code;
        this.password = password;
        this.username = username;
    }

    @Override
    void fromWeb() {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username.replace("+", ""));
            body.put("code", code);
            body.put("password", password);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        restAPI.api().setNewPassword(requestBodyBuilder.setBody(body).build()).enqueue(this);
    }
}
