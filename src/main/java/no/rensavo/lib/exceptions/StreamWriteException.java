package no.rensavo.lib.exceptions;

/**
 * An offline file could not be opened for writing.
 */
public class StreamWriteException extends Exception {
    public StreamWriteException() {
        super();
    }
}
