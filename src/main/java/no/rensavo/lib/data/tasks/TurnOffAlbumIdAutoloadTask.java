/*
 * Looks up an album and its tracks by id in BeatDB on a worker thread and clears their download
 * flags, then on the main thread asks OfflineManager to remove the album.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Track;

public class TurnOffAlbumIdAutoloadTask extends AsyncTask<String, Void, Void> {

    private OfflineManager offlineManager;
    private BeatDB beatDB;
    private boolean keepTracks;
    /**
     * Set on the worker thread and read in onPostExecute on the main thread.
     */
    private AlbumType album;

    public TurnOffAlbumIdAutoloadTask(boolean keepTracks, BeatDB beatDB, OfflineManager offlineManager) {
        this.keepTracks = keepTracks;
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(String... params) {
        String albumId = params[0];
        // If the lookup returns null, the loop is skipped and album stays null, so onPostExecute
        // removes nothing.
        album = beatDB.getAlbumWithTracks(albumId);
        if (album != null) {
            for (Track track : album.getTracks()) {
                // keepTracks limits unmarking to tracks whose status equals 1; otherwise every
                // track is unmarked.
                if (keepTracks) {
                    if (TrackStatusInformer.getStatus(track.id) == 1) {
                        beatDB.setTrackForDownload(track.id, false, false);
                    }
                } else {
                    beatDB.setTrackForDownload(track.id, false, false);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (album != null) {
            offlineManager.removeAlbum(album);
        }
    }
}
