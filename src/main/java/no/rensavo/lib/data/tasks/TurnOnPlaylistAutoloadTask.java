/*
 * Marks a whole playlist for download through a single BeatDB call on a worker thread, then starts
 * the playlist download through OfflineManager on the main thread.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.PlaylistType;

public class TurnOnPlaylistAutoloadTask extends AsyncTask<PlaylistType, Void, Void> {

    private OfflineManager offlineManager;
    private BeatDB beatDB;
    private PlaylistType playlist;

    public TurnOnPlaylistAutoloadTask(BeatDB beatDB, OfflineManager offlineManager) {
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(PlaylistType... params) {
        playlist = params[0];
        // Unlike the album tasks, the playlist itself is passed to BeatDB, with no per-track loop
        // here.
        beatDB.setTrackForDownload(playlist, true, false);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (playlist != null) {
            offlineManager.downloadPlaylist(playlist);
        }
    }
}
