/*
 * Drives the search screen end to end. Most tests launch to home, switch the bottom navigation to
 * the search tab, set a query on the SearchView and wait until the adapter model reports that
 * query and the progress view is gone. Assertions then read the model's lists or the RecyclerView
 * holders. Other assertions read the "See all" list opened from the first section's title row,
 * whose next page is requested by asking the adapter for the footer row's view. Other tests read
 * the suggestions content provider, submit through a SearchableInfo built by reflection, count
 * artist search broadcasts on LocalBroadcastManager, and open the artist top-results screen from a
 * link intent.
 */
package no.rensavo.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.SearchResultsArtistActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.adapters.holders.TitleHolder;
import no.rensavo.lib.events.SearchEventArtists;
import no.rensavo.lib.manager.ArtistSearcher;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.PlaylistInfo;

/** The Search tab of a visitor against the stand-in's catalogue. */
public class SearchJobsTest extends AppTestCase {

    /** Opens the Search tab from home and types the query; returns once the answer is shown. */
    private static SearchFragment search(String query) {
        // The search tab is not a direct child of the activity; it is found among the child
        // fragments of HomePagerFragment.
        HomeActivity home = AppRun.launchToHome();
        // The nested loop fills this one-element array; it is then copied to the effectively final
        // t so the waitFor lambda below can capture it.
        SearchFragment[] tab = new SearchFragment[1];
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePagerFragment) {
                ((HomePagerFragment) f).bottomNavigationView.setSelectedItemId(R.id.action_search);
                // Selecting the menu item only starts the pager move. Waiting for page index 3
                // makes sure that page's child fragments exist before they are scanned.
                AppRun.waitFor(() -> ((HomePagerFragment) f).mPager.getCurrentItem() == 3);
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (p instanceof SearchFragment) {
                        tab[0] = (SearchFragment) p;
                    }
                }
            }
        }
        SearchFragment t = tab[0];
        // Passing false only changes the text, so the fragment's query-change path runs the live
        // search and the submit path is not used.
        t.svSearch.setQuery(query, false);
        // Checking the query rejects a model still holding an earlier search. The last clause lets
        // a no-match search end the wait: the count stays 0 there, so the visible empty view has
        // to satisfy the condition instead.
        AppRun.waitFor(() -> query.equals(t.mSearchAdapterModel.getQuery()) && t.rlProgress.getVisibility() == View.GONE
                && (t.mSearchAdapterModel.getCount() > 0 || t.rlEmpty.getVisibility() == View.VISIBLE));
        return t;
    }

    /** Searches and opens "See all" of the first section shown. */
    private static ListView seeAll(String query) {
        RecyclerView rv = search(query).rvSearch;
        // Position 0 is bound as a TitleHolder only after the results are laid out, so its "view
        // all" text can be clicked only after this wait.
        AppRun.waitFor(() -> rv.findViewHolderForAdapterPosition(0) instanceof TitleHolder);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtViewAll).performClick();
        // AppRun.follow picks up the activity started by the click, and the list is read from that
        // sub-results screen.
        return AppRun.follow(SearchResultsSubActivity.class).findViewById(R.id.listView);
    }

    /**
     * Maps each item through the given accessor so a whole list can be compared as one string. For
     * example, one album titled "Havbris Live" gives "[Havbris Live]", and an empty list gives
     * "[]".
     */
    private static <T> List<String> titles(List<T> items, java.util.function.Function<T, String> title) {
        List<String> out = new ArrayList<>();
        for (T item : items) {
            out.add(title.apply(item));
        }
        return out;
    }

    @Test
    public void queryShowsMatchingTracksAlbumsArtistsAndPlaylists() throws Exception {
        // Each of the four lists is expected to hold exactly one match for "av", so each
        // comparison fixes both the content and the count.
        SearchFragment tab = search("av");
        assertEquals(View.GONE, tab.rlEmpty.getVisibility());
        assertEquals("[Havbris Live]", titles(tab.mSearchAdapterModel.getAlbums(), a -> a.title).toString());
        assertEquals("[Havbris]", titles(tab.mSearchAdapterModel.getArtists(), a -> a.title).toString());
        assertEquals("[Karis favoritter]", titles(tab.mSearchAdapterModel.getPlaylists(), p -> p.title).toString());
        assertEquals("[Stille hav]", titles(tab.mSearchAdapterModel.getTracks(), t -> t.title).toString());
        AppRun.screenshot(tab.getActivity(), "search_01_results");
    }

    @Test
    public void queryMatchingUsersAndArtistsShowsItsLastRow() {
        // "ri" matches users (not drawn) and two artists (a row each)
        SearchFragment tab = search("ri");
        assertEquals(2, tab.mSearchAdapterModel.getArtists().size());
        assertFalse(tab.mSearchAdapterModel.getUsers().isEmpty());
        // Index of the adapter's final row; the assertion below expects it to show the last
        // playlist.
        int last = tab.aSearchAdapter.getItemCount() - 1;
        tab.rvSearch.scrollToPosition(last);
        // RecyclerView creates a holder for an off-screen position only after the scroll has been
        // laid out, so until then findViewHolderForAdapterPosition returns null.
        AppRun.waitFor(() -> tab.rvSearch.findViewHolderForAdapterPosition(last) != null);
        List<PlaylistInfo> playlists = tab.mSearchAdapterModel.getPlaylists();
        TextView title = tab.rvSearch.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.title);
        assertEquals(playlists.get(playlists.size() - 1).title, title.getText().toString());
    }

    @Test
    public void queryWithNoMatchShowsTheEmptyState() throws Exception {
        // A query with no match leaves the count at 0, so search() returns through the empty-state
        // branch of its wait.
        SearchFragment tab = search("zzqq");
        assertEquals(0, tab.mSearchAdapterModel.getCount());
        assertEquals(View.VISIBLE, tab.rlEmpty.getVisibility());
        AppRun.screenshot(tab.getActivity(), "search_02_empty");
        // then a real one: its preview holds at most MAX_PREVIEW_COUNT of the 60 matching artists
        tab.svSearch.setQuery("vestkyst", false);
        // The same fragment is reused, so the wait is only for the count to become positive again.
        AppRun.waitFor(() -> tab.mSearchAdapterModel.getCount() > 0);
        assertEquals(View.GONE, tab.rlEmpty.getVisibility());
        assertEquals(SearchFragment.MAX_PREVIEW_COUNT, tab.mSearchAdapterModel.getArtists().size());
    }

    @Test
    public void pastQueryComesBackAsSuggestion() {
        search("fjell");
        // The URI is the app's configured provider authority followed by SearchManager's
        // suggestion query path.
        Uri uri = Uri.parse("content://" + BeatApp.solver().config().getAuthority() + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> suggestions = new ArrayList<>();
        AppRun.waitFor(() -> {
            // The typed prefix is passed as the selection argument. The query is repeated inside
            // the wait because the past search may be stored after search() returns. The list is
            // cleared on each attempt so rows from failed polls do not pile up.
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[]{"fj"}, null)) {
                suggestions.clear();
                while (c != null && c.moveToNext()) {
                    // Column 2 is the text SearchFragment puts back into the search field.
                    suggestions.add(c.getString(2));
                }
            }
            return !suggestions.isEmpty();
        });
        // Exactly one suggestion is expected for the prefix, and it is the earlier query.
        assertEquals("[fjell]", suggestions.toString());
    }

    @Test
    public void submitGoesBackToTheRunningHome() throws Exception {
        SearchFragment tab = search("fjell");
        HomeActivity home = (HomeActivity) tab.getActivity();
        // Android gives the SearchView the manifest's searchable entry; Robolectric's SearchManager has none
        ActivityInfo info = home.getPackageManager().getActivityInfo(home.getComponentName(), PackageManager.GET_META_DATA);
        // getActivityMetaData is a hidden static method of SearchableInfo. Called reflectively
        // with the activity's meta-data, it builds the entry that the SearchView needs to know
        // which activity receives a submitted search.
        Method entry = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class);
        entry.setAccessible(true);
        tab.svSearch.setSearchableInfo((SearchableInfo) entry.invoke(null, home, info, 0));
        // Passing true submits, so the SearchView sends the search intent that AppRun.nextActivity
        // reads.
        tab.svSearch.setQuery("fjell", true);
        Intent sent = AppRun.nextActivity();
        // sent to the home on top of the task, Android hands it to that home rather than making a new one
        assertEquals(home.getComponentName(), sent.getComponent());
        // The singleTop launch mode of the target is what makes the intent go to the running
        // instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, home.getPackageManager().getActivityInfo(sent.getComponent(), 0).launchMode);
    }

    @Test
    public void categoryListLoadsItsNextPage() throws Exception {
        ListView list = seeAll("vestkyst");
        // The first page holds items 0-50, then the footer row.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 52);
        AppRun.screenshot((SearchResultsSubActivity) list.getContext(), "search_03_artists_page1");
        // Showing the footer row asks for the next page.
        list.getAdapter().getView(51, null, list);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 61);
        // The last vestkyst artist sits at index 59.
        assertEquals("Vestkyst Kor 60", ((Artist) list.getAdapter().getItem(59)).title);
    }

    @Test
    public void categoryRowOpensAfterTheLastPage() {
        ListView list = seeAll("korverk");
        // The first page fills 20 rows, and position 20 is the loading row.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        // Requesting the loading row's view fetches the next page. The count reaching 22 shows
        // that the last page has arrived.
        list.getAdapter().getView(20, null, list);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 22);
        // The row click is made only after paging ends, to show that rows still open
        // ArtistAlbumsActivity once the footer logic has finished.
        list.performItemClick(null, 0, 0);
        assertEquals(ArtistAlbumsActivity.class.getName(), AppRun.nextActivity().getComponent().getClassName());
    }

    @Test
    public void longPressOnTheAlbumsLoadingRowDoesNothing() {
        ListView list = seeAll("korverk");
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        // A false return means the long press on the loading row at position 20 is not consumed
        // and no menu is opened.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 20, 20));
    }

    /** Long-presses the row and picks the menu entry with the given label. */
    private static void pick(ListView list, int position, int label) {
        // The listener is called directly; idling the main looper then runs the posted dialog
        // show, so getLatestDialog returns the menu.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ListView menu = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // Entries are matched by their resolved label text, not by position. If no entry matches,
        // nothing is clicked.
        String text = BeatApp.getAppContext().getString(label);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (text.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
            }
        }
    }

    /** A subscriber favourites, downloads and shares a playlist from the long-press menu of the results. */
    @Test
    public void playlistResultIsFavouritedDownloadedAndSharedFromItsMenu() {
        // The subscription is granted on the backend before signing in, so the session starts with
        // it.
        AppRun.backend.grantSubscription("1002", "splash_premium");
        AppRun.signIn("4791000002", "ola123");
        ListView list = seeAll("korliste");
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 51);
        // The row at position 1 is used throughout the test, so each menu action applies to the
        // same playlist.
        PlaylistInfo playlist = (PlaylistInfo) list.getAdapter().getItem(1);
        pick(list, 1, R.string.trackmenu_add_to_favourites);
        // Favouriting is checked against the "playlists" list of the backend's favourites for that
        // user.
        AppRun.waitFor(() -> AppRun.backend.favourites("1002").get("playlists").contains(playlist.id));
        pick(list, 1, R.string.trackmenu_download);
        // Choosing download is checked through the playlist autoload record in BeatDB.
        AppRun.waitFor(() -> no.rensavo.lib.data.BeatDB.get().hasPlaylistAutoload(playlist.id));
        pick(list, 1, R.string.menu_share_facebook);
        Intent chooser = AppRun.nextActivity();
        // The share opens a chooser, and the subject of the wrapped intent must equal the playlist
        // title.
        assertEquals(playlist.title, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void playlistListLoadsItsNextPage() {
        ListView list = seeAll("korliste");
        // The first page holds items 0-49, then the footer row.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 51);
        list.getAdapter().getView(50, null, list);
        // Loading the next page raises the row count from 51 to 53.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 53);
        assertEquals("Korliste 52", ((PlaylistInfo) list.getAdapter().getItem(51)).title);
    }

    @Test
    public void pagingStopsWhenNoMoreResults() {
        // Launching home gets the app running. The test then drives ArtistSearcher directly,
        // without the search UI.
        AppRun.launchToHome();
        List<Boolean> more = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts carrying an artist event are counted; others on the same action
                // are ignored.
                SearchEventArtists event = intent.getParcelableExtra("SearchResultEventArtists");
                if (event != null) {
                    more.add(event.isMoreAvailable());
                }
            }
        };
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(receiver, new IntentFilter("no.rensavo.SEARCH_RESULT"));
        ArtistSearcher.get().search("vestkyst");
        // The first page reports that more results exist, and canContinue agrees.
        AppRun.waitFor(() -> more.size() == 1);
        assertTrue(more.get(0));
        assertTrue(ArtistSearcher.get().canContinue());
        // The second page must report that nothing is left, and the cache then holds all 60
        // vestkyst artists.
        ArtistSearcher.get().continueSearch();
        AppRun.waitFor(() -> more.size() == 2);
        assertFalse(more.get(1));
        assertFalse(ArtistSearcher.get().canContinue());
        assertEquals(60, ArtistSearcher.get().cachedItems.size());
        // The receiver is unregistered so it does not keep collecting into this test's list after
        // it ends.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(receiver);
    }

    @Test
    public void artistTopResultsOpenFromALink() throws Exception {
        // Only the path of the link matters to the activity; it names the artist whose top results
        // are shown.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://streaming.example/search/artist/a1"));
        SearchResultsArtistActivity top = AppRun.open(SearchResultsArtistActivity.class, link);
        // Both section titles are visible only once both the albums and the tracks sections have
        // loaded.
        AppRun.waitFor(() -> top.findViewById(R.id.albumsTitle).getVisibility() == View.VISIBLE
                && top.findViewById(R.id.seeAllTracksTitle).getVisibility() == View.VISIBLE);
        ListView albums = top.findViewById(R.id.albumsFragment).findViewById(R.id.listView);
        // The albums list has two albums plus one more adapter row.
        assertEquals(2 + 1, albums.getAdapter().getCount());
        AppRun.screenshot(top, "search_04_artist_top");
        // The tracks "see all" opens the sub-results screen titled with the artist's name.
        top.findViewById(R.id.seeAllTracksTitle).performClick();
        TextView title = AppRun.follow(SearchResultsSubActivity.class).findViewById(R.id.tvTitle);
        assertEquals("Tracks by Nordlys", title.getText().toString());
    }
}
