/*
 * Tests downloading for offline play, from tapping download to removal. A premium subscription is
 * granted to user 1004 once per class, and each test first marks storage mounted with room to
 * spare. Helpers open an album or playlist row from My music, tap the screen's download button and
 * wait until every track id reports status 3 in TrackStatusInformer. Stored files are compared
 * with the served audio: same length, different bytes, and equal once read through StorageManager
 * or the player's data source. Other tests remove downloads, toggle the offline switch and hold
 * downloads back while offline or short of storage.
 */
package no.rensavo.lib.fragments;

import static no.rensavo.lib.fragments.MyMusicJobsTest.albumsTab;
import static no.rensavo.lib.fragments.MyMusicJobsTest.find;
import static no.rensavo.lib.fragments.MyMusicJobsTest.openMyMusic;
import static no.rensavo.lib.fragments.MyMusicJobsTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.activities.SettingsActivity;
import no.rensavo.lib.adapters.holders.ButtonsHolder;
import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.dialog.bottomsheet.PlaylistBottomSheet;
import no.rensavo.lib.playback.OfflineDataSourceFactory;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.TrackStatusInformer;

/**
 * Downloads of Siri (user 1004): album r40 (tracks 9101, 9102) and playlist p40 (9103, 9104), both
 * her favourites. Track ids are numeric, as the offline file names require.
 */
@Config(qualifiers = "w360dp-h760dp")
public class OfflineJobsTest extends AppTestCase {

    @BeforeClass
    public static void grantSubscription() {
        // Runs once before any test, so every launch as user 1004 finds the subscription in place.
        AppRun.backend.grantSubscription("1004", "splash_premium");
    }

    /** A device whose storage is mounted, with 400 MB free where the offline files go. */
    @Before
    public void freeSpace() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks as total, free and available; the storage test calls this again
        // to undo its smaller figures.
        ShadowStatFs.registerStats(StorageManager.get().getDataDir(), 100000, 100000, 100000);
    }

    static HomeActivity openSirisMyMusic() {
        return openMyMusic("4791000004", "siri123").get();
    }

    /** Taps the row showing text in the list, waits for the activity it opens and taps its download button. */
    static <A extends AppCompatActivity> A openAndDownload(RecyclerView list, String text, Class<A> screen) {
        A activity = open(list, text, screen);
        downloadButton(activity).performClick();
        return activity;
    }

    static <A extends AppCompatActivity> A open(RecyclerView list, String text, Class<A> screen) {
        // Waits until the text is laid out, then clicks every row showing it, so two matching rows
        // would mean two clicks.
        AppRun.waitFor(() -> shown(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
            }
        }
        A activity = AppRun.follow(screen);
        // Returns only once the download button shows, so callers can tap it at once.
        downloadButton(activity);
        return activity;
    }

    /** The screen's download button, once shown. */
    static View downloadButton(AppCompatActivity activity) {
        View[] download = new View[1];
        // The button is assigned inside the condition, so the view from the passing check is
        // returned; the holder is looked up afresh on each poll, since the list may rebind.
        AppRun.waitFor(() -> holder(activity.getWindow().getDecorView()) != null
                && (download[0] = holder(activity.getWindow().getDecorView()).itemView.findViewById(R.id.llDownload)).getVisibility() == View.VISIBLE);
        return download[0];
    }

    static ButtonsHolder holder(View v) {
        // A RecyclerView is searched only among its laid-out children, with no deeper recursion;
        // other groups are searched depth-first.
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (rv.getChildViewHolder(rv.getChildAt(i)) instanceof ButtonsHolder) {
                    return (ButtonsHolder) rv.getChildViewHolder(rv.getChildAt(i));
                }
            }
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ButtonsHolder h = holder(((android.view.ViewGroup) v).getChildAt(i));
                if (h != null) {
                    return h;
                }
            }
        }
        // Null until a ButtonsHolder row is laid out, which downloadButton treats as not ready.
        return null;
    }

    /** How many of the list's rows show the downloaded mark. */
    static int dots(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the mark view, such as headers, count as zero.
            View dot = list.getChildAt(i).findViewById(R.id.ivDownload);
            // isShown also requires the mark's ancestors to be visible, so a hidden row section
            // does not count.
            n += dot != null && dot.isShown() ? 1 : 0;
        }
        return n;
    }

    static void waitDownloaded(String... trackIds) {
        AppRun.waitFor(() -> {
            for (String id : trackIds) {
                // Every id must report status 3 in the same poll; one lagging id keeps the wait
                // going.
                if (TrackStatusInformer.getStatus(id) != 3) {
                    return false;
                }
            }
            return true;
        });
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Downloads the album from its screen, opened from the albums tab. */
    static HomeActivity downloadAlbum() {
        HomeActivity home = openSirisMyMusic();
        openAndDownload(albumsTab(home, "audio").rvAlbums, "Kystlys", ArtistAlbumsActivity.class);
        // Waits on both of the album's tracks, so callers start from a finished download.
        waitDownloaded("9101", "9102");
        return home;
    }

    static void goOffline(HomeActivity home) {
        MyMusicPagerFragment pager = find(home.getSupportFragmentManager(), MyMusicPagerFragment.class);
        // Each tap toggles offline mode, so a second call switches it back, as
        // offlineSwitchShowsOnlyDownloadedItems does.
        pager.getView().findViewById(R.id.scOffline).performClick();
        MyMusicJobsTest.idle(1000);
    }

    @Test
    public void albumAndPlaylistDownloadEncryptedWithProgressAndListInDownloadedTabs() throws Exception {
        Set<String> progressOf = new HashSet<>();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the track id of every progress broadcast, so each track must report
                // progress at least once.
                progressOf.add(intent.getStringExtra("TrackId"));
            }
        }, new IntentFilter("no.rensavo.UPDATE_TRACK_DOWNLOAD_PROGRESS"));
        HomeActivity home = downloadAlbum();
        openAndDownload(find(home.getSupportFragmentManager(), MyPlaylistsFragment.class).rvFavourite, "Nattkjoring", PlaylistActivity.class);
        waitDownloaded("9103", "9104");
        assertTrue(progressOf.containsAll(java.util.Arrays.asList("9101", "9102", "9103", "9104")));

        // Fetches the served audio from the backend to compare with the stored copy.
        byte[] served = read(new URL(AppRun.backend.baseUrl() + "audio/9101.wav").openStream());
        File file = new File(StorageManager.get().getOfflineTrackPath("9101"));
        // Same length but different bytes shows the file is stored scrambled without padding;
        // reading through StorageManager must then give the served bytes exactly.
        assertEquals(served.length, file.length());
        assertFalse(java.util.Arrays.equals(served, Files.readAllBytes(file.toPath())));
        assertArrayEquals(served, read(StorageManager.get().getTrackInputStream("9101")));

        goOffline(home);
        // In offline mode the downloaded tabs must list both the album and the playlist.
        AppRun.waitFor(() -> shown(find(home.getSupportFragmentManager(), MyDownloadedAlbumsFragment.class).rvAlbums).contains("Kystlys")
                && shown(find(home.getSupportFragmentManager(), MyDownloadedPlaylistsFragment.class).rvFavourite).contains("Nattkjoring"));
        AppRun.screenshot(home, "offline_downloaded_playlists");
    }

    @Test
    public void downloadedTrackReadsWholeThroughThePlayersDataSource() throws Exception {
        downloadAlbum();
        byte[] served = read(new URL(AppRun.backend.baseUrl() + "audio/9101.wav").openStream());
        DataSource source = new OfflineDataSourceFactory("9101", true, StorageManager.get()).createDataSource();
        source.open(new DataSpec(Uri.parse("offline:9101")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[100];
        // Reads in 100-byte chunks until RESULT_END_OF_INPUT, so the decrypting read is exercised
        // across many small reads.
        for (int n; (n = source.read(buf, 0, buf.length)) != C.RESULT_END_OF_INPUT; ) {
            out.write(buf, 0, n);
        }
        source.close();
        assertArrayEquals(served, out.toByteArray());
    }

    @Test
    public void removingThePlaylistDownloadDeletesItsFiles() throws Exception {
        HomeActivity home = openSirisMyMusic();
        PlaylistActivity screen = openAndDownload(find(home.getSupportFragmentManager(), MyPlaylistsFragment.class).rvFavourite,
                "Nattkjoring", PlaylistActivity.class);
        waitDownloaded("9103", "9104");
        // the screen turns to its downloaded state, so no second tap can switch the download off
        RecyclerView rows = find(screen.getSupportFragmentManager(), PlaylistFragment.class).recyclerView;
        // Both playlist rows must show the downloaded mark and the download button must be gone
        // before the menu opens.
        AppRun.waitFor(() -> holder(rows).itemView.findViewById(R.id.llDownload).getVisibility() == View.GONE && dots(rows) == 2);
        holder(screen.getWindow().getDecorView()).itemView.findViewById(R.id.llMore).performClick();
        // Gives the bottom sheet time to show before the screenshot and the tap inside its dialog.
        MyMusicJobsTest.idle(500);
        AppRun.screenshot(screen, "offline_playlist_menu");
        find(screen.getSupportFragmentManager(), PlaylistBottomSheet.class).getDialog().findViewById(R.id.rlRemove).performClick();
        // Removal must delete both files before the status and the row marks are checked.
        AppRun.waitFor(() -> !StorageManager.get().isTrackDownloaded("9103") && !StorageManager.get().isTrackDownloaded("9104"));
        assertEquals(0, TrackStatusInformer.getStatus("9103"));
        AppRun.waitFor(() -> dots(rows) == 0);
        goOffline(home);
        MyDownloadedPlaylistsFragment downloaded = find(home.getSupportFragmentManager(), MyDownloadedPlaylistsFragment.class);
        AppRun.waitFor(() -> downloaded.rlEmpty.getVisibility() == View.VISIBLE);
        assertFalse(shown(downloaded.rvFavourite).contains("Nattkjoring"));
    }

    @Test
    public void offlineSwitchShowsOnlyDownloadedItems() throws Exception {
        HomeActivity home = downloadAlbum();
        goOffline(home);
        MyMusicPagerFragment pager = find(home.getSupportFragmentManager(), MyMusicPagerFragment.class);
        // Offline mode leaves three pages in the My music pager; switching back restores five.
        assertEquals(3, pager.pager.getAdapter().getCount());
        MyDownloadedSongsFragment songs = find(home.getSupportFragmentManager(), MyDownloadedSongsFragment.class);
        AppRun.waitFor(() -> shown(songs.rvFavourite).containsAll(java.util.Arrays.asList("Fyr", "Skjaer")));
        // Only the album's two downloaded songs are listed, so a song that was not downloaded must
        // be missing.
        assertFalse(shown(songs.rvFavourite).contains("Ferjekai"));
        MyDownloadedPlaylistsFragment playlists = find(home.getSupportFragmentManager(), MyDownloadedPlaylistsFragment.class);
        AppRun.waitFor(() -> playlists.rlEmpty.getVisibility() == View.VISIBLE);
        AppRun.screenshot(home, "offline_downloaded_empty_playlists");
        goOffline(home);
        assertEquals(5, pager.pager.getAdapter().getCount());
    }

    @Test
    public void downloadsWaitInOfflineModeUntilTheNextSync() throws Exception {
        HomeActivity home = openSirisMyMusic();
        ArtistAlbumsActivity album = open(albumsTab(home, "audio").rvAlbums, "Kystlys", ArtistAlbumsActivity.class);
        // Offline mode is set after the screen opens but before the tap, so the tap records status
        // 1 for 9101 while no file appears.
        UserPrefs.putBoolean("prefKeyOfflineMode", true);
        downloadButton(album).performClick();
        MyMusicJobsTest.idle(2000);
        assertEquals(1, TrackStatusInformer.getStatus("9101"));
        assertFalse(StorageManager.get().isTrackDownloaded("9101"));
        UserPrefs.putBoolean("prefKeyOfflineMode", false);
        // With offline mode off, an explicit sync fetches the waiting tracks.
        OfflineManager.get().syncOfflineTracks();
        waitDownloaded("9101", "9102");
    }

    @Test
    public void fullOrReadOnlyStorageIsReportedAndTheTracksWait() throws Exception {
        HomeActivity home = openSirisMyMusic();
        // Shrinks the data directory to 1000 blocks, a hundredth of what freeSpace grants, so the
        // download is refused with the storage-full toast.
        ShadowStatFs.registerStats(StorageManager.get().getDataDir(), 1000, 1000, 1000);
        openAndDownload(albumsTab(home, "audio").rvAlbums, "Kystlys", ArtistAlbumsActivity.class);
        AppRun.waitFor(() -> home.getString(R.string.dialog_storage_full).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, TrackStatusInformer.getStatus("9101"));

        // Restores free space but marks storage read-only, so the next sync reports storage as
        // unavailable and still writes nothing.
        freeSpace();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        OfflineManager.get().syncOfflineTracks();
        AppRun.waitFor(() -> home.getString(R.string.pref_storage_not_available).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StorageManager.get().isTrackDownloaded("9101"));

        // With space and a writable mount both restored, the same sync now finishes both tracks.
        freeSpace();
        OfflineManager.get().syncOfflineTracks();
        waitDownloaded("9101", "9102");
    }

    @Test
    public void settingsDeletesAllDownloads() throws Exception {
        HomeActivity home = downloadAlbum();
        find(home.getSupportFragmentManager(), MyMusicPagerFragment.class).ivSettings.performClick();
        SettingsActivity settings = AppRun.follow(SettingsActivity.class);
        // Starts the delete-all preference, then confirms its dialog through the positive button.
        settings.findViewById(R.id.prefDeleteOffline).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> !StorageManager.get().isTrackDownloaded("9101") && !StorageManager.get().isTrackDownloaded("9102"));
        assertEquals(0, TrackStatusInformer.getStatus("9101"));
        // The database's list of tracks to download must be emptied too, not only the files.
        assertTrue(no.rensavo.lib.data.BeatDB.get().getTrackIdsForDownload().isEmpty());
        // the album is no longer marked downloaded: its screen offers Download again (a second tap
        // on its row within a second would count as a double tap)
        MyMusicJobsTest.idle(1000);
        // This succeeds only if the album screen offers Download again, since open waits for the
        // download button to show.
        open(albumsTab(home, "audio").rvAlbums, "Kystlys", ArtistAlbumsActivity.class);
        goOffline(home);
        MyDownloadedAlbumsFragment albums = find(home.getSupportFragmentManager(), MyDownloadedAlbumsFragment.class);
        // Offline, the downloaded albums tab must show its empty state.
        AppRun.waitFor(() -> albums.rlEmpty.getVisibility() == View.VISIBLE);
    }
}
