/*
 * Marks each track of an album for download on a worker thread, then starts the album download
 * through OfflineManager on the main thread once all flags are written.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Track;

public class TurnOnAlbumAutoloadTask extends AsyncTask<AlbumType, Void, Void> {

    private OfflineManager offlineManager;
    private BeatDB beatDB;
    private AlbumType album;

    public TurnOnAlbumAutoloadTask(BeatDB beatDB, OfflineManager offlineManager) {
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(AlbumType... params) {
        // Only the first argument is used, and it must be non-null because getTracks is called on
        // it.
        album = params[0];
        for (Track track : album.getTracks()) {
            beatDB.setTrackForDownload(track.id, true, false);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (album != null) {
            offlineManager.downloadAlbum(album);
        }
    }
}
