package no.rensavo.lib.model;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OAuth token reply.
 */
public class TokenInfo {

    public String access_token;
    public String refresh_token;
    /** Seconds the access token stays valid; 0 when not given. */
    public long expires_in;

    public TokenInfo() {
    }

    /**
     * JSON: {"access_token": "...", "refresh_token": "..."?, "token_type": "bearer", "expires_in": 3600}.
     */
    public void fromJson(JSONObject obj) {
        access_token = ModelJson.string(obj, "access_token");
        refresh_token = ModelJson.string(obj, "refresh_token");
        expires_in = obj.optLong("expires_in", 0);
    }

    /**
     * The same reply as JSON text.
     */
    public void fromJson(String json) {
        try {
            fromJson(new JSONObject(json));
        } catch (JSONException e) {
            Logger.e(".v2api         ", "TokenInfo.fromJson - JSON error", e);
        }
    }
}
