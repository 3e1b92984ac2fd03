/*
 * These tests drive playback end to end. start() signs in and launches Splash, Sync and Home, and
 * keeps the home screen's controller in the static home field. openAlbum and playAlbum open an
 * album page over it, and the tests then act on views, broadcasts, notifications and
 * PlaybackController directly. PacedAudioTrack is registered as the AudioTrack shadow, so a track
 * plays for its real length in clock time and positions move as on a device. Other test classes
 * reuse the shadow and the static helpers. Backend effects are read from AppRun.backend.reports().
 */
package no.rensavo.lib.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.SplashActivity;
import no.rensavo.lib.activities.SyncActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.activities.QueueActivity;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.adapters.holders.BannerHolder;
import no.rensavo.lib.adapters.holders.lists.ListsTrackHolder;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.fragments.HomeJobsTest;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Program;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.playback.notification.PlaybackNotificationService;

@Config(shadows = PlaybackJobsTest.PacedAudioTrack.class)
public class PlaybackJobsTest extends AppTestCase {

    /**
     * The audio device: Robolectric's AudioTrack plays what it is given at once; this one plays it
     * in (Robolectric's) clock time, so a track lasts as long as it is.
     */
    @Implements(AudioTrack.class)
    public static class PacedAudioTrack extends ShadowAudioTrack {
        /**
         * The shadowed AudioTrack, read for its sample rate and channel count.
         */
        @RealObject
        private AudioTrack track;
        /**
         * Milliseconds played before the latest pause, stop or flush.
         */
        private long playedMs;
        /**
         * Clock time when the current run of playing began, or -1 while not playing.
         */
        private long since = -1;

        private long elapsedMs() {
            // For example, playedMs 1000 with since 5000 and the clock at 5300 gives 1300 ms.
            return playedMs + (since < 0 ? 0 : SystemClock.elapsedRealtime() - since);
        }

        @Implementation
        @Override
        protected void play() {
            super.play();
            // A second play() while already playing keeps the earlier start, so the running time
            // isn't lost.
            if (since < 0) {
                since = SystemClock.elapsedRealtime();
            }
        }

        @Implementation
        protected void native_pause() {
            // The running time is folded into playedMs before since is cleared; in the other order
            // that time would be lost.
            playedMs = elapsedMs();
            since = -1;
        }

        @Implementation
        protected void native_stop() {
            // A stop keeps the time played, as a pause does.
            native_pause();
        }

        @Implementation
        @Override
        protected void flush() {
            super.flush();
            // Flushing drops what was buffered, so played time starts again from 0; the clock
            // restarts now only if the track was playing.
            playedMs = 0;
            since = since < 0 ? -1 : SystemClock.elapsedRealtime();
        }

        private long playedFrames() {
            // super's head position counts every frame written, since the base shadow plays at
            // once; the smaller of that and the frames due by the clock is used. At 20000 Hz and
            // 1300 ms, 26000 frames are due; if only 24000 were written, 24000 is returned.
            return Math.min(super.getPlaybackHeadPosition(), elapsedMs() * track.getSampleRate() / 1000);
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            return (int) playedFrames();
        }

        /** Takes no more than half a second of sound ahead of what has played (16-bit PCM). */
        @Implementation
        @Override
        protected int native_write_native_bytes(ByteBuffer buffer, int offset, int size, int format, boolean blocking) {
            // frames is what has been written but not yet played, the sound buffered ahead.
            long frames = super.getPlaybackHeadPosition() - playedFrames();
            // Room in bytes for 16-bit samples: at 20000 Hz mono with 4000 frames buffered, (10000
            // - 4000) * 2 * 1 = 12000 bytes.
            long room = (track.getSampleRate() / 2 - frames) * 2 * track.getChannelCount();
            // A full buffer takes 0 bytes, so the writer has to come back later; otherwise at most
            // room bytes are passed on.
            return room <= 0 ? 0 : super.native_write_native_bytes(buffer, offset, (int) Math.min(size, room), format, blocking);
        }
    }

    @BeforeClass
    public static void grantSubscription() {
        // Runs once before any test of the class, for the account the tests sign in with.
        AppRun.backend.grantSubscription("1001", "splash_premium");
    }




    /**
     * Set by start(); openAlbum and several tests pause, stop or read it, so start() must run
     * first in each test.
     */
    private static ActivityController<HomeActivity> home;

    /** Kari (subscribed) signs in and the app starts to its home screen. */
    static void startSubscribed() {
        start("4791000001", "kari123");
    }

    /** As AppRun.launchToHome, keeping the home screen's controller to send it to the back. */
    static void start(String msisdn, String password) {
        AppRun.signIn(msisdn, password);
        // The home screen is reached as the app launches it: the splash leads to SyncActivity,
        // whose next intent builds HomeActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.follow(SyncActivity.class);
        home = Robolectric.buildActivity(HomeActivity.class, AppRun.nextActivity()).setup();
    }

    /** Opens the album page over the home screen, which goes to the back as on a device. */
    static ArtistAlbumsActivity openAlbum(String id) {
        home.pause().stop();
        AlbumInfo album = new AlbumInfo();
        album.id = id;
        // The album is identified by id alone; the page loads the rest.
        return Robolectric.buildActivity(ArtistAlbumsActivity.class,
                ArtistAlbumsActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), album)).setup().get();
    }

    /** Opens the album page, which starts the album for a subscriber, and waits until it sounds. */
    static ArtistAlbumsActivity playAlbum(String id) {
        ArtistAlbumsActivity page = openAlbum(id);
        PlaybackController pc = PlaybackController.get();
        // A position above 0 shows the paced audio has begun to advance, not just that playback
        // was requested.
        AppRun.waitFor(() -> pc.isPlaying() && pc.getCurrentPosition() > 0);
        return page;
    }

    /** The view holders of that class now shown anywhere in the activity. */
    static <T> List<T> holders(Activity activity, Class<T> type) {
        List<T> out = new ArrayList<>();
        // The search starts at the decor view, so lists in every fragment of the window are found.
        collect(activity.getWindow().getDecorView(), type, out);
        return out;
    }

    private static <T> void collect(View view, Class<T> type, List<T> out) {
        // Only attached children are read, so rows scrolled off screen are not returned.
        if (view instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) view;
            for (int i = 0; i < rv.getChildCount(); i++) {
                RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
                if (type.isInstance(h)) {
                    out.add(type.cast(h));
                }
            }
        }
        // Recursion continues into RecyclerViews too, so lists nested inside rows are searched as
        // well.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    private static Fragment player(AppCompatActivity activity, int container) {
        // The fragment placed in that container, such as the full-screen player.
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void albumPagePlaysTheAlbumAndReportsReachTheBackend() throws Exception {
        startSubscribed();
        ArtistAlbumsActivity page = playAlbum("r1");
        PlaybackController pc = PlaybackController.get();
        assertEquals("7001", pc.getCurrentTrackId());
        // The whole album of four tracks is queued, starting at its first track.
        assertEquals(4, pc.getTrackQueue().getTracksIDs().size());
        AppRun.screenshot(page, "playback_album");
        // The album plays through to its next track; the finished one is reported and counted.
        AppRun.waitFor(() -> "7002".equals(pc.getCurrentTrackId()) && pc.isPlaying());
        // Each report's body carries the event name and track id; play.ended for 7001 is sent once
        // the track finishes.
        AppRun.waitFor(() -> AppRun.backend.reports().stream().anyMatch(r ->
                r.optJSONObject("body").optString("event").equals("play.ended") && r.optJSONObject("body").optString("track_id").equals("7001")));
        assertTrue(AppRun.backend.reports().stream().anyMatch(r -> r.optJSONObject("body").optString("event").equals("play.started")));
        // Finishing a track earns at least one coin.
        AppRun.waitFor(() -> UserPrefs.getCoins() >= 1);
    }

    @Test
    public void playlistPagePlayButtonPlaysThePlaylist() throws Exception {
        startSubscribed();
        home.pause().stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistActivity.class).putExtra("PlaylistId", "p1");
        PlaylistActivity page = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        // The play button appears only once the playlist has loaded.
        AppRun.waitFor(() -> page.findViewById(R.id.llPlay) != null && page.findViewById(R.id.llPlay).isShown());
        page.findViewById(R.id.llPlay).performClick();
        PlaybackController pc = PlaybackController.get();
        AppRun.waitFor(pc::isPlaying);
        assertEquals("7002", pc.getCurrentTrackId());
        // The playlist's own id becomes the container of the current track.
        assertEquals("p1", pc.getCurrentTrackContainerId());
        AppRun.screenshot(page, "playback_playlist");
    }

    @Test
    public void trackRowPlaysThatTrack() throws Exception {
        startSubscribed();
        ArtistAlbumsActivity page = playAlbum("r2");
        AppRun.waitFor(() -> holders(page, ListsTrackHolder.class).size() >= 3);
        // Row index 2 is the third track of album r2, which is 7007.
        holders(page, ListsTrackHolder.class).get(2).itemView.performClick();
        PlaybackController pc = PlaybackController.get();
        AppRun.waitFor(() -> "7007".equals(pc.getCurrentTrackId()) && pc.isPlaying());
    }

    @Test
    public void trackPlayedAgainIsReportedAgain() throws Exception {
        startSubscribed();
        ArtistAlbumsActivity page = playAlbum("r2");
        AppRun.waitFor(() -> holders(page, ListsTrackHolder.class).size() >= 3);
        // Counted before the first click, so each click must add exactly one play.started report
        // for 7007.
        long before = startedReports("7007");
        holders(page, ListsTrackHolder.class).get(2).itemView.performClick();
        AppRun.waitFor(() -> startedReports("7007") == before + 1);
        PlaybackController pc = PlaybackController.get();
        // The second click comes after 1.5 s of playing, so replaying a track that is already
        // under way must be reported again.
        AppRun.waitFor(() -> pc.isPlaying() && pc.getCurrentPosition() > 1500);
        holders(page, ListsTrackHolder.class).get(2).itemView.performClick();
        AppRun.waitFor(() -> startedReports("7007") == before + 2);
    }

    private static long startedReports(String trackId) {
        // Every report must carry a body; a missing one would throw here.
        return AppRun.backend.reports().stream().filter(r -> r.optJSONObject("body").optString("event").equals("play.started")
                && r.optJSONObject("body").optString("track_id").equals(trackId)).count();
    }

    @Test
    public void withoutSubscriptionPlayShowsTheSubscriptionPrompt() throws Exception {
        start("4791000002", "ola123");
        // openAlbum doesn't start playback itself, so nothing plays unless the play button is
        // accepted.
        ArtistAlbumsActivity page = openAlbum("r1");
        AppRun.waitFor(() -> page.findViewById(R.id.llPlay) != null && page.findViewById(R.id.llPlay).isShown());
        page.findViewById(R.id.llPlay).performClick();
        AppRun.follow(SubscriptionActivity.class);
        // The unsubscribed account is sent to SubscriptionActivity and the controller stays idle.
        assertFalse(PlaybackController.get().isPlaying());
    }

    @Test
    public void compactPlayerOpensTheFullPlayerWhoseButtonsAct() throws Exception {
        startSubscribed();
        ArtistAlbumsActivity page = playAlbum("r1");
        PlaybackController pc = PlaybackController.get();
        page.findViewById(R.id.sliding_player_compact).findViewById(R.id.panelInfo).performClick();
        AppRun.waitFor(() -> page.findViewById(R.id.sliding_player_fullscreen).getVisibility() == View.VISIBLE);
        View full = player(page, R.id.sliding_player_fullscreen).getView();
        // The full player fills its track name asynchronously, so it is awaited before the
        // screenshot.
        AppRun.waitFor(() -> "Midnattsol".contentEquals(((TextView) full.findViewById(R.id.txtTrackName)).getText()));
        AppRun.screenshot(page, "playback_full_player");

        full.findViewById(R.id.chkPlayPause).performClick();
        AppRun.waitFor(pc::isPausing);
        long at = pc.getCurrentPosition();
        // A wait whose condition holds at once; the position must be unchanged after it, or the
        // pause didn't hold.
        AppRun.waitFor(() -> true);
        assertEquals(at, pc.getCurrentPosition());
        full.findViewById(R.id.chkPlayPause).performClick();
        AppRun.waitFor(() -> pc.isPlaying() && pc.getCurrentPosition() > at);

        // A drag of the seek bar to 4 s.
        SeekBar bar = full.findViewById(R.id.progressBar);
        // The listener is driven as a drag would drive it, so the seek is sent from
        // onStopTrackingTouch.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(4000);
        drag.onStopTrackingTouch(bar);
        AppRun.waitFor(() -> pc.getCurrentPosition() >= 4000);

        // High quality: the next track is served, and sounds, at 320 kbps (mono 16-bit PCM)
        Set<Integer> rates = ConcurrentHashMap.newKeySet();
        // Every buffer written to an AudioTrack adds its sample rate, showing the quality actually
        // played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> rates.add(format.getSampleRate()));
        full.findViewById(R.id.ivStreamingQuality).performClick();
        ListView qualities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        AppRun.waitFor(() -> qualities.getChildCount() == 3);
        // The quality dialog has three rows; the third is chosen.
        qualities.getChildAt(2).performClick();
        full.findViewById(R.id.imgForward).performClick();
        AppRun.waitFor(() -> "7002".equals(pc.getCurrentTrackId()) && pc.isPlaying());
        // 320 kbps of mono 16-bit PCM is 320000 / 16 = 20000 samples per second.
        AppRun.waitFor(() -> rates.contains(320000 / 16));
        full.findViewById(R.id.imgBackward).performClick();
        AppRun.waitFor(() -> "7001".equals(pc.getCurrentTrackId()) && pc.isPlaying());

        // Speed has no control on the screens; at the controller's 2x the 6 s track lasts 3 s.
        pc.setPlaybackSpeed(2f);
        long started = SystemClock.elapsedRealtime();
        AppRun.waitFor(() -> "7002".equals(pc.getCurrentTrackId()));
        // At 2x a 6 s track lasts 3 s; the 4500 ms bound leaves slack and would fail at normal
        // speed, which takes 6000.
        assertTrue(SystemClock.elapsedRealtime() - started < 4500);

        full.findViewById(R.id.llShuffle).performClick();
        // Shuffling keeps 7002 playing and moves it to position 0 of the new order.
        assertTrue(pc.getShuffle());
        assertEquals("7002", pc.getCurrentTrackId());
        assertEquals(0, pc.getPositionInOrder());
        // Each tap of repeat moves to the next mode: first single, then all.
        full.findViewById(R.id.llRepeat).performClick();
        assertEquals("single", pc.getRepeat());
        full.findViewById(R.id.llRepeat).performClick();
        assertEquals("all", pc.getRepeat());
    }

    @Test
    public void compactPlayerKeepsItsSkipButtonsForAPausedTrack() throws Exception {
        startSubscribed();
        ArtistAlbumsActivity page = playAlbum("r1");
        View compact = page.findViewById(R.id.sliding_player_compact);
        // registered after the player's receiver, so it hears the pause once the player has
        boolean[] paused = {false};
        // The flag is only ever set, so a later broadcast with another state can't clear it.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paused[0] |= intent.getIntExtra("PlaybackEvent", -1) == BasePlayerService.STATE_PAUSED;
            }
        }, new IntentFilter("no.rensavo.PLAYBACK"));
        compact.findViewById(R.id.chkPlayPause).performClick();
        AppRun.waitFor(() -> paused[0]);
        // The skip buttons must stay visible on the compact player while paused.
        assertEquals(View.VISIBLE, compact.findViewById(R.id.imgForward).getVisibility());
        assertEquals(View.VISIBLE, compact.findViewById(R.id.imgBackward).getVisibility());
    }

    @Test
    public void queueScreenReordersAndDeletes() throws Exception {
        startSubscribed();
        ArtistAlbumsActivity page = playAlbum("r1");
        player(page, R.id.sliding_player_fullscreen).getView().findViewById(R.id.tvEdit).performClick();
        QueueActivity queue = AppRun.follow(QueueActivity.class);
        RecyclerView rv = queue.findViewById(R.id.rvQueue);
        // The queue screen shows all four tracks of the album.
        AppRun.waitFor(() -> rv.getChildCount() == 4);
        AppRun.screenshot(queue, "playback_queue");
        ItemTouchHelper.Callback drag = callback(queue);
        // This is the controller's queue list itself, so the asserts below see the edits the
        // screen makes, without reading it again.
        List<TrackInfo> tracks = PlaybackController.get().getTrackQueue().getTracksIDs();

        // Moving row 3 to row 1: 7001, 7002, 7003, 7004 becomes 7001, 7004, 7002, 7003.
        drag.onMove(rv, rv.findViewHolderForAdapterPosition(3), rv.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList("7001", "7004", "7002", "7003"), ids(tracks));
        // A left swipe on row 2 removes 7002, leaving 7001, 7004, 7003.
        drag.onSwiped(rv.findViewHolderForAdapterPosition(2), ItemTouchHelper.LEFT);
        assertEquals(Arrays.asList("7001", "7004", "7003"), ids(tracks));
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // delete with a row's button, leave, open the queue again
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ibDelete).performClick();
        AppRun.waitFor(() -> rv.getChildCount() == 2);
        queue.findViewById(R.id.ivBack).performClick();
        // The queue screen must finish on back before it is opened again.
        AppRun.finished();
        player(page, R.id.sliding_player_fullscreen).getView().findViewById(R.id.tvEdit).performClick();
        RecyclerView again = AppRun.follow(QueueActivity.class).findViewById(R.id.rvQueue);
        // The reopened screen must show two rows, so deletions are kept by the controller, not
        // just by the screen.
        AppRun.waitFor(() -> again.getChildCount() == 2);
    }

    private static ItemTouchHelper.Callback callback(QueueActivity queue) throws Exception {
        // The activity's ItemTouchHelper sits in its private field mIth, and the helper's callback
        // in ItemTouchHelper's private mCallback; renaming either field breaks this.
        java.lang.reflect.Field f = QueueActivity.class.getDeclaredField("mIth");
        f.setAccessible(true);
        java.lang.reflect.Field c = ItemTouchHelper.class.getDeclaredField("mCallback");
        c.setAccessible(true);
        return (ItemTouchHelper.Callback) c.get(f.get(queue));
    }

    static List<String> ids(List<TrackInfo> tracks) {
        // Ids come out in queue order, which the order asserts depend on.
        List<String> out = new ArrayList<>();
        for (TrackInfo t : tracks) {
            out.add(t.getId());
        }
        return out;
    }

    @Test
    public void sleepTimerPausesFromItsOwnThread() throws Exception {
        startSubscribed();
        playAlbum("r1");
        PlaybackController pc = PlaybackController.get();
        // Starting and cancelling must flip isRunning.
        SleepManager.get().start(0);
        assertTrue(SleepManager.get().isRunning());
        SleepManager.get().cancel();
        assertFalse(SleepManager.get().isRunning());
        // When its time is up the timer pauses from the Timer's thread, as here.
        Thread timer = new Thread(pc::pause);
        timer.start();
        timer.join();
        AppRun.waitFor(pc::isPausing);
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsAct() throws Exception {
        startSubscribed();
        playAlbum("r1");
        PlaybackController pc = PlaybackController.get();
        Notification n = notification();
        assertEquals("Midnattsol", n.extras.getString(Notification.EXTRA_TITLE));
        // Action 1 is play/pause: its title reads Pause while playing and Play while paused, and
        // each send toggles the state.
        assertEquals("Pause", n.actions[1].title.toString());
        n.actions[1].actionIntent.send();
        AppRun.waitFor(pc::isPausing);
        n = notification();
        assertEquals("Play", n.actions[1].title.toString());
        n.actions[1].actionIntent.send();
        AppRun.waitFor(pc::isPlaying);
        // Action 2 skips to the next track.
        notification().actions[2].actionIntent.send();
        AppRun.waitFor(() -> "7002".equals(pc.getCurrentTrackId()) && pc.isPlaying());
    }

    /** The notification PlaybackNotificationService shows for the latest track the app sent it. */
    private static Notification notification() {
        // The service is built from the latest start intent, so the notification matches the track
        // the app last sent.
        Intent start = nextService("no.rensavo.apps.android.FINISH_NOTIFY_TRACK");
        // The service is created and given one start command (flags 0, start id 1); the
        // notification it put in the foreground is returned.
        PlaybackNotificationService service = Robolectric.buildService(PlaybackNotificationService.class, start).create().startCommand(0, 1).get();
        return shadowOf(service).getLastForegroundNotification();
    }

    /** Waits for the app to start PlaybackNotificationService with that action. */
    static Intent nextService(String action) {
        // A one-element array lets the lambda hand back what it found.
        final Intent[] found = new Intent[1];
        AppRun.waitFor(() -> {
            // Each check drains every started-service intent queued so far and keeps the last
            // match; the rest are consumed and gone for later calls.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void headsetButtonAndUnpluggingPause() throws Exception {
        startSubscribed();
        playAlbum("r1");
        PlaybackController pc = PlaybackController.get();
        Context app = RuntimeEnvironment.getApplication();
        // A headset-hook key press sent to this package pauses playback.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        AppRun.waitFor(pc::isPausing);
        pc.resume();
        AppRun.waitFor(pc::isPlaying);
        // Audio becoming noisy, as when headphones are unplugged, pauses playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppRun.waitFor(pc::isPausing);
    }

    @Test
    public void radioProgramAndPodcastEpisodePlay() throws Exception {
        startSubscribed();
        PlaybackController pc = PlaybackController.get();
        // the third top banner on home is a radio program
        AppRun.waitFor(() -> !holders(home.get(), BannerHolder.class).isEmpty());
        // Index 2 is the third banner of the top pager.
        HomeJobsTest.tapTopBanner(holders(home.get(), BannerHolder.class).get(0).itemView.findViewById(R.id.vpTrackOfDay), 2);
        AppRun.waitFor(() -> pc.isPlaying() && pc.getCurrentPosition() > 0);
        // A radio program plays as the controller's stream.
        assertTrue(pc.getStream() instanceof Program);

        pc.playEpisode("8001");
        AppRun.waitFor(() -> pc.isPlaying() && pc.getCurrentPosition() > 0);
        assertEquals("8001", pc.getEpisodeId());
        // Playing an episode clears the program stream.
        assertEquals(null, pc.getStream());
        // the program gave up the lock screen's media session; a track has one again
        pc.addAlbumToQueue("r1", "network", no.rensavo.lib.BroadcastAction.CustomAction.PLAY_NOW);
        AppRun.waitFor(() -> pc.getCurrentTrackId() != null && pc.isPlaying());
        // The reflection chain goes from the controller's activeService to its mMediaSession, then
        // to the compat session's mImpl and its mDestroyed flag.
        java.lang.reflect.Field active = PlaybackController.class.getDeclaredField("activeService");
        active.setAccessible(true);
        java.lang.reflect.Field session = PlayerService.class.getDeclaredField("mMediaSession");
        session.setAccessible(true);
        java.lang.reflect.Field impl = android.support.v4.media.session.MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        java.lang.reflect.Field destroyed = Class.forName("android.support.v4.media.session.MediaSessionCompat$MediaSessionImplApi21").getDeclaredField("mDestroyed");
        destroyed.setAccessible(true);
        // The session must exist and not be destroyed; IllegalAccessException becomes an
        // AssertionError because the lambda can't throw checked exceptions.
        AppRun.waitFor(() -> {
            try {
                Object live = session.get(active.get(pc));
                return live != null && !destroyed.getBoolean(impl.get(live));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void downloadedTrackPlaysInOfflineMode() throws Exception {
        // A device with its storage mounted and room for the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 blocks are registered as total, free and available for the data directory, so the
        // download isn't refused for space.
        ShadowStatFs.registerStats(StorageManager.get().getDataDir(), 100000, 100000, 100000);
        startSubscribed();
        ArtistAlbumsActivity page = playAlbum("r40");
        PlaybackController pc = PlaybackController.get();
        // What the full player's download button does for a favourite track.
        DataProvider.get().setTrackOffline(page, track("9101"), true, null);
        // The download is awaited until its status reads 3 before offline mode is turned on.
        AppRun.waitFor(() -> TrackStatusInformer.getStatus("9101") == 3);
        // Offline mode (settings) refuses every stream; the downloaded file still plays, also
        // from a downloaded album's play button (its album is read from the database).
        AppRun.waitFor(() -> "9102".equals(pc.getCurrentTrackId()));
        UserPrefs.putBoolean("prefKeyOfflineMode", true);
        // With offline mode on, replaying r40 from the network source must still reach and play
        // 9101.
        pc.addAlbumToQueue("r40", "network", no.rensavo.lib.BroadcastAction.CustomAction.PLAY_NOW);
        AppRun.waitFor(() -> "9101".equals(pc.getCurrentTrackId()) && pc.isPlaying() && pc.getCurrentPosition() > 500);
        // Offline mode is switched off again so the preference doesn't carry over.
        UserPrefs.putBoolean("prefKeyOfflineMode", false);
    }

    private static Track track(String id) {
        // Only the id is set; the queue tests need nothing more.
        Track track = new Track();
        track.id = id;
        return track;
    }

    @Test
    public void queueRulesShuffleRepeatAndEndOfQueue() throws Exception {
        startSubscribed();
        PlaybackController pc = PlaybackController.get();
        // Index 2 of the four tracks makes 7003 current.
        pc.playTrackConfig(Arrays.asList(track("7001"), track("7002"), track("7003"), track("7004")),
                PlaybackController.HowPlay.PLAY_NOW, 2, 0, null, false);
        assertEquals("7003", pc.getCurrentTrackId());

        // Shuffle keeps the current track and puts it first; unshuffle brings the order back.
        pc.doShuffle(true);
        assertEquals(0, pc.getPositionInOrder());
        assertEquals("7003", pc.getCurrentTrackId());
        // The original queue keeps its order while shuffled, so unshuffling can restore it and
        // return 7003 to position 2.
        assertEquals(Arrays.asList("7001", "7002", "7003", "7004"), ids(pc.getOriginalTrackQueue().getTracksIDs()));
        pc.doShuffle(false);
        assertEquals(Arrays.asList("7001", "7002", "7003", "7004"), ids(pc.getTrackQueue().getTracksIDs()));
        assertEquals(2, pc.getPositionInOrder());

        // PLAY_NEXT goes after the current track, ADD_TO_QUEUE at the end.
        pc.playTrackConfig(track("7005"), PlaybackController.HowPlay.PLAY_NEXT, 0, -1L, null);
        pc.playTrackConfig(track("7006"), PlaybackController.HowPlay.ADD_TO_QUEUE, 0, -1L, null);
        assertEquals(Arrays.asList("7001", "7002", "7003", "7005", "7004", "7006"), ids(pc.getTrackQueue().getTracksIDs()));

        pc.setRepeat("single");
        // With repeat single, the automatic advance stays on 7003.
        pc.automaticSwitchToNext();
        assertEquals("7003", pc.getCurrentTrackId());
        // At the end of the queue nothing follows without repeat; with "all" it starts over.
        pc.setRepeat("none");
        // Position 5 is the last of six tracks (7006); without repeat, neither the automatic
        // advance nor next() moves past it.
        pc.setPositionInOrder(5);
        pc.automaticSwitchToNext();
        pc.next();
        assertEquals("7006", pc.getCurrentTrackId());
        pc.setRepeat("all");
        // With repeat all, next() wraps from 7006 to 7001 and prev() wraps back to 7006.
        pc.next();
        assertEquals("7001", pc.getCurrentTrackId());
        pc.prev();
        assertEquals("7006", pc.getCurrentTrackId());
        pc.setRepeat("none");
        pc.setPositionInOrder(0);
        // Without repeat, prev() at position 0 stays on 7001.
        pc.prev();
        assertEquals("7001", pc.getCurrentTrackId());
    }
}
