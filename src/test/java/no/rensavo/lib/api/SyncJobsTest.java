/*
 * Checks sync in both directions between the local database and AppRun.backend. Edits queued as
 * pending actions, whether made offline or sent together in one batch, are pushed and then
 * cleared. Changes made on the server by another client are pulled into BeatDB. Tests toggle
 * backend reachability and the offline preference; the @After method restores reachability so one
 * test's outage does not carry into the next. Waits poll through AppRun.waitFor, with idle used
 * where a fixed delay must pass, such as the push debounce.
 */
package no.rensavo.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.api.pending.CreatePlaylistsAction;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.model.AlbumType;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Queued edits reach the stand-in on sync, and the stand-in's change log reaches the local database. */
public class SyncJobsTest extends AppTestCase {

    @After
    public void reachable() {
        // Runs after every test, because the offline test turns the backend off partway through.
        AppRun.backend.setReachable(true);
    }

    private static List<String> favourites(String userId, String kind) {
        // Reads the ids the backend holds for the user under the given kind, such as releases or
        // artists.
        return AppRun.backend.favourites(userId).get(kind);
    }

    /** Idles the app for the given time (the 500 ms push debounce and a failing send). */
    private static void idle(long millis) {
        // Uses the wall clock as the condition for AppRun.waitFor instead of a fixed sleep.
        long end = System.currentTimeMillis() + millis;
        AppRun.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void editMadeOfflineIsQueuedAndPushedOnTheNextSync() throws Exception {
        AppRun.signIn("4791000001", "kari123");
        // The album page was seen online, so its release is in the database.
        DataProvider.get().requestAlbum("r4", "network");
        AppRun.waitFor(() -> BeatDB.get().getAlbumInfo("r4") != null);
        // Goes offline in both the preference and the backend; the queued edits must survive this.
        UserPrefs.putBoolean("prefKeyOfflineMode", true);
        AppRun.backend.setReachable(false);

        // As AlbumButtonsHolder and AddToPlaylistHeaderHolder do.
        ChangesManager.get().favouriteRelease("r4", true);
        ChangesManager.get().createPlaylist("Hyttetur", "7002");
        // a second playlist made right after the first
        Thread.sleep(2);
        ChangesManager.get().createPlaylist("Fjelltur", "7003");
        assertTrue(BeatDB.get().getAlbumInfo("r4").isFavourite);
        // The first queued create action is Hyttetur; its playlist id is the temporary one the
        // local copy is stored under until the server answers.
        String tempId = ((CreatePlaylistsAction) BeatDB.get().getPendingActionsByTypes(20).get(0)).getPlaylistId();
        assertEquals("Hyttetur", BeatDB.get().getPlaylistWithTracks(tempId).getPlaylistInfo().title);
        // Two seconds covers the 500 ms debounce and the failed send.
        idle(2000);
        // Three actions are queued: the release favourite and the two playlist creations.
        assertEquals("the failed send keeps the actions", 3, BeatDB.get().getPendingActions().size());
        assertFalse(favourites("1001", "releases").contains("r4"));

        UserPrefs.putBoolean("prefKeyOfflineMode", false);
        AppRun.backend.setReachable(true);
        // Launching to home runs the app's sync, which pushes the queue now that the backend
        // answers.
        AppRun.screenshot(AppRun.launchToHome(), "sync_home_after_push");
        AppRun.waitFor(() -> favourites("1001", "releases").contains("r4"));
        AppRun.waitFor(() -> BeatDB.get().getPendingActions().isEmpty());
        JSONObject created = null;
        JSONObject second = null;
        // Each ternary keeps the last playlist whose title matches; the backend's other playlists
        // leave both variables unchanged.
        for (JSONObject p : AppRun.backend.playlists().values()) {
            created = "Hyttetur".equals(p.optString("title")) ? p : created;
            second = "Fjelltur".equals(p.optString("title")) ? p : second;
        }
        assertEquals("7003", second.getJSONArray("tracks").getString(0));
        assertEquals("1001", created.getString("owner"));
        assertEquals("7002", created.getJSONArray("tracks").getString(0));
        // The server's playlist replaces the one stored under the temporary id.
        String serverId = created.getString("id");
        AppRun.waitFor(() -> BeatDB.get().getPlaylistWithTracks(serverId) != null);
        assertEquals(null, BeatDB.get().getPlaylistWithTracks(tempId));
        assertEquals("Lyse netter", BeatDB.get().getPlaylistWithTracks(serverId).getTracks().get(0).title);
    }

    @Test
    public void changeMadeElsewhereArrivesOnSync() throws Exception {
        AppRun.signIn("4791000001", "kari123");
        AppRun.launchToHome();
        // A change id of zero or more shows the first sync has set the base from which updates are
        // fetched.
        AppRun.waitFor(() -> ChangesManager.get().getBaseChangeId() >= 0);
        // Release r3 is absent locally before the outside change.
        assertEquals(null, BeatDB.get().getAlbumWithTracks("r3"));

        // Kari adds a favourite on another device.
        OkHttpClient http = new OkHttpClient();
        String base = AppRun.backend.baseUrl();
        // Signs in directly over HTTP with the password grant and the app's client credentials,
        // acting as a second client outside the app.
        String token = new JSONObject(http.newCall(new Request.Builder().url(base + "v2/oauth/token").post(new FormBody.Builder()
                .add("grant_type", "password").add("username", "4791000001").add("password", "kari123")
                .add("client_id", BeatApp.config().getApiV2XClientId()).add("client_secret", BeatApp.config().getApiV2ClientSecret())
                .build()).build()).execute().body().string()).getString("access_token");
        // An empty PUT adds release r3 to user 1001's favourites on the server.
        http.newCall(new Request.Builder().url(base + "v2/users/1001/favourites/releases/r3").header("Authorization", "Bearer " + token)
                .put(RequestBody.create(null, new byte[0])).build()).execute().close();

        // What the settings screen's sync runs.
        SyncManager.get().doSync();
        // fetchUpdates runs after doSync and pulls the change, storing r3 with its three tracks
        // and its favourite flag.
        ChangesManager.get().fetchUpdates();
        AppRun.waitFor(() -> BeatDB.get().getAlbumWithTracks("r3") != null);
        AlbumType album = BeatDB.get().getAlbumWithTracks("r3");
        assertTrue(album.getAlbumInfo().isFavourite);
        assertEquals(3, album.getTracks().size());
        // After fetching, the base change id equals the number of changes the backend has logged.
        assertEquals(AppRun.backend.changes().size(), ChangesManager.get().getBaseChangeId());
    }

    @Test
    public void failedSubRequestDropsItsActionAndTheOthersGoThrough() {
        AppRun.signIn("4791000001", "kari123");
        // Both go out in one batch after the debounce; the stand-in has no artist a404.
        ChangesManager.get().favouriteArtist("a404", true);
        ChangesManager.get().favouriteArtist("a3", true);
        // Both actions are queued before the debounce fires, so they go out together.
        assertEquals(2, BeatDB.get().getPendingActions().size());
        AppRun.waitFor(() -> favourites("1001", "artists").contains("a3"));
        // ChangesManager takes a status of 400 or more as final: the action is dropped, not retried.
        AppRun.waitFor(() -> BeatDB.get().getPendingActions().isEmpty());
        assertFalse(favourites("1001", "artists").contains("a404"));
    }
}
