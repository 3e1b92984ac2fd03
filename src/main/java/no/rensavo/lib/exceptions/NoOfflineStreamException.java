package no.rensavo.lib.exceptions;

/**
 * The offline file of a track or episode does not exist.
 */
public class NoOfflineStreamException extends Exception {
    public NoOfflineStreamException(Throwable cause) {
        super(cause);
    }
}
