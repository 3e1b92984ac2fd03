/*
 * Exercises the app's network layer against AppRun.backend: password sign-in with a wrong and then
 * a right password, the home screen batch and its database cache, track search by inclusive range,
 * and stream URLs before and after a subscription is granted. Two helpers wait for results. run
 * executes a request and waits for its callback, while arrived listens for the local data
 * broadcast that DataProvider requests end in. Tests that need a user sign in through LoginManager
 * or AppRun.signIn. The home screen test first obtains an app token.
 */
package no.rensavo.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.BaseV2Request;
import no.rensavo.lib.api.v2.RequestV2SearchTracks;
import no.rensavo.lib.api.v2.RequestV2Stream;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.HomeScreen;
import no.rensavo.lib.model.Link;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.Stream;
import no.rensavo.lib.model.Track;

/** Sign-in, a batch request, ranged search and stream URLs against the backend stand-in. */
public class NetworkJobsTest extends AppTestCase {

    /** Runs the request as the app does and waits for its network result. */
    private static <T> V2Result<T> run(BaseV2Request<T> request) {
        // Collects callback results; only the first is returned, and the source argument is
        // ignored.
        List<V2Result<T>> results = new ArrayList<>();
        request.exec((result, source) -> results.add(result));
        // Waits until the callback has fired at least once, so the request has finished before its
        // result is read.
        AppRun.waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    /** The result of the next no.rensavo.DATA_ARRIVED broadcast of this DataType and source. */
    private static V2Result<?> arrived(String dataType, String source, Runnable start) {
        List<V2Result<?>> results = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both extras must match, so a db result is not taken for a network one and
                // broadcasts of other data types are skipped.
                if (dataType.equals(intent.getStringExtra("DataType")) && source.equals(intent.getStringExtra("V2DataSourceType"))) {
                    results.add(intent.getParcelableExtra("V2ApiResult"));
                }
            }
        };
        // The receiver is registered before start runs, so a broadcast sent during the request
        // cannot be missed.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(receiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        start.run();
        AppRun.waitFor(() -> !results.isEmpty());
        // Unregistered after the first match so receivers do not pile up across calls.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(receiver);
        return results.get(0);
    }

    @Test
    public void signInRefusesTheWrongPasswordAndTakesTheRightOne() {
        List<LoginEvent> events = new ArrayList<>();
        // Each loginV2Pass attempt below adds two events, so the counts 2 and 4 mark the end of
        // the first and second attempts; the second event of each attempt is the token result
        // checked.
        LoginManager.get().registerLoginListener(events::add);

        LoginManager.get().loginV2Pass("4791000001", "kari124");
        AppRun.waitFor(() -> events.size() == 2);
        assertTrue(events.get(1) instanceof LoginEvent.UserToken);
        assertEquals(2, events.get(1).getType());
        // An extra of 2 on the token event is the wrong-credentials outcome; on the second attempt
        // it is 0 and the user is authenticated.
        assertEquals("wrong credentials", 2, events.get(1).getExtra());
        assertFalse(LoginManager.get().isAuthenticated());

        LoginManager.get().loginV2Pass("4791000001", "kari123");
        AppRun.waitFor(() -> events.size() == 4);
        assertEquals(0, events.get(3).getExtra());
        assertTrue(LoginManager.get().isAuthenticated());
        assertEquals("1001", LoginManager.get().getLoggedUserId());
        // The profile is fetched and stored after the token.
        AppRun.waitFor(() -> BeatDB.get().getUser("1001") != null);
        assertEquals("Kari", BeatDB.get().getUser("1001").firstname);
    }

    @Test
    public void homeScreenBatchIsParsedAndCached() {
        LoginManager.get().loginApp();
        // The batch request needs an app token, so the test waits for loginApp to store one before
        // requesting.
        AppRun.waitFor(() -> LoginManager.get().getAppToken() != null);

        // The network path of requestHomescreen is taken first; the parsed HomeScreen arrives in
        // the broadcast's V2ApiResult extra.
        HomeScreen home = (HomeScreen) arrived("homeScreen", "network", () -> DataProvider.get().requestHomescreen("network")).data;
        // Sub-request 6 of the batch: /v2/banners/groups/1, a release and a playlist with its tracks.
        assertEquals("Midnattsol", ((AlbumInfo) home.getBannersFirst().get(0).link.data).title);
        assertEquals(Link.PLAYLIST_TYPE, home.getBannersFirst().get(1).link.getName());
        assertEquals(4, ((PlaylistType) home.getBannersFirst().get(1).link.data).getTracks().size());
        assertEquals(Link.URL, home.getBannersThird().get(1).link.getName());
        assertEquals("Morgenkaffe", home.getFeaturedPlaylist().get(0).getPlaylistInfo().title);
        assertFalse(home.getGroupsOfAlbums().isEmpty());
        assertFalse(home.getGroupsOfPlaylists().isEmpty());

        // updateDb runs after the network result; the next start reads the same screen from the cache.
        AppRun.waitFor(() -> !BeatDB.get().getSingleGroupOfBanners("-2").banners.isEmpty());
        HomeScreen cached = (HomeScreen) arrived("homeScreen", "db", () -> DataProvider.get().requestHomescreen("db")).data;
        // The cached screen is compared to the network one by list sizes and the first album group
        // name.
        assertEquals(home.getBannersFirst().size(), cached.getBannersFirst().size());
        assertEquals(home.getFeaturedPlaylist().size(), cached.getFeaturedPlaylist().size());
        assertEquals(home.getGroupsOfAlbums().get(0).name, cached.getGroupsOfAlbums().get(0).name);
    }

    @Test
    public void searchIsPagedByRange() {
        AppRun.signIn("4791000002", "ola123");
        // The range is inclusive at both ends: 0 to 1 returns two tracks, and a count above 3
        // leaves more to fetch.
        SearchResult<Track> first = run(new RequestV2SearchTracks("e", 0, 1)).data;
        assertEquals(2, first.items.size());
        assertEquals(0, first.startRange);
        assertEquals(1, first.endRange);
        assertTrue(first.count > 3);
        assertTrue(first.moreAvailable());

        // An end past the total is cut back: with count 5, range 2 to 15 returns tracks 2 through
        // 4, three items, and endRange 4.
        SearchResult<Track> last = run(new RequestV2SearchTracks("e", 2, first.count + 10)).data;
        assertEquals(first.count - 2, last.items.size());
        assertEquals(first.count - 1, last.endRange);
        assertFalse(last.moreAvailable());
        // The page starting at 2 does not repeat the track at index 1.
        assertFalse(last.items.get(0).id.equals(first.items.get(1).id));

        // A query with no hits yields an empty list and moreAvailable is false.
        SearchResult<Track> none = run(new RequestV2SearchTracks("zzz", 0, 49)).data;
        assertTrue(none.items.isEmpty());
        assertFalse(none.moreAvailable());
    }

    @Test
    public void streamIsRefusedWithoutASubscription() {
        AppRun.signIn("4791000002", "ola123");
        // User 1002 has no subscription yet, so the request fails with 403, the server's message
        // in errorRetrofit and no data.
        V2Result<Stream> refused = run(new RequestV2Stream("7001", false));
        assertEquals(403, refused.status);
        assertEquals("User has no valid subscription", refused.errorRetrofit);
        assertNull(refused.data);

        // Granting the subscription on the backend is enough; the same request is then accepted
        // without signing in again.
        AppRun.backend.grantSubscription("1002", "splash_premium");
        V2Result<Stream> granted = run(new RequestV2Stream("7001", false));
        assertEquals(200, granted.status);
        // The stream URL points at the track's audio file on the backend.
        assertTrue(granted.data.url.contains("/audio/7001.wav"));
    }
}
