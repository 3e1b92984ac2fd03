package no.rensavo.lib.exceptions;

/**
 * A server-side error saved as a crash report.
 */
public class BeatException extends Exception {
    public BeatException(String message) {
        super(message);
    }
}
