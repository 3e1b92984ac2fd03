/*
 * Clears the download flags for a playlist's tracks on a worker thread, then on the main thread
 * asks OfflineManager to remove the playlist; the playlist is kept in a field between the two
 * steps.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;

public class TurnOffPlaylistAutoloadTask extends AsyncTask<PlaylistType, Void, Void> {

    private OfflineManager offlineManager;
    private BeatDB beatDB;
    private boolean keepTracks;
    private PlaylistType playlist;

    public TurnOffPlaylistAutoloadTask(boolean keepTracks, BeatDB beatDB, OfflineManager offlineManager) {
        this.keepTracks = keepTracks;
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(PlaylistType... params) {
        // execute needs at least one non-null playlist, and only the first is used.
        playlist = params[0];
        for (Track track : playlist.getTracks()) {
            // With keepTracks, only tracks whose status equals 1 are unmarked and the others keep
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
        if (playlist != null) {
            offlineManager.removePlaylist(playlist);
        }
    }
}
