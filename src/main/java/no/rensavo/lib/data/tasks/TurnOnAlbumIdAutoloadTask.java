/*
 * Loads an album with its tracks from BeatDB by id on a worker thread, marks each track for
 * download, then starts the album download on the main thread.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Track;

public class TurnOnAlbumIdAutoloadTask extends AsyncTask<String, Void, Void> {

    private OfflineManager offlineManager;
    private BeatDB beatDB;
    private AlbumType album;

    public TurnOnAlbumIdAutoloadTask(BeatDB beatDB, OfflineManager offlineManager) {
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(String... params) {
        String albumId = params[0];
        // If the id finds no album, album stays null, and neither the flags nor downloadAlbum are
        // touched.
        album = beatDB.getAlbumWithTracks(albumId);
        if (album != null) {
            for (Track track : album.getTracks()) {
                beatDB.setTrackForDownload(track.id, true, false);
            }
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
