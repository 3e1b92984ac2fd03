package no.rensavo.lib.exceptions;

/**
 * The offline storage cannot be read.
 */
public class StorageNotAvailableException extends Exception {
    public StorageNotAvailableException() {
        super();
    }
}
