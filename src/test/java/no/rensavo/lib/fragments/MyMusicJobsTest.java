/*
 * Exercises the My music area. openMyMusic optionally signs in, runs the splash screen, follows it
 * to the sync screen, builds HomeActivity from the next intent, taps the My music tab and idles
 * until the pager fragment exists. OfflineJobsTest imports find, shown, albumsTab and openMyMusic
 * statically. Tests read what lists display through shown, so a row counts only once it is laid
 * out and visible. They drive refreshes, pause and resume, and offline mode to check favourites,
 * video singles, recently played tracks and empty screens as the data changes.
 */
package no.rensavo.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.SettingsActivity;
import no.rensavo.lib.activities.SplashActivity;
import no.rensavo.lib.activities.SyncActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.utils.AmplitudeEventHelper;
import no.rensavo.lib.utils.RecyclerViewPoolManager;

/**
 * Fixes the screen size, which decides how many list rows are laid out and so which texts shown
 * can find.
 */
@Config(qualifiers = "w360dp-h760dp")
public class MyMusicJobsTest extends AppTestCase {

    /**
     * AppRun.reset, keeping AmplitudeEventHelper (its instance is made once at class load) and
     * emptying the shared pool of list rows, which would hand the next test rows of this one.
     */

    /** Finds the first fragment of the class anywhere under the manager. */
    static <F extends Fragment> F find(FragmentManager fm, Class<F> cls) {
        // Searches depth-first: each fragment is checked before its children, and children are
        // searched only for added fragments, so the first match in that order wins.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            F inner = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (inner != null) {
                return inner;
            }
        }
        // Null when nothing matches, which the waits in these tests treat as not yet ready.
        return null;
    }

    /** Signs the user in (unless msisdn is null), starts the app and taps the My music tab. */
    static ActivityController<HomeActivity> openMyMusic(String msisdn, String password) {
        // A null msisdn skips signing in, leaving whatever account state already exists.
        if (msisdn != null) {
            AppRun.signIn(msisdn, password);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.follow(SyncActivity.class);
        // HomeActivity is built from the intent the sync screen started, so it receives the extras
        // the app would pass.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, AppRun.nextActivity()).setup();
        HomeActivity home = c.get();
        home.findViewById(R.id.action_my_music).performClick();
        AppRun.waitFor(() -> find(home.getSupportFragmentManager(), MyMusicPagerFragment.class) != null);
        // The extra idle gives the tab pages time to load their first answers before tests read
        // them.
        idle(1500);
        return c;
    }

    static HomeActivity openMyMusic() {
        return openMyMusic("4791000001", "kari123").get();
    }

    /** Runs the main looper for about ms milliseconds. */
    static void idle(long ms) {
        // The deadline is fixed before waiting, so the length does not depend on how often the
        // condition is polled; idle(1500) returns once 1.5 s of wall time has passed.
        long end = System.currentTimeMillis() + ms;
        AppRun.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The texts the view shows, e.g. a list's laid-out rows. */
    static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        // A TextView counts only when isShown, that is when it and all its ancestors are visible
        // and it is attached; hidden text adds nothing.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(shown(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static MyAlbumsFragment albumsTab(HomeActivity home, String type) {
        for (Fragment f : find(home.getSupportFragmentManager(), MyMusicPagerFragment.class).getChildFragmentManager().getFragments()) {
            // Two MyAlbumsFragment pages share the class, and their TYPE_EXTRA argument, audio or
            // video, tells them apart.
            if (f instanceof MyAlbumsFragment && type.equals(f.getArguments().getString(MyAlbumsFragment.TYPE_EXTRA))) {
                return (MyAlbumsFragment) f;
            }
        }
        throw new AssertionError("no " + type + " tab");
    }

    static void selectTab(HomeActivity home, int position) {
        // The tab strip's first child holds one view per tab, so position picks a tab by index:
        // here 1 is albums, 2 videos, 3 artists and 4 songs.
        MyMusicPagerFragment pager = find(home.getSupportFragmentManager(), MyMusicPagerFragment.class);
        ((ViewGroup) pager.tabs.getChildAt(0)).getChildAt(position).performClick();
        idle(1200);
        // The pager scrolls as it is drawn: one draw ends the scroll before a screenshot.
        View decor = home.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the whole window is drawn once.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void tabsListTheSignedInUsersItems() throws Exception {
        HomeActivity home = openMyMusic();
        MyPlaylistsFragment playlists = find(home.getSupportFragmentManager(), MyPlaylistsFragment.class);
        // Waits on texts rather than counts, since rows appear as answers arrive.
        AppRun.waitFor(() -> shown(playlists.rvFavourite).containsAll(Arrays.asList("My playlists", "Karis favoritter", "Treningsmiks")));
        AppRun.screenshot(home, "mymusic_playlists");

        MyAlbumsFragment albums = albumsTab(home, "audio");
        AppRun.waitFor(() -> shown(albums.rvAlbums).contains("Fjellvind"));
        selectTab(home, 1);
        AppRun.screenshot(home, "mymusic_albums");
        MyArtistsFragment artists = find(home.getSupportFragmentManager(), MyArtistsFragment.class);
        AppRun.waitFor(() -> shown(artists.rvFavourite).contains("Nordlys"));
        selectTab(home, 3);
        AppRun.screenshot(home, "mymusic_artists");
        MySongsFragment songs = find(home.getSupportFragmentManager(), MySongsFragment.class);
        AppRun.waitFor(() -> shown(songs.rvFavourite).contains("Midnattsol"));
        selectTab(home, 4);
        AppRun.screenshot(home, "mymusic_songs");
    }

    @Test
    public void albumFavouritedElsewhereAppearsAfterReturning() throws Exception {
        ActivityController<HomeActivity> c = openMyMusic("4791000001", "kari123");
        MyAlbumsFragment albums = albumsTab(c.get(), "audio");
        AppRun.waitFor(() -> shown(albums.rvAlbums).contains("Fjellvind"));
        assertFalse(shown(albums.rvAlbums).contains("Havbris Live"));
        // Pausing first means the favourite lands while My music is not resumed, so only the
        // resume can bring it into the list.
        c.pause();
        // the heart of the album screen
        ChangesManager.get().favouriteRelease("r3", true);
        // Waits until the backend lists r3 among user 1001's favourite releases, so the resume
        // cannot run before the change.
        AppRun.waitFor(() -> AppRun.backend.favourites("1001").get("releases").contains("r3"));
        c.resume();
        AppRun.waitFor(() -> shown(albums.rvAlbums).contains("Havbris Live"));
    }

    @Test
    public void favouriteAlbumsStayForOfflineModeWhenTheVideosRefresh() throws Exception {
        MyAlbumsFragment videos = albumsTab(openMyMusic(), "video");
        // kari has no favourite videos: the empty answer arrives after the sync's
        pull(videos.swipeRefreshLayout);
        idle(2000);
        // Offline mode is set before the second launch, which signs no one in.
        UserPrefs.putBoolean("prefKeyOfflineMode", true);
        MyAlbumsFragment albums = albumsTab(openMyMusic(null, null).get(), "audio");
        // Rows in the reopened albums tab show that the empty videos answer left the stored album
        // favourites in place.
        AppRun.waitFor(() -> albums.rvAlbums.getChildCount() > 0);
    }

    @Test
    public void playedTrackShowsAsRecentlyPlayedOnPullToRefresh() throws Exception {
        // The subscription is granted before the app opens, ahead of the song tap below.
        AppRun.backend.grantSubscription("1001", "splash_premium");
        HomeActivity home = openMyMusic();
        selectTab(home, 4);
        MySongsFragment songs = find(home.getSupportFragmentManager(), MySongsFragment.class);
        AppRun.waitFor(() -> songs.rvFavourite.getChildCount() > 0);
        // Before any play, the recently played header must be absent.
        assertFalse(shown(songs.rvFavourite).contains(home.getString(R.string.view_recent_played)));
        songs.rvFavourite.getChildAt(0).performClick();
        // The tap must record the track in the local database before the refresh is pulled.
        AppRun.waitFor(() -> !BeatDB.get().getRecentlyPlayedTracks(true).isEmpty());
        pull(songs.swipeRefreshLayout);
        AppRun.waitFor(() -> shown(songs.rvFavourite).contains(home.getString(R.string.view_recent_played)));
        AppRun.screenshot(home, "mymusic_recent");
    }

    /** Does what pulling the list down does: the layout calls its refresh listener. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is read from SwipeRefreshLayout's private mListener field, as the layout
        // exposes none.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Turning the spinner on first matches a real pull, where the layout shows refreshing
        // before it calls the listener.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    @Test
    public void emptyListShowsTheEmptyScreenWhoseButtonGoesToExplore() throws Exception {
        HomeActivity home = openMyMusic();
        selectTab(home, 2);
        MyAlbumsFragment videos = albumsTab(home, "video");
        AppRun.waitFor(() -> !videos.swipeRefreshLayout.isRefreshing());
        assertEquals(View.VISIBLE, videos.rlEmpty.getVisibility());
        assertTrue(shown(videos.rlEmpty).contains(home.getString(R.string.empty_albums_u_o)));
        AppRun.screenshot(home, "mymusic_videos_empty");
        videos.rlEmpty.findViewById(R.id.rlBtn).performClick();
        // The empty screen's button must move the outer home pager back to page 0, the page the
        // test name calls Explore.
        assertEquals(0, find(home.getSupportFragmentManager(), HomePagerFragment.class).mPager.getCurrentItem());
    }

    @Test
    public void visitorGetsEmptyScreensWithoutRequests() throws Exception {
        HomeActivity home = openMyMusic(null, null).get();
        MyPlaylistsFragment playlists = find(home.getSupportFragmentManager(), MyPlaylistsFragment.class);
        assertEquals(View.VISIBLE, playlists.rlEmpty.getVisibility());
        assertTrue(shown(playlists.rlEmpty).contains(home.getString(R.string.empty_playlists_v_o)));
        // No request is made without a signed-in user, so the spinner is never turned on.
        assertFalse(playlists.swipeRefreshLayout.isRefreshing());
        assertEquals(View.VISIBLE, find(home.getSupportFragmentManager(), MySongsFragment.class).rlEmpty.getVisibility());
        AppRun.screenshot(home, "mymusic_visitor");
    }

    @Test
    public void videosTabKeepsVideoSinglesAndAlbumsTabTheRest() throws Exception {
        HomeActivity home = openMyMusic("4791000002", "ola123").get();
        MyAlbumsFragment albums = albumsTab(home, "audio");
        MyAlbumsFragment videos = albumsTab(home, "video");
        // Both lists are awaited together, then each title must appear in one tab only.
        AppRun.waitFor(() -> shown(albums.rvAlbums).contains("Midnattsol") && shown(videos.rvAlbums).contains("Lysglimt"));
        assertFalse(shown(albums.rvAlbums).contains("Lysglimt"));
        assertFalse(shown(videos.rvAlbums).contains("Midnattsol"));
    }

    @Test
    public void settingsButtonOpensSettings() throws Exception {
        HomeActivity home = openMyMusic();
        find(home.getSupportFragmentManager(), MyMusicPagerFragment.class).ivSettings.performClick();
        AppRun.screenshot(AppRun.follow(SettingsActivity.class), "mymusic_settings");
    }
}
