package no.rensavo.lib.exceptions;

/**
 * The offline storage cannot be written.
 */
public class StorageNotWritableException extends Exception {
    public StorageNotWritableException() {
        super();
    }
}
