package no.rensavo.lib.exceptions;

/**
 * Less free space than the offline store needs.
 */
public class StorageFullException extends Exception {
    public StorageFullException() {
        super();
    }
}
