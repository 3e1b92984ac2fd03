/*
 * Drives the action buttons under a playlist header: play/pause/resume, favourite, download and a
 * "more" bottom sheet. bind stores the playlist, registers the holder as an observer of the
 * activity lifecycle, wires the listeners and shows the saved state. While the activity is
 * resumed, a local broadcast receiver listens for playlist changes and redraws the state when the
 * id matches this playlist. The receiver is unregistered on pause.
 */
package no.rensavo.lib.adapters.holders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.dialog.bottomsheet.PlaylistBottomSheet;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class PlaylistButtonsHolder extends ButtonsHolder {

    /**
     * Read by the play listener: true means the next tap starts or resumes, false means it pauses.
     * It is set once per bind from the playback state.
     */
    private boolean isPlay;

    public static PlaylistButtonsHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        return new PlaylistButtonsHolder(LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false), appCompatActivity);
    }

    public PlaylistButtonsHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    @Override
    public Type getType() {
        return Type.PLAYLIST;
    }

    private PlaylistType playlistType;

    public void bind(PlaylistType playlistType) {
        this.playlistType = playlistType;
        appCompatActivity.getLifecycle().addObserver(this);

        setPlaylistClickListener(playlistType);

        showState(playlistType.getPlaylistInfo().isFavourite);
    }

    private void showState(boolean isFavourite) {
        // Autoload takes precedence, so a playlist set to autoload shows the downloaded state even
        // when it is also a favourite.
        if (BeatDB.get().hasPlaylistAutoload(playlistType.getPlaylistInfo().id)) {
            setDownloadedState();
        } else {
            if (isFavourite) {
                setFavoritedState();
            } else {
                setInitialState();
            }
        }
    }

    private void setPlaylistClickListener(PlaylistType  playlistType){
        more.setOnClickListener(v -> {
            PlaylistBottomSheet bottomSheetDialogFragment = new PlaylistBottomSheet();
            bottomSheetDialogFragment.setPlaylistInfo(playlistType.getPlaylistInfo());
            bottomSheetDialogFragment.setUpdateListener((id, playlistName) -> {
                // An id of -1 from the sheet shows a blur dialog. An id of 11 finishes the
                // activity, but only when it is a PlaylistActivity; other ids do nothing here.
                if (id == -1) {
                    AlertDialogContextMenu.createBlurDialog(appCompatActivity);
                } else {
                    if (appCompatActivity instanceof PlaylistActivity) {
                        if(id == 11) {
                            appCompatActivity.finish();
                        }
                    }
                }
            });
            bottomSheetDialogFragment.show(appCompatActivity, "BottomSheet PlaylistBottomSheet id: " + playlistType.getId());
        });

        // Label choice: a playlist track that is current and playing gives Pause; current and
        // paused gives Resume; anything else gives Play. Only the first case sets isPlay to false.
        if (playListHaveTrack(playlistType) && PlaybackController.get().isPlaying()) {
            ivPlay.setImageResource(R.drawable.player_pause_small);
            tvPlay.setText(R.string.pause);
            isPlay = false;
        } else {

            if (playListHaveTrack(playlistType) && PlaybackController.get().isPausing()){
                tvPlay.setText(R.string.resume);
            }else {
                tvPlay.setText(R.string.play);
            }

            ivPlay.setImageResource(R.drawable.player_play_small);
            isPlay = true;
        }

        play.setOnClickListener(v -> {
            if (isPlay) {
                // Resume only continues the current track. Otherwise the whole track list starts
                // from index 0, tagged with a PLAYLIST stream context built from the playlist id.
                if (playListHaveTrack(playlistType) && PlaybackController.get().isPausing()) {
                    PlaybackController.get().resume();
                    FBEventManager.get().playAudio("ui_item", "playlist", playlistType.getId());
                } else{
                    PlaybackController.get().playTrackConfig(playlistType.getTracks(),
                            PlaybackController.HowPlay.PLAY_NOW, 0, -1L,
                            new StreamContext(playlistType.getId(), StreamContext.EntityType.PLAYLIST));
                    FBEventManager.get().playAudio("ui_item", "playlist", playlistType.getId());
                }

            } else {
                FBEventManager.get().pauseAudio("ui_item", "playlist", playlistType.getId());
                PlaybackController.get().pause();
            }
        });

        fav.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                // The local flag is set before the change is sent. This listener does not call
                // showState, so the buttons change only when showState runs again, for example
                // from the receiver below.
                playlistType.getPlaylistInfo().isFavourite = true;
                ChangesManager.get().favouritePlaylist(playlistType.getPlaylistInfo().id, true);
            }
        });
        download.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                DataProvider.get().usePlaylistAutoload(playlistType.getPlaylistInfo(), null);
            }
        });
    }

    /**
     * Scans the tracks in order, comparing each id with the current track id. It stops at the
     * first match, and an empty track list gives false.
     */
    public boolean playListHaveTrack(PlaylistType playlistType) {
        boolean have = false;
        for (int i = 0; i < playlistType.getTracks().size() ; i++) {
            if (playlistType.getTracks().get(i).id.equals(PlaybackController.get().getCurrentTrackId())) {
                have = true;
                break;
            }
        }
        return have;
    }

    private BroadcastReceiver playlistDataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "playlistWithTracks" updates are handled, and only when the id matches this
            // playlist (ignoring case). IsFavorite defaults to false when the extra is absent.
            if (intent.getStringExtra("DataType").equals("playlistWithTracks")) {
                String id = intent.getStringExtra("PlaylistId");
                boolean isFavourite = intent.getBooleanExtra("IsFavorite", false);
                if (playlistType.getPlaylistInfo().id.equalsIgnoreCase(id)) {
                    showState(isFavourite);
                }
            }
        }
    };

    /**
     * Registering on resume and unregistering on pause pair up, so the receiver is active only
     * while the activity is resumed and is never left registered after it pauses.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void attach() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(playlistDataModifiedReceiver,
                new IntentFilter("no.rensavo.DATA_MODIFIED"));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void detach() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(playlistDataModifiedReceiver);
    }

}
