/*
 * Tests the Home tab without signing in. homeTab launches to home, finds the HomeFragment among
 * the child fragments and waits until its list holds one row per entry of SPLASH_ROWS, with no
 * refresh running. The tests compare row view types with that array and check section titles and
 * item counts. They trigger pull to refresh through the layout's private listener and tap banners,
 * section items, a genre, a round banner, a radio tile and a see-all link, following the screen
 * each starts. The helpers row, list and tapSectionItem wait for layout before touching views.
 */
package no.rensavo.lib.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BannerActivity;
import no.rensavo.lib.activities.GroupsOfAlbumsActivity;
import no.rensavo.lib.activities.GroupsOfPlaylistsActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.activities.SeeAllActivity;
import no.rensavo.lib.adapters.holders.BannerHolder;
import no.rensavo.lib.adapters.holders.VerticalSongListHolder;
import no.rensavo.lib.adapters.holders.section.SectionHolder;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.RecyclerViewPoolManager;

/** The Home tab of a visitor: its sections from the stand-in, pull to refresh, and the screens its items open. */
public class HomeJobsTest extends AppTestCase {

    /** Row types of the splash home screen: header, top banners, genres, playlists, two album groups,
     * round banners, radio, most listening, album of the week. */
    private static final int[] SPLASH_ROWS = {40, 38, 30, 32, 31, 31, 37, 39, 25, 9};

    /**
     * The shared view pool keeps holders bound to the last test's activity, and the broadcast manager
     * keeps the receivers of its screens; the next test starts without them.
     */

    private static HomeFragment homeTab() {
        HomeActivity home = AppRun.launchToHome();
        // Walks two levels, the activity's fragments and then each one's children, where the home
        // pager keeps its tab pages.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment p : f.getChildFragmentManager().getFragments()) {
                if (p instanceof HomeFragment) {
                    HomeFragment tab = (HomeFragment) p;
                    // Waiting on both the row count and the end of refreshing keeps tests from
                    // reading a list that is still being rebuilt.
                    AppRun.waitFor(() -> tab.rvHome.getAdapter().getItemCount() == SPLASH_ROWS.length
                            && !tab.swipeRefreshLayout.isRefreshing());
                    return tab;
                }
            }
        }
        // Reached only when no child fragment is a HomeFragment; the test then fails here instead
        // of receiving null.
        throw new AssertionError("no home tab");
    }

    private static RecyclerView.ViewHolder row(HomeFragment tab, int position) {
        tab.rvHome.scrollToPosition(position);
        AppRun.waitFor(() -> tab.rvHome.findViewHolderForAdapterPosition(position) != null);
        return tab.rvHome.findViewHolderForAdapterPosition(position);
    }

    /** Taps the first item of a horizontal section and returns the screen it starts. */
    private static Intent tapSectionItem(HomeFragment tab, int position) {
        RecyclerView list = ((SectionHolder) row(tab, position)).horizontalList;
        // The horizontal list fills after its section binds, so its first child is awaited before
        // the tap.
        AppRun.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        return AppRun.nextActivity();
    }

    /** Taps the page of the looping top-banner pager that shows banner index (the page current + index). */
    public static void tapTopBanner(ViewPager pager, int index) throws Exception {
        // ViewPager keeps each page's adapter position in a private field of its LayoutParams;
        // reading it maps child views to pages, since child order need not follow page order.
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        // More than index children must exist before the page at current plus index can have been
        // laid out.
        AppRun.waitFor(() -> pager.getChildCount() > index);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Clicks every child whose page is current plus index; with current item 5 and index
            // 1, the child at page 6 is tapped.
            if (position.getInt(pager.getChildAt(i).getLayoutParams()) == pager.getCurrentItem() + index) {
                pager.getChildAt(i).performClick();
            }
        }
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // Waits until the screen's list has an adapter with at least one item, so callers can read
        // counts right away.
        AppRun.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    @Test
    public void homeTabShowsTheSplashSections() throws Exception {
        HomeFragment tab = homeTab();
        int[] types = new int[tab.rvHome.getAdapter().getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = tab.rvHome.getAdapter().getItemViewType(i);
        }
        assertArrayEquals(SPLASH_ROWS, types);
        // Position 2 holds type 30 in SPLASH_ROWS, the genres section, which holds a single genre.
        assertEquals("Genres", ((SectionHolder) row(tab, 2)).sectionTitle.getText().toString());
        assertEquals(1, ((SectionHolder) row(tab, 2)).adapter.getItemCount());
        // the first featured release group has no releases and takes no row
        assertEquals("Nye utgivelser", ((SectionHolder) row(tab, 4)).sectionTitle.getText().toString());
        assertEquals(3, ((SectionHolder) row(tab, 4)).adapter.getItemCount());
        // Position 6 holds type 37, the round banners, three of them; a later test taps the third.
        assertEquals(3, ((SectionHolder) row(tab, 6)).adapter.getItemCount());
        AppRun.screenshot(tab.getActivity(), "home_01_tab");
    }

    @Test
    public void pullToRefreshReloadsTheHomeScreen() throws Exception {
        HomeFragment tab = homeTab();
        // The refresh listener sits in SwipeRefreshLayout's private mListener field, so reflection
        // fetches it and calls it as a finished pull would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(tab.swipeRefreshLayout)).onRefresh();
        // Refreshing must already be on right after onRefresh returns, before any answer is
        // handled; the wait then covers the reload.
        assertTrue(tab.swipeRefreshLayout.isRefreshing());
        AppRun.waitFor(() -> !tab.swipeRefreshLayout.isRefreshing());
        assertEquals(SPLASH_ROWS.length, tab.rvHome.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.rlEmpty.getVisibility());
    }

    @Test
    public void tappingAnItemOpensItsScreen() throws Exception {
        HomeFragment tab = homeTab();
        // Position 1 is the top-banner row, type 38; its looping pager is found by id inside the
        // holder's view.
        ViewPager pager = ((BannerHolder) row(tab, 1)).itemView.findViewById(R.id.vpTrackOfDay);
        tapTopBanner(pager, 0);
        // nextActivity yields the intent the tap started, whose component names the screen opened.
        assertEquals(ArtistActivity.class.getName(), AppRun.nextActivity().getComponent().getClassName());
        // the second top banner links a playlist
        tapTopBanner(pager, 1);
        assertEquals(PlaylistActivity.class.getName(), AppRun.nextActivity().getComponent().getClassName());
        // Position 3 is the playlists section and position 4 the first album group, so their first
        // items open a playlist and an album screen.
        assertEquals(PlaylistActivity.class.getName(), tapSectionItem(tab, 3).getComponent().getClassName());
        assertEquals(ArtistAlbumsActivity.class.getName(), tapSectionItem(tab, 4).getComponent().getClassName());
    }

    @Test
    public void genreOpensItsPlaylists() throws Exception {
        HomeFragment tab = homeTab();
        ((SectionHolder) row(tab, 2)).horizontalList.getChildAt(0).performClick();
        GroupsOfPlaylistsActivity genre = AppRun.follow(GroupsOfPlaylistsActivity.class);
        assertEquals(2, list(genre, R.id.rvGrouops).getAdapter().getItemCount());
        AppRun.screenshot(genre, "home_02_genre");
    }

    @Test
    public void bannerGroupOpensAndItsAlbumGroupListsAlbums() throws Exception {
        HomeFragment tab = homeTab();
        RecyclerView round = ((SectionHolder) row(tab, 6)).horizontalList;
        // Scrolls so that position 2 gets a holder; the tap then goes to the third round banner.
        round.scrollToPosition(2);
        AppRun.waitFor(() -> round.findViewHolderForAdapterPosition(2) != null);
        round.findViewHolderForAdapterPosition(2).itemView.performClick();
        BannerActivity banners = AppRun.follow(BannerActivity.class);
        RecyclerView rv = list(banners, R.id.rvBanner);
        AppRun.screenshot(banners, "home_03_banner_group");
        AppRun.waitFor(() -> rv.getChildCount() > 0);
        // The banner list ignores taps in its first 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Wall time is also let pass 400 ms, after the looper clock above, so the 300 ms window
        // ends whichever clock the list reads.
        Thread.sleep(400);
        // Taps the last laid-out banner, the one leading to the album group.
        rv.getChildAt(rv.getChildCount() - 1).performClick();
        GroupsOfAlbumsActivity albums = AppRun.follow(GroupsOfAlbumsActivity.class);
        assertEquals(2, list(albums, R.id.rvAlbums).getAdapter().getItemCount());
        // The album group screen hosts its fragment in R.id.content, and the title is read from
        // that fragment.
        assertEquals("Anbefalt", ((GroupsOfAlbumsFragment) albums.getSupportFragmentManager().findFragmentById(R.id.content)).tvTitle.getText().toString());
        AppRun.screenshot(albums, "home_04_album_group");
    }

    @Test
    public void radioTileQueuesItsPlaylist() {
        HomeFragment tab = homeTab();
        RecyclerView tiles = ((SectionHolder) row(tab, 7)).horizontalList;
        AppRun.waitFor(() -> tiles.getChildCount() > 1);
        // the second radio tile links a playlist
        tiles.getChildAt(1).performClick();
        // Success is the playback queue gaining track ids, not a new screen being followed.
        AppRun.waitFor(() -> !PlaybackController.get().getTrackQueue().getTracksIDs().isEmpty());
    }

    @Test
    public void mostListenedSeeAllListsThePlaylistTracks() throws Exception {
        // Row 8 below is type 25 in SPLASH_ROWS, the most listening row, and its more button opens
        // the see-all screen.
        HomeFragment tab = homeTab();
        ((VerticalSongListHolder) row(tab, 8)).itemView.findViewById(R.id.more).performClick();
        SeeAllActivity seeAll = AppRun.follow(SeeAllActivity.class);
        assertEquals(7, list(seeAll, R.id.recycler).getAdapter().getItemCount());
        AppRun.screenshot(seeAll, "home_05_see_all");
    }
}
