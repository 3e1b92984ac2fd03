/*
 * Opened by either static starter with one id extra. onCreate pauses audio, builds an ExoPlayer on
 * the layout's surface and starts loadTrack or loadAlbum. The album path requests the album and
 * then calls loadTrack with the first track's id. loadTrack sends two requests at once: one for
 * the track's details, used for the title and the menu, and one for the stream URL that feeds the
 * player. All callbacks post to the UI thread, and since a request's callback may arrive more than
 * once with different sources, the two flags make only the first usable result act. The player's
 * play-when-ready state follows onResume and onPause, and onDestroy releases it.
 */
package no.rensavo.lib.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.splashmusic.R;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import no.rensavo.lib.api.v2.RequestV2Album;
import no.rensavo.lib.api.v2.RequestV2Stream;
import no.rensavo.lib.api.v2.RequestV2Track;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * Plays the video stream of a track, or of the first track of a video-single album, with its own
 * ExoPlayer into a SurfaceView. Audio playback is paused meanwhile.
 */
public class VideoPlayerActivity extends BaseActivity {

    /**
     * When both extras are present, the track id wins, because onCreate checks it first.
     */
    private static final String EXTRA_TRACK_ID = "TrackId";
    private static final String EXTRA_ALBUM_ID = "AlbumId";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ic_menu)
    ImageView ic_menu;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    private SimpleExoPlayer player;
    /** The track being shown, once known (for the menu). */
    private Track track;
    /** Set when the stream URL has been handed to the player; later results are ignored. */
    private boolean streamStarted = false;
    /** Set when the album's track was picked; later album results are ignored. */
    private boolean albumTrackPicked = false;

    /**
     * No intent flags are added, so the screen opens on top of the caller's task.
     */
    public static void startVideoFromTrack(AppCompatActivity activity, String trackId) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_TRACK_ID, trackId);
        activity.startActivity(intent);
    }

    public static void startVideoFromAlbumInfo(AppCompatActivity activity, String albumId) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        activity.startActivity(intent);
    }

    @Override
    int getLayout() {
        return R.layout.activity_video_player;
    }

    @Override
    public boolean mustShowCompactPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the BindView fields and the OnClick handlers; the request callbacks below write to
        // tvTitle.
        ButterKnife.bind(this);

        if (PlaybackController.get().isPlaying()) {
            // Audio is paused rather than stopped, so its position is kept.
            PlaybackController.get().pause();
        }

        // Created before any request goes out, so that a stream result always finds a player. One
        // player belongs to each activity instance.
        player = new SimpleExoPlayer.Builder(this).build();
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.videoSurface));
        // A playback error is only logged and shown as a toast; the screen stays open.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Logger.e(Logger.TAG_PLAYBACK, "Video playback failed", error);
                Toast.makeText(VideoPlayerActivity.this, R.string.playback_error, Toast.LENGTH_LONG).show();
            }
        });

        String trackId = getIntent().getStringExtra(EXTRA_TRACK_ID);
        String albumId = getIntent().getStringExtra(EXTRA_ALBUM_ID);
        // With neither extra present, nothing is requested and the screen stays empty.
        if (trackId != null) {
            loadTrack(trackId);
        } else if (albumId != null) {
            loadAlbum(albumId);
        }
    }

    /**
     * Takes the first track of the album; its title is shown until the track's own arrives.
     */
    private void loadAlbum(String albumId) {
        new RequestV2Album(albumId).exec((result, source) -> runOnUiThread(() -> {
            // Stops a repeated album result from starting a second loadTrack, and stops updates to
            // a screen that is closing.
            if (albumTrackPicked || isFinishing()) {
                return;
            }
            AlbumType album = result.data;
            // A result without tracks from a source other than "network" stays silent, leaving a
            // later network result to decide. Only the network case shows the error toast.
            if (album != null && album.getTracks() != null && !album.getTracks().isEmpty()) {
                albumTrackPicked = true;
                // Shows the album's title for now; the track request started by loadTrack replaces
                // it with the track's own title.
                tvTitle.setText(album.getAlbumInfo().title);
                loadTrack(album.getTracks().get(0).id);
            } else if ("network".equals(source)) {
                Toast.makeText(this, R.string.playback_error, Toast.LENGTH_LONG).show();
            }
        }));
    }

    /**
     * Shows the track's title and plays the stream URL the backend gives for it. A refused stream
     * (no subscription) brings the sign-in or subscribe dialog.
     */
    private void loadTrack(String trackId) {
        new RequestV2Track(trackId).exec((result, source) -> runOnUiThread(() -> {
            // There is no once-only flag here: every delivered track result replaces the title and
            // the track used by the menu.
            if (result.data != null && !isFinishing()) {
                track = result.data;
                tvTitle.setText(track.title);
            }
        }));
        new RequestV2Stream(trackId, false).exec((result, source) -> runOnUiThread(() -> {
            // Once a stream has started, later results cannot reset the media item or open a
            // dialog.
            if (streamStarted || isFinishing()) {
                return;
            }
            // Only a non-empty URL starts playback. A result carrying a URL plays whatever its
            // status is.
            if (result.data != null && ValidationUtils.present(result.data.url)) {
                streamStarted = true;
                player.setMediaItem(MediaItem.fromUri(Uri.parse(result.data.url)));
                player.prepare();
                player.setPlayWhenReady(true);
            } else if (result.status == 403) {
                AlertDialogContextMenu.createBlurDialog(this);
            } else if ("network".equals(source)) {
                Toast.makeText(this, R.string.playback_error, Toast.LENGTH_LONG).show();
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before a stream URL has been set, nothing is prepared, so there is nothing to resume.
        if (streamStarted) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback halts while the screen is not in the foreground, and onResume restarts it.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        // Frees the player's decoders and surface; the player must not be used after this point.
        player.release();
        super.onDestroy();
    }

    /**
     * The track's context menu.
     */
    @OnClick(R.id.ic_menu)
    void onMenu() {
        // Until the track result arrives, a tap on the menu does nothing.
        if (track != null) {
            TrackBottomSheet bottomSheet = new TrackBottomSheet();
            bottomSheet.setTrack(track);
            bottomSheet.show(this, "BottomSheet Fragment");
        }
    }

    @OnClick(R.id.ivBack)
    void onBack() {
        finish();
    }
}
