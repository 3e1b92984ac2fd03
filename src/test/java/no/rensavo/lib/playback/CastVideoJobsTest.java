package no.rensavo.lib.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.VideoPlayerActivity;
import no.rensavo.lib.adapters.holders.lists.ListsTrackHolder;

/**
 * Chromecast and the video player. Robolectric has no Google Play services, so the app's own
 * check (BeatApp.isGPSAvailable) says Cast can't be used.
 */
@Config(shadows = PlaybackJobsTest.PacedAudioTrack.class)
public class CastVideoJobsTest extends AppTestCase {

    @BeforeClass
    public static void grantSubscription() {
        AppRun.backend.grantSubscription("1001", "splash_premium");
    }



    @Test
    public void castWithoutPlayServicesKeepsPlaybackOnThePhone() throws Exception {
        PlaybackJobsTest.startSubscribed();
        PlaybackJobsTest.playAlbum("r1");
        PlaybackController pc = PlaybackController.get();
        assertTrue(!BeatApp.isGPSAvailable(null));
        pc.setActive(true, pc.getPositionInOrder(), true);
        long at = pc.getCurrentPosition();
        AppRun.waitFor(() -> pc.isPlaying() && pc.getCurrentPosition() > at + 500);
        assertEquals("t1", pc.getCurrentTrackId());
    }

    @Test
    public void videoSingleOpensTheVideoPlayerAndPlays() throws Exception {
        PlaybackJobsTest.startSubscribed();
        ArtistAlbumsActivity page = PlaybackJobsTest.openAlbum("r5");
        AppRun.waitFor(() -> !PlaybackJobsTest.holders(page, ListsTrackHolder.class).isEmpty());
        PlaybackJobsTest.holders(page, ListsTrackHolder.class).get(0).itemView.performClick();
        VideoPlayerActivity video = AppRun.follow(VideoPlayerActivity.class);
        Field f = VideoPlayerActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        SimpleExoPlayer player = (SimpleExoPlayer) f.get(video);
        AppRun.waitFor(() -> player.isPlaying() && player.getCurrentPosition() > 500);
        assertEquals("Lysglimt (video)", ((TextView) video.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(video.findViewById(R.id.videoSurface) instanceof SurfaceView);
        AppRun.screenshot(video, "video_player");
    }
}
