/*
 * Clears the download flag on an album's tracks on a worker thread, then asks OfflineManager on
 * the main thread to remove the album, so the database changes always come before removeAlbum.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Track;

public class TurnOffAlbumAutoloadTask extends AsyncTask<AlbumType, Void, Void> {

    private OfflineManager offlineManager;
    private BeatDB beatDB;
    private boolean keepTracks;
    private AlbumType album;

    public TurnOffAlbumAutoloadTask(boolean keepTracks, BeatDB beatDB, OfflineManager offlineManager) {
        this.keepTracks = keepTracks;
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(AlbumType... params) {
        // Only the first argument is used, and execute needs at least one non-null album.
        album = params[0];
        for (Track track : album.getTracks()) {
            // With keepTracks, only tracks whose status equals 1 are unmarked and the rest keep
            // their flag; without it, every track is unmarked.
            if (keepTracks) {
                if (TrackStatusInformer.getStatus(track.id) == 1) {
                    beatDB.setTrackForDownload(track.id, false, false);
                }
            } else {
                beatDB.setTrackForDownload(track.id, false, false);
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
