/*
 * Checks that a track written through StorageManager's output stream is stored scrambled at its
 * plain length, and that the matching input stream gives back the original bytes even after
 * skipping ahead. It also checks that a cipher built for another user id gives different bytes of
 * the same length. Before each test, external storage is marked mounted and the data directory is
 * given free blocks. Each test then writes 5000 seeded random bytes as track 42 before reading.
 */
package no.rensavo.lib.data;

import no.rensavo.lib.AppTestCase;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatCipher;
import no.rensavo.lib.fragments.MyMusicJobsTest;

/** The encrypted offline files, written and read through StorageManager. */
public class StorageManagerTest extends AppTestCase {

    /**
     * Refilled before each test from seed 7, so every run writes the same 5000 bytes.
     */
    private final byte[] plain = new byte[5000];

    @Before
    public void mountedStorage() {
        new Random(7).nextBytes(plain);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the data directory blocks in the shadowed StatFs so the write is not refused for
        // lack of space; the mounted state is set first.
        ShadowStatFs.registerStats(StorageManager.get().getDataDir(), 100000, 100000, 100000);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Drains the stream in 4096-byte chunks until read returns -1, then closes it; an empty
        // stream yields an empty array.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Written as a download is; read from an offset, as a seek is. */
    private File writeTrack(StorageManager sm) throws Exception {
        // Try-with-resources closes the stream before the path is looked up, so the whole file is
        // written when the tests read it.
        try (OutputStream out = sm.getTrackOutputStream("42", false)) {
            out.write(plain);
        }
        return new File(sm.getOfflineTrackPath("42"));
    }

    @Test
    public void encryptedTrackReadsBackFromAnOffsetAsThePlainBytes() throws Exception {
        StorageManager sm = StorageManager.get();
        File file = writeTrack(sm);
        // Equal lengths show the stored form adds no header or padding: 5000 plain bytes give a
        // 5000-byte file, yet the bytes differ.
        assertEquals(plain.length, file.length());
        assertFalse(Arrays.equals(plain, Files.readAllBytes(file.toPath())));

        StorageManager.EncryptedInputStream in = sm.getTrackInputStream("42");
        // Skipping 1234 bytes must start decryption at that offset: the remaining 3766 bytes must
        // equal plain from index 1234 to the end.
        assertEquals(1234, in.skip(1234));
        assertArrayEquals(Arrays.copyOfRange(plain, 1234, plain.length), read(in));
    }

    @Test
    public void anotherUsersKeyDoesNotGiveThePlainBytes() throws Exception {
        File file = writeTrack(StorageManager.get());
        String device = BeatApp.getAndroidId();
        // Builds the decrypting stream by hand with the same track and device but another user id,
        // so only the user part of the key changes.
        byte[] other = read(new StorageManager.EncryptedInputStream(new FileInputStream(file),
                BeatCipher.getFileDecryptionCipher("42", device, "another-user"), "42", device, "another-user"));
        assertEquals(plain.length, other.length);
        assertFalse(Arrays.equals(plain, other));
    }
}
