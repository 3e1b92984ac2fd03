/*
 * Button row on an album screen with play or pause, favourite, download and a more menu. bind
 * stores the album, registers the holder as a lifecycle observer of the activity, wires the
 * buttons and picks a visual state from the album's autoload and favourite flags. While the
 * activity is resumed, it listens for local "no.rensavo.DATA_MODIFIED" broadcasts and redraws that
 * state when one names this album. The play label and the isPlay flag are read from
 * PlaybackController once per bind, and the play click acts on that stored flag.
 */
package no.rensavo.lib.adapters.holders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.dialog.bottomsheet.AlbumBottomSheet;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class AlbumButtonsHolder extends ButtonsHolder {

    private AlbumType albumType;
    /**
     * True when a play click should start or resume playback, false when it should pause; it is
     * set from the player state in setAlbumClickListener.
     */
    private boolean isPlay = true;


    public AlbumButtonsHolder(View itemView, AppCompatActivity activity) {
        super(itemView, activity);
    }

    public static AlbumButtonsHolder getHolder(AppCompatActivity activity, ViewGroup parent) {
        return new AlbumButtonsHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), parent, false), activity);
    }

    @Override
    public Type getType() {
        return Type.ALBUM;
    }

    public void bind(AlbumType albumType) {
        this.albumType = albumType;
        // Registering as an observer is what lets the ON_RESUME and ON_PAUSE methods below attach
        // and detach the broadcast receiver.
        appCompatActivity.getLifecycle().addObserver(this);
        setAlbumClickListener(albumType);

        showState(albumType.getAlbumInfo().isFavourite);
    }

    private void showState(boolean isFavourite) {
        // Autoload wins: an album set to autoload shows the downloaded state whatever its
        // favourite flag.
        if (BeatDB.get().hasAlbumAutoload(albumType.getAlbumInfo().id)) {
            setDownloadedState();
        } else {
            if (isFavourite) {
                setFavoritedState();
            } else {
                setInitialState();
            }
        }
    }

    private void setAlbumClickListener(AlbumType albumType) {
        more.setOnClickListener(view -> {
            AlbumBottomSheet bottomSheet = new AlbumBottomSheet();
            bottomSheet.setAlbumInfo(albumType.getAlbumInfo());
            bottomSheet.setUpdateListener((type, binder) -> {
                // Only the sheet's positive-button result opens the blurred context dialog; other
                // result types are ignored.
                if (type == DialogInterface.BUTTON_POSITIVE) {
                    AlertDialogContextMenu.createBlurDialog(appCompatActivity);
                }
            });
            bottomSheet.show(appCompatActivity, "BottomSheet Fragment");
        });
        // Pause is offered only when the current track belongs to this album and playback is
        // running. A paused album track shows "resume", and anything else shows "play".
        if (albumHaveTrack(albumType) && PlaybackController.get().isPlaying()) {
            ivPlay.setImageResource(R.drawable.player_pause_small);
            tvPlay.setText(R.string.pause);
            isPlay = false;
        } else {
            if (albumHaveTrack(albumType) && PlaybackController.get().isPausing()) {
                tvPlay.setText(R.string.resume);
            } else {
                tvPlay.setText(R.string.play);
            }
            ivPlay.setImageResource(R.drawable.player_play_small);
            isPlay = true;
        }
        play.setOnClickListener(view -> {
            if (isPlay) {
                if (albumHaveTrack(albumType) && PlaybackController.get().isPausing()) {
                    PlaybackController.get().resume();
                } else {
                    // Starts the album's track list from index 0 and tags the stream with the
                    // album id and the ALBUM entity type.
                    PlaybackController.get().playTrackConfig(albumType.getTracks(), PlaybackController.HowPlay.PLAY_NOW, 0, -1, new StreamContext(albumType.getId(), StreamContext.EntityType.ALBUM));
                }
            } else {
                PlaybackController.get().pause();
            }
        });
        fav.setOnClickListener(view -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                // This click only ever favourites. The flag is set locally and the change is sent
                // through ChangesManager, and both happen only when the subscription check passes.
                albumType.getAlbumInfo().isFavourite = true;
                ChangesManager.get().favouriteRelease(albumType.getAlbumInfo().id, true);
            }
        });

        download.setOnClickListener(view -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                DataProvider.get().useAlbumAutoload(albumType.getAlbumInfo());
            }
        });
    }

    /**
     * Compares each track id in order with the id of the track now playing; an empty track list
     * gives false.
     */
    public boolean albumHaveTrack(AlbumType albumType) {
        for (int i = 0; i < albumType.getTracks().size(); i++) {
            if (albumType.getTracks().get(i).id.equals(PlaybackController.get().getCurrentTrackId()))
                return true;
        }
        return false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void attach() {
        // The receiver is registered on resume and unregistered on pause, so it is active only
        // while the screen is in front.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(albumDataModifiedReceiver, new IntentFilter("no.rensavo.DATA_MODIFIED"));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void detach() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(albumDataModifiedReceiver);
    }

    private BroadcastReceiver albumDataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("DataType");
            if (type.equals("albumWithTracks")) {
                String albumID = intent.getStringExtra("AlbumId");
                boolean isFavourite = intent.getBooleanExtra("IsFavorite", false);
                // Album ids are compared ignoring case, and broadcasts for other albums or other
                // data types are ignored. The favourite flag comes from the extra and defaults to
                // false when the extra is absent.
                if (albumType.getAlbumInfo().id.equalsIgnoreCase(albumID)) {
                    showState(isFavourite);
                }
            }
        }
    };
}
