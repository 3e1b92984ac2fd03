// Stand-in for the app's backend, which can't be had here: the images and audio it serves.
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's backend: makes the images (one-colour PNG) and audio (PCM WAV tone) it
 * serves, in code.
 */
final class Media {

    private Media() {
    }

    /** A size x size PNG in a colour taken from the name. */
    static byte[] png(String name, int size) {
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int i = 0; i < size * (size * 3 + 1); i++) {
            int x = i % (size * 3 + 1);
            raw.write(x == 0 ? 0 : rgb >> 8 * (2 - (x - 1) % 3));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(png)) {
            raw.writeTo(z);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] idat = png.toByteArray();
        png.reset();
        png.write(0x89);
        png.write('P');
        png.write('N');
        png.write('G');
        be32(png, 0x0d0a1a0a);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        be32(ihdr, size);
        be32(ihdr, size);
        be32(ihdr, 0x08020000);
        ihdr.write(0);
        chunk(png, 0x49484452, ihdr.toByteArray());
        chunk(png, 0x49444154, idat);
        chunk(png, 0x49454e44, new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, int type, byte[] data) {
        ByteArrayOutputStream typed = new ByteArrayOutputStream();
        be32(typed, type);
        typed.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typed.toByteArray());
        be32(png, data.length);
        png.write(typed.toByteArray(), 0, typed.size());
        be32(png, (int) crc.getValue());
    }

    private static void be32(ByteArrayOutputStream out, int v) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write(v >>> shift);
        }
    }

    /**
     * A mono 16-bit WAV of the given seconds, at a pitch taken from the name, at the bit rate of the
     * format the query asks for ("format=mp3-320": 320 kbps, 20 kHz; none: 128 kbps, 8 kHz).
     */
    static byte[] wav(String name, int seconds, String query) {
        int rate = (query == null ? 128 : Integer.parseInt(query.substring(query.lastIndexOf('-') + 1))) * 1000 / 16;
        int samples = rate * seconds;
        double hz = 220 + (name.hashCode() & 0xff) * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] header = {0x46464952, 36 + samples * 2, 0x45564157, 0x20746d66, 16, 0x00010001, rate, rate * 2, 0x00100002, 0x61746164, samples * 2};
        for (int v : header) {
            le(out, v, 4);
        }
        for (int i = 0; i < samples; i++) {
            le(out, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 8000), 2);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >>> 8 * i);
        }
    }
}
