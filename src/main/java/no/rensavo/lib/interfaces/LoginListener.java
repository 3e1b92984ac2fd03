package no.rensavo.lib.interfaces;

import no.rensavo.lib.events.LoginEvent;

/**
 * Receives login progress and outcome events.
 */
public interface LoginListener {
    void onLoginEvent(LoginEvent event);
}
