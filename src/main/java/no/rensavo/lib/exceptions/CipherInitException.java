package no.rensavo.lib.exceptions;

/**
 * The file cipher could not be set up.
 */
public class CipherInitException extends Exception {
    public CipherInitException(Throwable cause) {
        super(cause);
    }
}
