/*
 * Keeps the on-device folder for offline tracks and episodes. It picks that folder from the app's
 * external files directory, an internal fallback or a removable card, moves legacy folders, and
 * names and lists files by id. It also hands out cipher-wrapped streams, moves files between
 * locations on a background thread, and reports sizes through local broadcasts. One instance comes
 * from get(): its constructor moves legacy folders and resolves dataDirectory, and most methods
 * then go through getDataDir(). Output-stream getters run the mkdirs, writable and free-space
 * checks before opening a file. Every stream getter needs setLoginManager to have been called
 * first, because the cipher inputs include the master user id.
 */
package no.rensavo.lib.data;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatCipher;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.exceptions.CipherInitException;
import no.rensavo.lib.exceptions.EncryptionException;
import no.rensavo.lib.exceptions.NoOfflineStreamException;
import no.rensavo.lib.exceptions.StorageFullException;
import no.rensavo.lib.exceptions.StorageNotAvailableException;
import no.rensavo.lib.exceptions.StorageNotWritableException;
import no.rensavo.lib.exceptions.StreamWriteException;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;

public class StorageManager {

    /**
     * Folder name appended to each storage root; the same name is used on the card, in the
     * external files directory and in the internal fallback.
     */
    public static final String DATA_DIR = "offline";
    static final String CRLF = "\r\n";
    /**
     * One core thread with an unbounded queue, so move jobs run one at a time in the order they
     * were queued; each instance owns its own executor.
     */
    private final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
            1,
            1,
            0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>()
    );
    /**
     * Free-space threshold in megabytes, checked by requireFreeSpace before any output stream is
     * opened.
     */
    public static final int MIN_REQUIRED_SPACE = 50;

    /**
     * Volatile so that UI threads polling isInMoving see the flag the move thread sets and clears.
     */
    private static volatile boolean inMoving;

    /**
     * Decrypting input stream that remembers its cipher and the key inputs (stream id, device id,
     * master user id), so skip can ask BeatCipher to reposition decryption at a new offset.
     */
    public static class EncryptedInputStream extends CipherInputStream {

        int warmup = 10;
        private InputStream upstream;
        private Cipher cipher;
        private String streamId;
        private String deviceId;
        private String masterUserId;
        public EncryptedInputStream(InputStream inputStream, Cipher cipher, String streamId, String deviceId, String masterUserId) {
            super(inputStream, cipher);
            this.upstream = inputStream;
            this.cipher = cipher;
            this.streamId = streamId;
            this.deviceId = deviceId;
            this.masterUserId = masterUserId;
        }

        /**
         * Reports the raw file's available bytes rather than the decrypted count; read uses it to
         * cap each request.
         */
        @Override
        public int available() throws IOException {
            return this.upstream.available();
        }

        /**
         * Caps the request at what the file reports as available, then reads through the cipher
         * stream.
         */
        @Override
        public int read(byte[] bytes, int start, int count) throws IOException {
            int a = this.available();

            if (a < 0) { return -1; }
            int reqCount;
            // Example: count 4096 with 1000 available requests 1000; with 0 available the full
            // 4096 is requested and the read may block.
            if (a > 0 && a < count) {
                reqCount = a;
            }
            else {
                reqCount = count;
            }
            int ret = 0;
            if (warmup > 0) {
                warmup--;
            }
            // An ArrayIndexOutOfBoundsException from the cipher stream is swallowed, and the call
            // then returns 0 bytes read.
            try {
                ret = super.read(bytes, start, reqCount);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.toString();
            }
            return ret;
        }

        /**
         * Seeks by skipping whole cipher blocks on the raw file, resetting the cipher for the
         * target offset, and then decrypting and discarding the leftover bytes.
         */
        @Override
        public long skip(long bytesToSkip) throws IOException {

            // Resets the read countdown so it starts again after a seek.
            warmup = 10;

            // Get number of bytes that should be skipped so that it aligns to
            // a block boundary to get correct decryption result
            int skipped = (int) (bytesToSkip % cipher.getBlockSize());

            // Skip bytes on the underlying stream
            long bytesSkipped = upstream.skip(bytesToSkip - skipped);
            // The full offset is passed, not just the block-aligned part, so the cipher state
            // matches the position the caller asked for.
            try {
                BeatCipher.skip(bytesToSkip, cipher, streamId, deviceId, masterUserId);
            } catch (Exception e) {
                throw new IOException(e); // The decryptor could not be repositioned
            }

            // Filter data from decryptor. This results in decrypted bytes being read.
            // After these trash bytes have been read, the real data will be read later on.
            byte[] buffer = new byte[skipped];
            int read = super.read(buffer, 0, skipped);



            // Example with a 16-byte block and bytesToSkip 100: skipped is 4, the file skips 96,
            // and 4 decrypted bytes are discarded, so the result is 96 + 4 = 100.
            return bytesSkipped + read;
        }
    }

    /**
     * Encrypting output stream whose close also closes the wrapped file stream; the file arguments
     * are accepted but not kept.
     */
    public class EncryptedOutputStream extends CipherOutputStream {
        OutputStream os;

        public EncryptedOutputStream(OutputStream os, Cipher cipher, File realFile) {
            this(os, cipher, realFile, null);
        }

        public EncryptedOutputStream(OutputStream os, Cipher cipher, File postFile, File temporaryFile) {
            super(os, cipher);
            this.os = os;
        }

        /**
         * super.close() runs the cipher's final step and writes any padded last block. Closing os
         * afterwards makes sure the file handle is released.
         */
        @Override
        public void close() throws IOException {
            super.close();
            os.close();
        }

    }

    /**
     * Device id used with the content id and master user id to build both the encryption and
     * decryption ciphers.
     */
    private String deviceId = BeatApp.getAndroidId();
    private final String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Evaluated at field initialisation, before the constructor body, so the constructor can
     * already test it; it is "" when no usable card is found.
     */
    private final String SDcardStorageDirectory = getSDCardDir();
    /**
     * Cached data folder, resolved in the constructor and lazily again by getDataDir if it is
     * still null.
     */
    private File dataDirectory;

    private static volatile StorageManager storageManager;

    /**
     * Order matters: create the card root if needed, move legacy folders, then resolve
     * dataDirectory so that it points at the moved location.
     */
    private StorageManager() {

        if (ValidationUtils.present(SDcardStorageDirectory)) {
            File SDCardDir = new File(SDcardStorageDirectory);
            if (!SDCardDir.exists()) {
                SDCardDir.mkdirs();
            }
        }
        renameDirectory();

        // Card preference set: uses the card path if a card is present, otherwise the same
        // relative path under primary external storage.
        if (UserPrefs.getOnSDCard()) {
            //trying to get SDCard storage directory dinamically
            String prefix = isSDcardExists() ? SDcardStorageDirectory : externalStorageDirectory;
            dataDirectory = new File(prefix + BeatApp.solver().appExternalStorageDir() + DATA_DIR);
        } else {
            // App-specific external folder; it is null when external storage is unavailable, which
            // is when the internal files directory is used instead.
            dataDirectory = BeatApp.getAppContext().getExternalFilesDir(DATA_DIR);
            if (dataDirectory == null) {
                dataDirectory = new File(BeatApp.getAppContext().getFilesDir(), DATA_DIR);
            }
        }
    }


    /**
     * Synchronized lazy singleton. The move job clears the field and calls get() again so a new
     * instance rereads the storage preference.
     */
    public static synchronized StorageManager get() {
        if (storageManager == null) {
            storageManager = new StorageManager();
        }
        return storageManager;
    }

    /**
     * Moves legacy offline folders into the app's files subfolder, first on primary external
     * storage and then on the card.
     */
    public void renameDirectory() {
        final File oldTestDirInstance = new File(externalStorageDirectory + BeatApp.solver().appExternalStorageDir() + DATA_DIR);
        if (oldTestDirInstance.exists()) {
            // Asking for the external files directory makes Android create it, so the rename below
            // has a parent to land in.
            BeatApp.getAppContext().getExternalFilesDir(null);

            final File newTestDirInstance = new File(externalStorageDirectory + BeatApp.solver().appExternalStorageDir() + "files/" + DATA_DIR);

            // Clears the target first so the old folder can replace it through renameTo.
            deleteRecursive(newTestDirInstance);
            oldTestDirInstance.renameTo(newTestDirInstance);
            oldTestDirInstance.delete();
        }

        if (isSDcardExists()) {
            // The legacy card location is the app storage path with "/files" removed; the new one
            // keeps it.
            String newPath = SDcardStorageDirectory + BeatApp.solver().appExternalStorageDir().replace("/files", "");
            final File oldSDTestDirInstance = new File(newPath + DATA_DIR);
            if (oldSDTestDirInstance.exists()) {
                newPath = SDcardStorageDirectory + BeatApp.solver().appExternalStorageDir() + "/" + DATA_DIR;
                File file = new File(newPath);
                if(!file.exists()){
                    file.mkdirs();
                }
                final File newSDTestDirInstance = new File(newPath);

                deleteRecursive(newSDTestDirInstance);
                oldSDTestDirInstance.renameTo(newSDTestDirInstance);
                oldSDTestDirInstance.delete();
            }
        }

    }

    /**
     * Deletes depth-first because File.delete fails on a directory that still has entries.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Resolves the folder that offline files are read from and written to.
     */
    public File getDataDir() {
        // Card preferred but no card present: returns the primary-storage path without caching it,
        // so inserting a card changes the result on the next call.
        if (!isSDcardExists() && UserPrefs.getOnSDCard()) {
            return new File(externalStorageDirectory + BeatApp.solver().appExternalStorageDir() + DATA_DIR);
        }
        // Same selection as the constructor, rerun only when the cached folder is null.
        if (dataDirectory == null) { // If for some reason getExternalFilesDir was null
            if (UserPrefs.getOnSDCard()) {
                String prefix = isSDcardExists() ? SDcardStorageDirectory : externalStorageDirectory;
                dataDirectory = new File(prefix + BeatApp.solver().appExternalStorageDir() + DATA_DIR);
            } else {
                dataDirectory = BeatApp.getAppContext().getExternalFilesDir(DATA_DIR);
                if (dataDirectory == null) {
                    dataDirectory = new File(BeatApp.getAppContext().getFilesDir(), DATA_DIR);
                }
            }
        }

        return dataDirectory;
    }

    public static boolean checkIsRootOfSDCard(DocumentFile root) {
        // Treats a folder holding both "Android" and "DCIM" as the SD card root
        DocumentFile Android = root.findFile("Android");
        DocumentFile DCIM = root.findFile("DCIM");
        return Android != null && DCIM != null;
    }

    /**
     * Main track file; getOfflineTrackFiles recognises ids by this exact "track_<id>.mp3" shape.
     */
    public String getTrackFilename(String trackId) {
        return "track_" + trackId + ".mp3";
    }

    /**
     * Companion end file for a track; the "_" before ".mp3" keeps it from matching the track id
     * pattern.
     */
    public String getTrackEndFilename(String trackId) {
        return "track_" + trackId + "_.mp3.temp";
    }

    public String getEpisodeFilename(String trackId) {
        return "episode_" + trackId + ".mp3";
    }

    /**
     * Episode end file; unlike the track version it has no dot before "mp3", and it also falls
     * outside the episode id pattern.
     */
    public String getEpisodeEndFilename(String trackId) {
        return "episode_" + trackId + "_mp3.temp";
    }

    /**
     * Probes the card by writing: it creates the offline folder if it is missing, otherwise it
     * creates and deletes a "temp" file inside it. Returns true only if that step succeeded.
     */
    public boolean checkWritePermissionOnSDCard() {

        if (!isSDcardExists())
            return false;

        String PathCardDir = getSDCardDir();
        if (!ValidationUtils.present(PathCardDir)) {
            return false;
        }

        PathCardDir = PathCardDir + BeatApp.solver().appExternalStorageDir() + DATA_DIR + File.separator;
        File file = new File(PathCardDir);
        boolean success = false;
        try {

            // A fresh folder counts as writable when mkdirs succeeds; no probe file is written in
            // that case.
            if (!file.exists()) {
                success = file.mkdirs();
            } else {
                file = new File(PathCardDir + File.separator + "temp");
                if (file.exists()) {
                    file.delete();
                }
                success = file.createNewFile();

                if (success) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Log.e("creating file error", e.toString());
        }


        return success;
    }

    /**
     * Queues a move only when a card exists and the requested location differs from the current
     * preference; otherwise the call does nothing and sends no broadcast.
     */
    public void moveOfflineFiles(boolean onSdCard) {

        if (!isSDcardExists())
            return;

        if (UserPrefs.getOnSDCard() == onSdCard)
            return;

        threadPoolExecutor.execute(getRunnable(onSdCard));
    }

    /**
     * The move runs on the single-thread executor. It moves track, episode and their end files from the
     * current dataDirectory. The preference is flipped only after the copies, and then the
     * singleton is rebuilt so getDataDir() resolves to the new location. The finish broadcast is
     * sent in every case.
     */
    private Runnable getRunnable(boolean onSdCard) {
        return () -> {
            inMoving = true;
            HashSet<String> trackIds = getOfflineTrackFiles();
            HashSet<String> episodeIds = getOfflineEpisodeFiles();
            // Default target is the app's external files folder, used when moving off the card.
            File target = BeatApp.getAppContext().getExternalFilesDir(DATA_DIR);

            if (onSdCard) {
                target = new File(SDcardStorageDirectory + BeatApp.solver().appExternalStorageDir() + "/" + DATA_DIR);
            }

            try {
                if (!target.exists()) {
                    target.mkdirs();

                }
            } catch (Exception e) {
                Log.e("creating file error", e.toString());
            }

            // For each id, both the main file and its end file are moved from this instance's
            // dataDirectory, which is still the old location.
            if (target != null) {
                for (String id : trackIds) {
                    move(new File(dataDirectory.getAbsolutePath() + "/" + getTrackFilename(id)), new File(target.getAbsolutePath() + "/" + getTrackFilename(id)));
                    move(new File(dataDirectory.getAbsolutePath() + "/" + getTrackEndFilename(id)), new File(target.getAbsolutePath() + "/" + getTrackEndFilename(id)));
                }
                for (String id : episodeIds) {
                    move(new File(dataDirectory.getAbsolutePath() + "/" + getEpisodeFilename(id)), new File(target.getAbsolutePath() + "/" + getEpisodeFilename(id)));
                    move(new File(dataDirectory.getAbsolutePath() + "/" + getEpisodeEndFilename(id)), new File(target.getAbsolutePath() + "/" + getEpisodeEndFilename(id)));
                }
                // Preference is written before the singleton is rebuilt, so the new constructor
                // resolves dataDirectory to the target.
                UserPrefs.setOnSDCard(onSdCard);
                storageManager = null;
                StorageManager.get();
                // Shuts down only this old instance's executor; the rebuilt singleton has a fresh
                // one.
                threadPoolExecutor.shutdown();
            }
            inMoving = false;
            finishMoving();
        };
    }

    public static boolean isInMoving() {
        return inMoving;
    }

    /**
     * Copies the file, then deletes the source only when both files have the same
     * length. An existing destination is replaced. Returns false without copying when the source
     * does not exist.
     */
    private static boolean move(File sourceFile, File destFile) {
        // Channels are kept outside the try so the finally block can close whichever ones were
        // opened.
        FileChannel source = null;
        FileChannel destination = null;
        boolean success = false;

        Logger.i("move " + sourceFile.getName() + " to " + destFile.getAbsolutePath());
        try {
            // A leftover destination is replaced by an empty file before copying.
            if (destFile.exists()) {
                destFile.delete();
                destFile.createNewFile();
            }

            if (!sourceFile.exists()) {
                Logger.e(sourceFile.getName() + " - Not exists");
                RuntimeLogger.add(sourceFile.getName() + " - Not exists", true);
                return false;
            }

            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            long count = 0;
            long size = source.size();
            // transferFrom may move fewer bytes than asked, so it loops, advancing the position by
            // the amount moved. Example: for 10 MB moved as 6 MB then 4 MB, count goes 6 MB, then
            // 10 MB, and the loop stops.
            do {
                count += destination.transferFrom(source, count, size - count);
            } while (count < size);

            success = true;

        } catch (Exception ex) {
            Logger.e(sourceFile.getName() + " - " + ex.getMessage());
            RuntimeLogger.add(sourceFile.getName() + " - " + ex.getMessage(), true);
        } finally {
            try {
                if (source != null) {
                    source.close();
                }

                // The source is deleted only when the lengths match, so a short copy leaves the
                // original in place.
                if (destination != null) {

                    long size1 = destFile.length();
                    long size2 = sourceFile.length();
                    Log.d("Test Copy", "move() called with: sourceFile count= [" + size2 + "], destFile count = [" + size1 + "]");

                    destination.close();
                    if (size1 == size2)
                        sourceFile.delete();

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (success) {
            Logger.i(sourceFile.getName() + " - Done");
            RuntimeLogger.add(sourceFile.getName() + " - Done", false);
        }
        return success;
    }

    /**
     * Sends the local broadcast that tells listeners the move job has ended.
     */
    private void finishMoving() {
        Intent intent = new Intent("no.rensavo.MOVE_STORAGE");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }


    /**
     * Lists candidate removable-storage roots; callers use only element 0.
     */
    private static String[] getSecondaryStorageDirectories() {
        final Set<String> rv = new HashSet<>();

        // API 23 and later: takes the first external cache folder on removable storage and keeps
        // the text before "/Android". Example: "/storage/XXXX-XXXX/Android/data/pkg/cache" gives
        // "/storage/XXXX-XXXX".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            File[] files = BeatApp.getAppContext().getExternalCacheDirs();
            for (File file : files) {
                if (file != null && Environment.isExternalStorageRemovable(file)) {

                    String[] sepFile = file.getPath().split("/Android");
                    Collections.addAll(rv, sepFile[0]);
                    break;
                }
            }
        } else {
            // Older releases read the SECONDARY_STORAGE environment variable and split it on the
            // path separator. The entries go into a HashSet, so element 0 need not be the first
            // one listed.
            final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
            if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                Collections.addAll(rv, rawSecondaryStoragesStr.split(File.pathSeparator));
            }
        }
        return rv.toArray(new String[0]);
    }

    /**
     * True only when the first candidate root exists and StatFs reports more than zero available
     * bytes, which is available blocks times block size.
     */
    public static boolean isSDcardExists() {

        String[] arrayDir = getSecondaryStorageDirectories();
        boolean isSDcardAvailable = false;

        if (arrayDir != null) {

            if (arrayDir.length > 0) {

                if (new File(arrayDir[0]).exists()) {

                    File state = new File(arrayDir[0]);
                    StatFs statFs = new StatFs(state.getPath());
                    double sdAvailSize = (double) statFs.getAvailableBlocks()
                            * (double) statFs.getBlockSize();

                    if (sdAvailSize > 0)
                        isSDcardAvailable = true;

                }
            }

        }
        return isSDcardAvailable;
    }

    /**
     * Same test as isSDcardExists, but it returns the root path, or "" when no card qualifies.
     */
    private String getSDCardDir() {

        String[] arrayDir = getSecondaryStorageDirectories();

        if (arrayDir != null) {

            if (arrayDir.length > 0) {

                if (new File(arrayDir[0]).exists()) {

                    File state = new File(arrayDir[0]);
                    StatFs statFs = new StatFs(state.getPath());
                    double sdAvailSize = (double) statFs.getAvailableBlocks()
                            * (double) statFs.getBlockSize();

                    if (sdAvailSize > 0)
                        return arrayDir[0];

                }
            }

        }

        return "";
    }

    /**
     * Builds the set of track ids from the file names in the data folder. Returns an empty set
     * when the folder is missing or cannot be listed.
     */
    public HashSet<String> getOfflineTrackFiles() {
        File dataDir = getDataDir();
        if (!dataDir.exists()) {
            return new HashSet<>(0);
        }
        String[] files = dataDir.list();
        if (files == null) {
            Logger.e(".unexpected    ", "dataDir is not a directory or non available");
            return new HashSet<>(0);
        }

        Logger.i("Offline files count: " + files.length);
        HashSet<String> trackIdSet = new HashSet<>(files.length);

        for (String file : files) {
            // find() is unanchored, so "track_42.mp3" gives "42". The end file
            // "track_42_.mp3.temp" does not match, because "_" follows the digits.
            Pattern pattern = Pattern.compile("track_([0-9]*)\\.mp3");
            Matcher matcher = pattern.matcher(file);
            matcher.find();
            // groupCount is always 1 for this pattern. For a non-matching name, group(1) throws
            // IllegalStateException, which the empty catch drops, so that name adds nothing.
            if (matcher.groupCount() == 1) {
                try {
                    trackIdSet.add(matcher.group(1));
                } catch (NumberFormatException e) {
                    Logger.e(e);
                    Logger.e(file);
                } catch (IllegalStateException e) {

                }
            }
        }

        return trackIdSet;
    }

    /**
     * Returns "" rather than null when the track file is absent.
     */
    public String getOfflineTrackPath(String trackId) {
        File file = new File(getDataDir(), getTrackFilename(trackId));
        if (!file.exists()) return "";
        return file.getAbsolutePath();
    }

    public String getOfflineEpisodePath(String episodeId) {
        File file = new File(getDataDir(), getEpisodeFilename(episodeId));
        if (!file.exists()) return "";
        return file.getAbsolutePath();
    }

    public boolean isTrackDownloaded(String trackId) {
        File file = new File(getDataDir(), getTrackFilename(trackId));
        return file.exists();
    }

    /**
     * Same scan as getOfflineTrackFiles, using the episode name pattern.
     */
    public HashSet<String> getOfflineEpisodeFiles() {
        File dataDir = getDataDir();
        if (!dataDir.exists()) {
            return new HashSet<>(0);
        }
        String[] files = dataDir.list();
        if (files == null) {
            Logger.e(".unexpected    ", "dataDir is not a directory or non available");
            return new HashSet<>(0);
        }

        HashSet<String> episodeIdSet = new HashSet<>(files.length);

        for (String file : files) {

            Pattern pattern = Pattern.compile("episode_([0-9]*)\\.mp3");
            Matcher matcher = pattern.matcher(file);
            matcher.find();
            if (matcher.groupCount() == 1) {
                try {
                    episodeIdSet.add(matcher.group(1));
                } catch (NumberFormatException e) {
                    Logger.e(e);
                    Logger.e(file);
                } catch (IllegalStateException e) {

                }
            }
        }

        return episodeIdSet;
    }

    public boolean isEpisodeDownloaded(String episodeId) {
        File file = new File(getDataDir(), getEpisodeFilename(episodeId));
        return file.exists();
    }

    /**
     * Removes both the main file and its end file, whichever of them exist.
     */
    public void deleteTrackStream(String trackId) {

        File trackFile = new File(getDataDir(), getTrackFilename(trackId));
        if (trackFile.exists()) {
            trackFile.delete();
        }

        trackFile = new File(getDataDir(), getTrackEndFilename(trackId));
        if (trackFile.exists()) {
            trackFile.delete();
        }
    }

    public void deleteEpisodeStream(String episodeId) {

        File episodeFile = new File(getDataDir(), getEpisodeFilename(episodeId));
        if (episodeFile.exists()) {
            episodeFile.delete();
        }

        episodeFile = new File(getDataDir(), getEpisodeEndFilename(episodeId));
        if (episodeFile.exists()) {
            episodeFile.delete();
        }
    }

    /**
     * Throws only when primary storage is neither mounted nor mounted read-only and the external
     * files folder is still reported. When that folder is null the internal fallback is used, so
     * no error is raised.
     */
    public void requireStorageReadable() throws StorageNotAvailableException {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)
                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            if (BeatApp.getAppContext().getExternalFilesDir(DATA_DIR) != null) {
                Logger.e("Storage not readable");
                throw new StorageNotAvailableException();
            }
        }
    }

    /**
     * Checks if external storage is both mounted and writable.
     * Throws an exception if not writable
     * @throws StorageNotWritableException An exception that will be raised if we don't have write permissions to the storage
     */
    public void requireStorageWritable() throws StorageNotWritableException {
        // Same rule as requireStorageReadable, but a read-only mount also counts as not writable.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) && BeatApp.getAppContext().getExternalFilesDir(DATA_DIR) != null) {
            Logger.e("Storage not writable");
            throw new StorageNotWritableException();
        }
    }

    /**
     * Checks that we have a minimum of 50 mb of free space.
     * Throws a StorageFullException if we have less free space
     * @throws StorageFullException An exception that will be raised if we don't have 50 mb of free space left
     */
    public void requireFreeSpace() throws StorageFullException {
        File dataDir = getDataDir();

        StatFs statFs = new StatFs(dataDir.getPath());
        double freeSize = (double) statFs.getAvailableBlocks()
                * (double) statFs.getBlockSize();
        // Example: 10,000 free blocks of 4096 bytes is 40,960,000 bytes, about 39.06 MB, which is
        // below 50, so StorageFullException is thrown.
        double freeMb = freeSize / 1048576.0;
        Logger.i("Free mb: " + freeMb);
        if (freeMb < MIN_REQUIRED_SPACE) {
            throw new StorageFullException();
        }
    }

    /**
     * Starts one size task for the primary app storage path and, if a card exists, a second one
     * for the card. Each one broadcasts its own result.
     */
    public void calculateOfflineFilesSize() throws StorageNotAvailableException {
        requireStorageReadable();

        String path = externalStorageDirectory + BeatApp.solver().appExternalStorageDir();
        new CalculateSizeTask(getSDCardDir()).execute(path);

        if(isSDcardExists()){
           path = SDcardStorageDirectory + BeatApp.solver().appExternalStorageDir();

            StorageManager.CalculateSizeTask task = new StorageManager.CalculateSizeTask(getSDCardDir());
            task.isSDCard = true;
            task.execute(path);
        }
    }

    /**
     * Background job returning [used bytes under the given path, free bytes, total bytes] for one
     * storage.
     */
    static class CalculateSizeTask extends AsyncTask<String, Integer, long[]> {

        boolean isSDCard=false;
        private String sdCardDir;

        public CalculateSizeTask(String sdCardDir) {
            this.sdCardDir = sdCardDir;
        }

        @Override
        protected long[] doInBackground(String... strings) {

            long[] storage = new long[3];
            long usedStorage = dirSize(new File(strings[0]));

            storage[0] = usedStorage;

            // For primary storage the free and total figures come from the internal data
            // partition, not from the measured path.
            if (!isSDCard) {

                File externalStorageDirectory = Environment.getDataDirectory();
                StatFs statFs = new StatFs(externalStorageDirectory.getPath());
                long blockSize = statFs.getBlockSize();
                long freeBlocks = statFs.getAvailableBlocks();
                long totalBlocks = statFs.getBlockCount();

                storage[1] = freeBlocks * blockSize;
                storage[2] = totalBlocks * blockSize;

            } else {

                File externalStorageDirectory = new File(sdCardDir);
                // A card root that has vanished reports 0 free and 0 total. A StatFs failure is
                // logged and leaves those two entries at 0.
                if(externalStorageDirectory.exists()) {
                    try {

                        StatFs statFs = new StatFs(externalStorageDirectory.getPath());
                        long blockSize = statFs.getBlockSize();
                        long freeBlocks = statFs.getAvailableBlocks();
                        long totalBlocks = statFs.getBlockCount();

                        storage[1] = freeBlocks * blockSize;
                        storage[2] = totalBlocks * blockSize;

                    } catch (IllegalStateException ex) {
                        Logger.e(ex);
                    }

                }else {
                    storage[1] = 0;
                    storage[2] = 0;

                }

            }

            return storage;
        }


        /**
         * Runs on the main thread and broadcasts the three sizes with an IsSDCard flag, so
         * receivers can tell the two results apart.
         */
        @Override
        protected void onPostExecute(long[] sizesArray) {
            Intent intent = new Intent("no.rensavo.USED_STORAGE_CALCULATED");
            intent.putExtra("UsedStorage", sizesArray);
            intent.putExtra("IsSDCard", isSDCard);
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
        }
    }

    /**
     * Make a LoginManager available to this class.
     */
    private LoginManager loginManager;
    /**
     * Must be called before any encrypted stream getter, since they read the master user id from
     * this manager.
     */
    public void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }


    /**
     * Recursively sums file lengths in bytes; a missing or unlistable folder counts as 0.
     */
    private static long dirSize(File dir) {
        long result = 0;
        if(dir.exists()) {
            File[] fileList = dir.listFiles();
            if(fileList == null){
                return 0;
            }
            for (File aFileList : fileList) {
                // Recursive call if it's a directory
                if (aFileList.isDirectory()) {
                    result += dirSize(aFileList);
                } else {
                    // Sum the file size in bytes
                    result += aFileList.length();
                }
            }
        }

        return result; // return the file size
    }

    /**
     * Creates the internal fallback folder only when there is no external files folder;
     * getExternalFilesDir creates its own folder when it returns one.
     */
    private void mkdirs() throws StorageNotWritableException {
        requireStorageWritable();
        if (BeatApp.getAppContext().getExternalFilesDir(DATA_DIR) == null) {
            File dataDir = new File(BeatApp.getAppContext().getFilesDir(), DATA_DIR);
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }
        }
    }


    /**
     * Builds the decryption cipher before opening the file. A cipher failure becomes
     * EncryptionException, and a missing file becomes NoOfflineStreamException.
     */
    public EncryptedInputStream getTrackInputStream(String trackId) throws StorageNotAvailableException, NoOfflineStreamException, EncryptionException {
        requireStorageReadable();
        Logger.i("Reading: " + getDataDir() +  "/" + getTrackFilename(trackId));
        File trackFile = new File(getDataDir(), getTrackFilename(trackId));

        try {
            Cipher decryptionCipher;
            try {
                decryptionCipher = BeatCipher.getFileDecryptionCipher(trackId, deviceId, loginManager.getMasterUserId());
            } catch (CipherInitException e) {
                throw new EncryptionException(e);
            }
            FileInputStream fileInputStream = new FileInputStream(trackFile);
            return new EncryptedInputStream(fileInputStream, decryptionCipher, trackId, deviceId, loginManager.getMasterUserId());
        } catch (FileNotFoundException e) {
            throw new NoOfflineStreamException(e);
        }
    }

    /**
     * Checks run in order: create folders, writable, free space; any failure stops before a file
     * is opened.
     */
    public OutputStream getTrackOutputStream(String trackId, boolean simpleCipher) throws StorageNotWritableException, StreamWriteException, EncryptionException, StorageFullException {
        mkdirs();
        requireStorageWritable();
        requireFreeSpace();
        File trackFile = new File(getDataDir() + File.separator + getTrackFilename(trackId));


        File temporaryFile = !simpleCipher ? new File(getDataDir() + File.separator + getTrackFilename(trackId)) : null;

        FileOutputStream fileOutputStream;
        try {
            // Opened in append mode, so bytes written go after any existing content of the track
            // file.
            fileOutputStream = new FileOutputStream(trackFile, true);
        } catch (FileNotFoundException e) {
            Logger.e(e);
            throw new StreamWriteException();
        }
        Cipher encryptionCipher = null;
        try {
            encryptionCipher = BeatCipher.getFileEncryptionCipher(trackId, deviceId, loginManager.getMasterUserId());
        } catch (CipherInitException e) {
            // The file stream is closed before rethrowing, so a cipher failure does not leave the
            // file open.
            try {
                fileOutputStream.close();
            } catch (IOException ignored) {
            }
            throw new EncryptionException(e);
        }

        return new EncryptedOutputStream(fileOutputStream, encryptionCipher, trackFile, temporaryFile);
    }

    public EncryptedInputStream getEpisodeInputStream(String episodeId) throws StorageNotAvailableException, NoOfflineStreamException, EncryptionException {
        requireStorageReadable();
        Logger.i("Reading: " + getDataDir() + "/" + getEpisodeFilename(episodeId));
        File trackFile = new File(getDataDir(), getEpisodeFilename(episodeId));

        try {
            Cipher decryptionCipher;
            try {
                decryptionCipher = BeatCipher.getFileDecryptionCipher(episodeId, deviceId, loginManager.getMasterUserId());
            } catch (CipherInitException e) {
                throw new EncryptionException(e);
            }
            FileInputStream fileInputStream = new FileInputStream(trackFile);
            return new EncryptedInputStream(fileInputStream, decryptionCipher, episodeId, deviceId, loginManager.getMasterUserId());
        } catch (FileNotFoundException e) {
            throw new NoOfflineStreamException(e);
        }
    }

    /**
     * Opens the episode end file for writing, truncating any earlier content, behind a buffer.
     */
    public OutputStream getEpisodeFileEndOutputStream(String episodeId) throws IOException {
        File trackFile = new File(getDataDir(), getEpisodeEndFilename(episodeId));

        try {
            return new BufferedOutputStream(new FileOutputStream(trackFile));
        } catch (FileNotFoundException e) {
            Logger.e(e);
            throw new IOException("Error opening file");
        }
    }

    /**
     * Checks for the file first, so a missing end file always surfaces as FileNotFoundException.
     */
    public InputStream getEpisodeFileEndInputStream(String episodeId) throws FileNotFoundException {
        Logger.i("Reading: " + getDataDir() +  "/" + getEpisodeEndFilename(episodeId));
        File trackFile = new File(getDataDir(), getEpisodeEndFilename(episodeId));
        if (!trackFile.exists()) {
            throw new FileNotFoundException();
        }
        return new BufferedInputStream(new FileInputStream(trackFile));
    }

    /**
     * Same order of checks and append-mode opening as getTrackOutputStream, using the episode file
     * name.
     */
    public OutputStream getEpisodeOutputStream(String episodeId, boolean simpleCipher) throws StorageNotWritableException, StreamWriteException, EncryptionException, StorageFullException {
        mkdirs();
        requireStorageWritable();
        requireFreeSpace();
        File episodeFile = new File(getDataDir(), getEpisodeFilename(episodeId));

        File temporaryFile = !simpleCipher ? getDataDir(): null;
        File streamEndFile = temporaryFile;

        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(episodeFile, true);
        } catch (FileNotFoundException e) {
            Logger.e(e);
            throw new StreamWriteException();
        }
        Cipher encryptionCipher = null;
        try {
            // On a cipher failure the exception is wrapped in EncryptionException; the already
            // opened file stream is not closed here.
            encryptionCipher = BeatCipher.getFileEncryptionCipher(episodeId, deviceId, loginManager.getMasterUserId());
        } catch (CipherInitException e) {
            throw new EncryptionException(e);
        }

        return new EncryptedOutputStream(fileOutputStream, encryptionCipher, episodeFile, streamEndFile);
    }
}
