package no.rensavo.lib.api.retrofit;

/**
 * Outcome of an OAuth grant: success and the HTTP status (-1 when no response arrived).
 */
public interface AuthListener {
    void onAuth(boolean success, int httpCode);
}
