package no.rensavo.lib.interfaces;

/**
 * Receives a status or action code with an optional text parameter.
 */
public interface UpdateListener {
    void onUpdate(int which, String params);
}
