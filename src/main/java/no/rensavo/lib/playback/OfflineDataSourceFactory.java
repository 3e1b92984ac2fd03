/*
 * Gives ExoPlayer data sources that read one stored track or episode, chosen by id and isTrack.
 * Each source is used in a fixed order. open() opens the stream, skips to the requested position
 * and works out how many bytes remain. read() counts those bytes down to zero. close() releases
 * the stream and reports the end of the transfer once.
 */
package no.rensavo.lib.playback;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.utils.Logger;

/**
 * ExoPlayer DataSource.Factory that reads a downloaded track or episode through StorageManager's
 * decrypting stream.
 */
public class OfflineDataSourceFactory implements DataSource.Factory {

    /**
     * These fields pick the stored file for every source this factory creates; isTrack chooses
     * between StorageManager's track and episode methods.
     */
    private final String id;
    private final boolean isTrack;
    private final StorageManager storageManager;

    public OfflineDataSourceFactory(String id, boolean isTrack, StorageManager storageManager) {
        this.id = id;
        this.isTrack = isTrack;
        this.storageManager = storageManager;
    }

    @Override
    public DataSource createDataSource() {
        // Each call returns a new source with its own stream and counters, so no two sources share
        // read state.
        return new OfflineDataSource();
    }

    /**
     * One read of the file: open() decrypts from the requested byte position, read() hands out
     * the plain bytes. The file is encrypted with a stream cipher, so plain and encrypted sizes
     * are the same.
     */
    private class OfflineDataSource extends BaseDataSource {

        private InputStream inputStream;
        private Uri uri;
        private long bytesRemaining;
        private boolean opened;

        OfflineDataSource() {
            // false tells BaseDataSource that this source does not read over the network.
            super(false);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            // BaseDataSource's listener callbacks must come in order: initializing, started, then
            // ended in close().
            transferInitializing(dataSpec);
            try {
                inputStream = isTrack ? storageManager.getTrackInputStream(id) : storageManager.getEpisodeInputStream(id);
            } catch (Exception e) {
                Logger.e(".playback      ", "OfflineDataSource: can't open " + (isTrack ? "track " : "episode ") + id, e);
                // Wrapping the failure in an IOException lets ExoPlayer report it as a load error.
                throw new IOException(e);
            }

            // The decrypting stream seeks once, from its start, to an absolute byte offset.
            if (dataSpec.position > 0 && inputStream.skip(dataSpec.position) < dataSpec.position) {
                throw new EOFException();
            }

            // Without a requested length, the length comes from the file size. A 5,000,000-byte
            // file opened at 1,000,000 leaves 4,000,000 bytes; opened at 6,000,000 it is past the
            // end and throws EOFException.
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesRemaining = dataSpec.length;
            } else {
                String path = isTrack ? storageManager.getOfflineTrackPath(id) : storageManager.getOfflineEpisodePath(id);
                bytesRemaining = new File(path).length() - dataSpec.position;
                if (bytesRemaining < 0) {
                    throw new EOFException();
                }
            }

            opened = true;
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            // A request for zero bytes must return 0, not end of input.
            if (readLength == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }

            // The min keeps the count within an int. With 300 bytes left and readLength 8192, at
            // most 300 are read.
            int bytesRead = inputStream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            // The decrypting stream answers -1 once the file and its buffered tail are used up.
            if (bytesRead <= 0) {
                return C.RESULT_END_OF_INPUT;
            }

            bytesRemaining -= bytesRead;
            bytesTransferred(bytesRead);
            return bytesRead;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            uri = null;
            // The finally block clears the stream even when close throws. The opened flag keeps a
            // second close() from calling transferEnded again.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } finally {
                inputStream = null;
                if (opened) {
                    opened = false;
                    transferEnded();
                }
            }
        }
    }
}
