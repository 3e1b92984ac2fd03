/*
 * Drives the Feed tab from sign-in to the screens its rows open. openFeed signs in, reaches home,
 * taps the Feed item, steps the pager scroll and waits until the first refresh ends. The tests
 * then check the list's row count and holders, paging as the list scrolls, a page answered while
 * the fragment is paused, and the empty state. The last test calls the user searcher directly,
 * captures its local broadcast and binds the result into a search adapter to check a row's text,
 * the count and a view type.
 */
package no.rensavo.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.adapters.SearchResultUsersAdapter;
import no.rensavo.lib.adapters.holders.SingleAlbumHolder;
import no.rensavo.lib.adapters.holders.SingleArtistHolder;
import no.rensavo.lib.events.SearchEventUsers;
import no.rensavo.lib.manager.UserSearcher;
import no.rensavo.lib.model.User;

/** The Feed tab, its paging and empty state, and the user search. */
public class FeedJobsTest extends AppTestCase {

    /** Signs in, reaches home and taps the Feed tab; returns the feed fragment once its first answer is in. */
    static FeedFragment openFeed(String msisdn, String password) {
        AppRun.signIn(msisdn, password);
        HomeActivity home = AppRun.launchToHome();
        HomePagerFragment pager = (HomePagerFragment) home.getSupportFragmentManager()
                .findFragmentByTag(BaseActivity.CURRENT_FRAGMENT_TAG);
        pager.bottomNavigationView.findViewById(R.id.action_feed).performClick();
        // Robolectric draws no frames: the page scroll is stepped as drawing would.
        AppRun.waitFor(() -> {
            pager.mPager.computeScroll();
            // The Feed page is reached once the scroll offset equals one pager width, that is page
            // index 1.
            return pager.mPager.getScrollX() == pager.mPager.getWidth();
        });
        FeedFragment feed = null;
        // Scans the pager's child fragments for the feed page; with no break, the last matching
        // one is kept.
        for (androidx.fragment.app.Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof FeedFragment) {
                feed = (FeedFragment) f;
            }
        }
        // Copied to an effectively final local, because the lambda cannot capture feed, which the
        // loop reassigns.
        FeedFragment found = feed;
        // Returning only after the first load ends means callers find the first page already in
        // the adapter.
        AppRun.waitFor(() -> !found.swipeRefreshLayout.isRefreshing());
        return found;
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolling first makes the list lay out the row, since positions off screen have no
        // holder to click.
        rv.scrollToPosition(position);
        AppRun.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void feedListsReleaseArtistAndPlaylistEventsAndOpensThem() throws Exception {
        FeedFragment feed = openFeed("4791000001", "kari123");
        RecyclerView rv = feed.rvFeed;
        AppRun.screenshot(feed.getActivity(), "feed_01_events");
        // header + the first page: e1 release, e2 playlist, e3 artist, e5 release, e6 playlist
        assertEquals(6, rv.getAdapter().getItemCount());
        assertTrue(rv.findViewHolderForAdapterPosition(1) instanceof SingleAlbumHolder);

        row(rv, 1).performClick();
        ArtistAlbumsActivity album = AppRun.follow(ArtistAlbumsActivity.class);
        AppRun.screenshot(album, "feed_02_album");

        // Position 3 is the artist event in the order listed above, so its tap must start
        // ArtistActivity with artist id a1.
        row(rv, 3).performClick();
        assertTrue(rv.findViewHolderForAdapterPosition(3) instanceof SingleArtistHolder);
        ArtistActivity artist = AppRun.follow(ArtistActivity.class);
        assertEquals("a1", artist.getIntent().getStringExtra("ArtistId"));
    }

    @Test
    public void scrollingLoadsThreePagesWithOnlyTheShownEventKinds() {
        FeedFragment feed = openFeed("4791000001", "kari123");
        RecyclerView rv = feed.rvFeed;
        // pages 0-4 and 5-9 are shown whole; page 10-14 holds e13, e14, e4 (a follow, action 1) and
        // e7 (a rating, action 2), of which the last two are left out
        AppRun.waitFor(() -> {
            // Each step scrolls 40 pixels so the feed reaches its end and asks for the next page;
            // 13 is the header, the ten events of the first two pages and the two kept from the
            // third.
            rv.scrollBy(0, 40);
            return !feed.swipeRefreshLayout.isRefreshing() && rv.getAdapter().getItemCount() == 13;
        });
        assertEquals(View.GONE, feed.rlEmpty.getVisibility());
    }

    @Test
    public void aPageAnsweredWhileTheFeedIsPausedIsListedOnReturn() {
        FeedFragment feed = openFeed("4791000001", "kari123");
        RecyclerView rv = feed.rvFeed;
        boolean[] answered = {false};
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only answers to the feed events request count; other data arrivals on the same
                // action leave the flag as it is.
                answered[0] |= "RequestV2FeedEvents".equals(intent.getStringExtra("DataType"));
            }
        }, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        // the second page is asked for (header, five events and the loading footer), and the feed
        // is paused at once, as when the app leaves the screen, until its answer is in
        AppRun.waitFor(() -> {
            rv.scrollBy(0, 40);
            // 7 is the header, five events and the loading footer, so the second page is in flight
            // when the pause follows.
            return rv.getAdapter().getItemCount() == 7;
        });
        FragmentManager fm = feed.getParentFragmentManager();
        // Capping the lifecycle at STARTED pauses the fragment without destroying its views;
        // commitNow applies it before the wait.
        fm.beginTransaction().setMaxLifecycle(feed, Lifecycle.State.STARTED).commitNow();
        AppRun.waitFor(() -> answered[0]);
        // On resume the page answered during the pause must be listed: 11 is the header plus ten
        // events, with the footer gone.
        fm.beginTransaction().setMaxLifecycle(feed, Lifecycle.State.RESUMED).commitNow();
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 11);
    }

    @Test
    public void emptyFeedShowsTheEmptyState() throws Exception {
        FeedFragment feed = openFeed("4791000003", "nils123");
        AppRun.waitFor(() -> feed.rlEmpty.getVisibility() == View.VISIBLE);
        // For this user the first page is empty, so not even the header row is kept.
        assertEquals(0, feed.rvFeed.getAdapter().getItemCount());
        AppRun.screenshot(feed.getActivity(), "feed_03_empty");
    }

    @Test
    public void userSearchReturnsUsers() {
        AppRun.signIn("4791000001", "kari123");
        List<SearchEventUsers> events = new ArrayList<>();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("SearchResultEventUsers")) {
                    // Collects every search result broadcast; only the first is used below.
                    events.add(intent.getParcelableExtra("SearchResultEventUsers"));
                }
            }
        }, new IntentFilter("no.rensavo.SEARCH_RESULT"));
        UserSearcher.get().search("nils");
        AppRun.waitFor(() -> !events.isEmpty());
        // Inflating styled rows needs a context carrying the app theme, which the bare application
        // context lacks.
        Context themed = new android.view.ContextThemeWrapper(BeatApp.getAppContext(), R.style.AppTheme);
        SearchResultUsersAdapter adapter = new SearchResultUsersAdapter(themed, new ArrayList<User>());
        adapter.addUsers(events.get(0).getUsers());
        if (!events.get(0).isMoreAvailable()) {
            adapter.noMoreResults();
        }
        // A null convertView makes the adapter inflate a fresh row, and the FrameLayout parent
        // supplies layout params.
        View rowView = adapter.getView(0, null, new android.widget.FrameLayout(themed));
        assertEquals("Nils Berg", ((TextView) rowView.findViewById(R.id.txtArtistName)).getText().toString());
        assertEquals(2, adapter.getCount());
        assertEquals(2, adapter.getItemViewType(1));
    }
}
