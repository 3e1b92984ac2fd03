/*
 * Shows a daily-playlist card with three covers and a play button that both reflects and drives
 * the shared playback. bind casts the event's target to a PlaylistType and checks its tracks
 * against the current track of the PlaybackController singleton to choose a pause, resume or play
 * label. It then loads the first three track covers and sets a click handler that resumes, starts
 * or pauses playback and logs the matching event. Each bind also adds the holder as an observer of
 * the activity's lifecycle.
 */
package no.rensavo.lib.adapters.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.UserEvent;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;

public class DailyPlaylistHolder extends BaseViewHolder implements LifecycleObserver {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btnPlay)
    RelativeLayout btnPlay;
    @BindView(R.id.ivPlay)

    ImageView ivPlay;
    @BindView(R.id.tvPlay)
    TextView tvPlay;

    @BindView(R.id.ivSmall)
    ImageView ivSmall;
    @BindView(R.id.ivMedium)
    ImageView ivMedium;
    @BindView(R.id.ivBig)
    ImageView ivBig;
    /**
     * Set from the bound event in bind and read again by the click handler.
     */
    private PlaylistType type;
    /**
     * true means a click should start or resume playback; false means it should pause. Only bind
     * sets it, so the button acts on the playback state as of the last bind.
     */
    private boolean isPlay;

    public DailyPlaylistHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    public static DailyPlaylistHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        final View v = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new DailyPlaylistHolder(v, appCompatActivity);
    }

    public void bind(UserEvent data) {
        title.setText(data.title);
        appCompatActivity.getLifecycle().addObserver(this);
        // The cast is unchecked: the event's target must be a PlaylistType, or this throws
        // ClassCastException.
        type = (PlaylistType) data.target;

        // Pause is shown only when the current track belongs to this playlist and the controller
        // is playing or fetching a URL. Otherwise a paused track from this playlist gets resume,
        // and every other case gets play.
        if (playListHaveTrack(type) && (PlaybackController.get().isPlaying() || PlaybackController.get().isFetchingUrl())) {
            ivPlay.setImageResource(R.drawable.player_pause_small);
            tvPlay.setText(R.string.pause);
            isPlay = false;
        } else {
            if (playListHaveTrack(type) && PlaybackController.get().isPausing()) {
                tvPlay.setText(R.string.resume);
            } else {
                tvPlay.setText(R.string.play);
            }
            ivPlay.setImageResource(R.drawable.player_play_small);
            isPlay = true;
        }

        // Indexes 0 to 2 are read directly, so the playlist needs at least three tracks. The first
        // track's cover goes to the big image and the third to the small one.
        GlideUtils.loadRounded(appCompatActivity, type.getTracks().get(0).coverUrl, R.drawable.cover_stub_256, ivBig, R.color.main_background, RoundCornersTransform.ALL);
        GlideUtils.loadRounded(appCompatActivity, type.getTracks().get(1).coverUrl, R.drawable.cover_stub_256, ivMedium, R.color.main_background, RoundCornersTransform.ALL);
        GlideUtils.loadRounded(appCompatActivity, type.getTracks().get(2).coverUrl, R.drawable.cover_stub_256, ivSmall, R.color.main_background, RoundCornersTransform.ALL);

        btnPlay.setOnClickListener(view -> {
            if (isPlay) {
                // Playback resumes only when the paused track is from this playlist. Otherwise the
                // whole playlist starts from index 0 and replaces whatever was playing.
                if (playListHaveTrack(type) && PlaybackController.get().isPausing()) {
                    PlaybackController.get().resume();
                    FBEventManager.get().playAudio("ui_item", "playlist", type.getId());
                } else {
                    PlaybackController.get().playTrackConfig(
                            type.getTracks(),
                            PlaybackController.HowPlay.PLAY_NOW,
                            0,
                            -1L,
                            new StreamContext(type.getId(), StreamContext.EntityType.PLAYLIST));
                    FBEventManager.get().playAudio("ui_item", "playlist", type.getId());
                }
            } else {
                PlaybackController.get().pause();
                FBEventManager.get().pauseAudio("ui_item", "playlist", type.getId());
            }
        });
    }

    /**
     * A linear scan compares each track id with the controller's current track id. It returns true
     * on the first match, and false when the list is empty or nothing matches.
     */
    public boolean playListHaveTrack(PlaylistType type) {
        for (int i = 0; i < type.getTracks().size(); i++) {
            if (type.getTracks().get(i).id.equals(PlaybackController.get().getCurrentTrackId())) {
                return true;
            }
        }
        return false;
    }

    public static int getLayoutRes() {
        return R.layout.listitem_daily_playlist;
    }
}
