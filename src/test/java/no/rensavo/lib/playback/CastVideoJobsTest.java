/*
 * These tests play music and video with PacedAudioTrack and the CastStandIn shadows registered for
 * every test, so sound advances with Robolectric's clock. A subscription is granted once for the
 * class. Each cast test installs the device, starts subscribed playback of album r1 through
 * PlaybackJobsTest's helpers, opens the full player and taps its route button. The overridden
 * resetApp removes the device after the app's own reset. The video test opens album r5 and reads
 * the ExoPlayer out of VideoPlayerActivity by reflection.
 */
package no.rensavo.lib.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.media.MediaRouter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.VideoPlayerActivity;
import no.rensavo.lib.adapters.holders.lists.ListsTrackHolder;
import stubs.cast.CastStandIn;

/**
 * Chromecast and the video player. Play services and the Cast device are stubs.cast.CastStandIn;
 * until a test installs it, the app's own check (BeatApp.isPlayServicesAvailable) says Cast can't be used.
 */
@Config(shadows = {PlaybackJobsTest.PacedAudioTrack.class, CastStandIn.PlayServices.class,
        CastStandIn.ApiClientBuilder.class, CastStandIn.CastApiLink.class})
public class CastVideoJobsTest extends AppTestCase {

    @BeforeClass
    public static void grantSubscription() {
        // Runs once before any test of the class, so every test plays as a subscriber.
        AppRun.backend.grantSubscription("1001", "splash_premium");
    }

    /** The device goes once the app has stopped. */
    @After
    @Override
    public void resetApp() throws Exception {
        // The parent reset runs first, so the app stops while the device is still there.
        super.resetApp();
        CastStandIn.uninstall();
    }

    @Test
    public void castRouteFromThePlayerTakesTheTrackAndQueueThenBackToThePhone() throws Exception {
        // The device is registered with the receiver app id from the app's resources; the returned
        // Device exposes the state the test asserts on.
        CastStandIn.Device device = CastStandIn.install(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.chrome_app_id));
        PlaybackJobsTest.startSubscribed();
        ArtistAlbumsActivity page = PlaybackJobsTest.playAlbum("r1");
        PlaybackController pc = PlaybackController.get();
        View full = fullPlayer(page);
        // tap sends a real down/up touch pair, so the click goes through the view's touch
        // handling.
        tap(full.findViewById(R.id.mrbChrome));

        ListView routes = ShadowDialog.getLatestDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list);
        // Routes are discovered asynchronously, so the chooser list is awaited until it shows the
        // one device.
        AppRun.waitFor(() -> routes.getCount() == 1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(CastStandIn.DEVICE_NAME, ((MediaRouter.RouteInfo) routes.getItemAtPosition(0)).getName());
        routes.performItemClick(routes.getChildAt(0), 0, 0);
        // Once the route is chosen, the device must be playing from position 0 with the album's
        // four-track queue in its custom data.
        AppRun.waitFor(() -> "PLAYING".equals(device.playerState));
        assertEquals(0, device.customData.getInt("position"));
        assertEquals(4, device.customData.getJSONArray("tracks").length());
        // While casting, the controller must still report playing and a position past 500 ms on
        // the first track.
        AppRun.waitFor(() -> pc.isPlaying() && pc.getCurrentPosition() > 500);
        assertEquals("7001", pc.getCurrentTrackId());

        // Play/pause in the full player must change both the device's state and the controller's.
        full.findViewById(R.id.chkPlayPause).performClick();
        AppRun.waitFor(() -> "PAUSED".equals(device.playerState) && pc.isPausing());
        full.findViewById(R.id.chkPlayPause).performClick();
        AppRun.waitFor(() -> "PLAYING".equals(device.playerState) && pc.isPlaying());
        SeekBar bar = full.findViewById(R.id.progressBar);
        // The seek bar's own listener is driven as a drag would: start tracking, set progress,
        // stop tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(4000);
        drag.onStopTrackingTouch(bar);
        // The same 4 s seek reads 4 on the device and 4000 on the controller.
        AppRun.waitFor(() -> device.position() >= 4 && pc.getCurrentPosition() >= 4000);

        tap(full.findViewById(R.id.mrbChrome));
        // With a route connected, the button opens the controller dialog instead of the chooser.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MediaRouteControllerDialog);
        AtomicBoolean sound = new AtomicBoolean();
        // The listener flags any audio reaching an AudioTrack, which is how the test sees playback
        // return to the phone.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sound.set(true));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // "Stop casting"
        // Stopping must clear the device's application, bring sound back to the phone and carry on
        // past the 4 s seek on the same track.
        AppRun.waitFor(() -> device.applicationId == null && sound.get() && pc.getCurrentPosition() > 4000);
        assertEquals("7001", pc.getCurrentTrackId());
    }

    @Test
    public void castWithoutPlayServicesKeepsPlaybackOnThePhone() throws Exception {
        // a Cast device is on the network, but Play services are missing
        CastStandIn.install(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.chrome_app_id));
        // The device is installed and removed at once, before playback starts.
        CastStandIn.uninstall();
        PlaybackJobsTest.startSubscribed();
        ArtistAlbumsActivity page = PlaybackJobsTest.playAlbum("r1");
        PlaybackController pc = PlaybackController.get();
        tap(fullPlayer(page).findViewById(R.id.mrbChrome));
        // The position is read after the tap, so playback must advance another 500 ms without a
        // chooser dialog appearing.
        long at = pc.getCurrentPosition();
        AppRun.waitFor(() -> pc.isPlaying() && pc.getCurrentPosition() > at + 500);
        assertEquals("7001", pc.getCurrentTrackId());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof MediaRouteChooserDialog));
    }

    /** Opens the full-screen player once its cast button has a device. */
    private static View fullPlayer(ArtistAlbumsActivity page) {
        page.findViewById(R.id.sliding_player_compact).findViewById(R.id.panelInfo).performClick();
        View full = page.findViewById(R.id.sliding_player_fullscreen);
        // The cast button is enabled only after it has found a route, so the wait also covers
        // device discovery.
        AppRun.waitFor(() -> full.getVisibility() == View.VISIBLE && full.findViewById(R.id.mrbChrome).isEnabled());
        return full;
    }

    private static void tap(View view) {
        // Both events use time 0 and coordinates 0,0, which lie inside the view's bounds.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void videoSingleOpensTheVideoPlayerAndPlays() throws Exception {
        PlaybackJobsTest.startSubscribed();
        // openAlbum doesn't wait for sound; the test waits for the track rows and clicks the first
        // one itself.
        ArtistAlbumsActivity page = PlaybackJobsTest.openAlbum("r5");
        AppRun.waitFor(() -> !PlaybackJobsTest.holders(page, ListsTrackHolder.class).isEmpty());
        PlaybackJobsTest.holders(page, ListsTrackHolder.class).get(0).itemView.performClick();
        VideoPlayerActivity video = AppRun.follow(VideoPlayerActivity.class);
        // The activity keeps its ExoPlayer in a private field, read here by reflection.
        Field f = VideoPlayerActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        SimpleExoPlayer player = (SimpleExoPlayer) f.get(video);
        AppRun.waitFor(() -> player.isPlaying() && player.getCurrentPosition() > 500);
        assertEquals("Lysglimt (video)", ((TextView) video.findViewById(R.id.tvTitle)).getText().toString());
        // Video must render to a SurfaceView.
        assertTrue(video.findViewById(R.id.videoSurface) instanceof SurfaceView);
        AppRun.screenshot(video, "video_player");
    }
}
