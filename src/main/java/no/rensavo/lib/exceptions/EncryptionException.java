package no.rensavo.lib.exceptions;

/**
 * Encrypting or decrypting an offline file failed.
 */
public class EncryptionException extends Exception {
    public EncryptionException(Throwable cause) {
        super(cause);
    }
}
