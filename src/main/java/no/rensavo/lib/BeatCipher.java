package no.rensavo.lib;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import no.rensavo.lib.exceptions.CipherInitException;

/**
 * Cipher of the offline files: AES in counter mode, keyed by the SHA-256 of (file id, device id,
 * master user id). The counter is the block index in the file, so a file can be appended to and
 * read from any byte offset.
 */
public class BeatCipher {

    private static final String TRANSFORMATION = "AES/CTR/NoPadding";
    private static final int BLOCK_SIZE = 16;

    private BeatCipher() {
    }

    public static Cipher getFileEncryptionCipher(String id, String deviceId, String masterUserId) throws CipherInitException {
        return getCipher(Cipher.ENCRYPT_MODE, id, deviceId, masterUserId);
    }

    public static Cipher getFileDecryptionCipher(String id, String deviceId, String masterUserId) throws CipherInitException {
        return getCipher(Cipher.DECRYPT_MODE, id, deviceId, masterUserId);
    }

    /**
     * Re-initialises the cipher at the block holding byteOffset. The caller passes the remaining
     * byteOffset % 16 bytes of that block through the cipher and discards them.
     */
    public static void skip(long byteOffset, Cipher cipher, String id, String deviceId, String masterUserId) throws CipherInitException {
        // Counter mode encrypts and decrypts alike, so the mode does not matter here.
        try {
            cipher.init(Cipher.DECRYPT_MODE, getKey(id, deviceId, masterUserId), getIv(byteOffset / BLOCK_SIZE));
        } catch (Exception e) {
            throw new CipherInitException(e);
        }
    }

    private static Cipher getCipher(int mode, String id, String deviceId, String masterUserId) throws CipherInitException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, getKey(id, deviceId, masterUserId), getIv(0));
            return cipher;
        } catch (Exception e) {
            throw new CipherInitException(e);
        }
    }

    private static SecretKeySpec getKey(String id, String deviceId, String masterUserId) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        String input = id + "\n" + deviceId + "\n" + masterUserId;
        return new SecretKeySpec(digest.digest(input.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /**
     * The initial counter block: the block index as a 128-bit big-endian number.
     */
    private static IvParameterSpec getIv(long block) {
        byte[] iv = new byte[BLOCK_SIZE];
        byte[] counter = BigInteger.valueOf(block).toByteArray();
        int length = Math.min(counter.length, BLOCK_SIZE);
        System.arraycopy(counter, counter.length - length, iv, BLOCK_SIZE - length, length);
        return new IvParameterSpec(iv);
    }
}
