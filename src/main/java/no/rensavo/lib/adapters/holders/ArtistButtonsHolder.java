/*
 * Button row on an artist screen with play or pause of the artist's top tracks and a favourite
 * toggle. bind stores the artist, registers the holder as a lifecycle observer, wires the buttons
 * from the current player state and draws the favourite state. It falls back to the initial state
 * when no artist is given. While the activity is resumed, a local "no.rensavo.DATA_MODIFIED"
 * receiver redraws the favourite state for broadcasts about this artist, and play, resume and
 * pause clicks are also reported to FBEventManager under the "artist" label.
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
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.ArtistTop;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;

public class ArtistButtonsHolder extends ButtonsHolder {

    /**
     * Decides whether a play click plays or pauses; it is fixed at bind time from the player
     * state.
     */
    private boolean isPlay = true;
    /**
     * Kept for the receiver, which matches incoming artist ids against this artist.
     */
    ArtistTop artistTop;

    public ArtistButtonsHolder(View itemView, AppCompatActivity activity) {
        super(itemView, activity);
    }

    public static ArtistButtonsHolder getHolder(AppCompatActivity activity, ViewGroup parent) {
        return new ArtistButtonsHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), parent, false), activity);
    }

    @Override
    public Type getType() {
        return Type.ARTIST;
    }

    public void bind(ArtistTop artistTop) {
        if (artistTop != null && artistTop.getArtist() != null) {
            this.artistTop = artistTop;
            // Registering as an observer lets the ON_RESUME and ON_PAUSE methods below attach and
            // detach the receiver; with a null artist none of this happens.
            appCompatActivity.getLifecycle().addObserver(this);
            setArtistClickListener(artistTop);

            // A non-favourite artist gets setFavoritedState and a favourite one gets
            // setUnfavoritedState. The receiver below maps the flag the same way, so the two must
            // change together.
            if (!artistTop.getArtist().isFavourite) {
                setFavoritedState();
            } else {
                setUnfavoritedState();
            }
        } else {
            setInitialState();
        }
    }

    private void setArtistClickListener(ArtistTop artistTop) {
        // Unlike the album row, a track that is still fetching its URL also counts as playing, so
        // the button offers pause while it loads.
        if (artistHaveTrack(artistTop) && (PlaybackController.get().isPlaying() || PlaybackController.get().isFetchingUrl())) {
            ivPlay.setImageResource(R.drawable.player_pause_small);
            tvPlay.setText(R.string.pause);
            isPlay = false;
        } else {
            if (artistHaveTrack(artistTop) && PlaybackController.get().isPausing()) {
                tvPlay.setText(R.string.resume);
            } else {
                tvPlay.setText(R.string.play);
            }
            ivPlay.setImageResource(R.drawable.player_play_small);
            isPlay = true;
        }
        play.setOnClickListener(view -> {
            if (isPlay) {
                if (artistHaveTrack(artistTop) && PlaybackController.get().isPausing()) {
                    PlaybackController.get().resume();
                    FBEventManager.get().playAudio("artist");
                } else {
                    // With no top tracks, a play click does nothing and sends no event.
                    if (artistTop.getTracks().size() > 0) {
                        PlaybackController.get().playTrackConfig(artistTop.getTracks(), PlaybackController.HowPlay.PLAY_NOW, 0, -1, new StreamContext(artistTop.getArtist().id, StreamContext.EntityType.ARTIST));
                        FBEventManager.get().playAudio("artist");
                    }
                }
            } else {
                PlaybackController.get().pause();
                FBEventManager.get().pauseAudio("artist");
            }
        });

        fav.setOnClickListener(view -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                // Flips the local flag and sends the new value. The click itself redraws nothing;
                // only bind or the receiver changes what is shown.
                if (artistTop.getArtist().isFavourite) {
                    artistTop.getArtist().isFavourite = false;
                    ChangesManager.get().favouriteArtist(artistTop.getArtist().id, false);
                } else {
                    artistTop.getArtist().isFavourite = true;
                    ChangesManager.get().favouriteArtist(artistTop.getArtist().id, true);
                }
            }
        });
    }

    /**
     * Compares each top track id in order with the id of the track now playing; an empty list
     * gives false.
     */
    public boolean artistHaveTrack(ArtistTop artistTop) {
        for (int i = 0; i < artistTop.getTracks().size(); i++) {
            if (artistTop.getTracks().get(i).id.equals(PlaybackController.get().getCurrentTrackId()))
                return true;
        }
        return false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void attach() {
        // The receiver is registered on resume and unregistered on pause, so it is active only
        // while the screen is in front.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(artistDataModifiedReceiver, new IntentFilter("no.rensavo.DATA_MODIFIED"));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void detach() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(artistDataModifiedReceiver);
    }

    private BroadcastReceiver artistDataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("DataType");
            if (type.equals("artist")) {
                String artistId = intent.getStringExtra("ArtistId");
                boolean isFavourite = intent.getBooleanExtra("IsFavorite", false);
                // Ids are compared ignoring case, and the favourite flag defaults to false when
                // the extra is absent.
                if (artistTop.getArtist().id.equalsIgnoreCase(artistId)) {
                    if (!isFavourite) {
                        setFavoritedState();
                    } else {
                        setUnfavoritedState();
                    }
                }
            }
        }
    };
}
