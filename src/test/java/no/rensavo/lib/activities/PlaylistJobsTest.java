/*
 * Robolectric tests drive the playlist screens by clicking through the UI and then check the
 * result in the backend held by AppRun. The static helpers are shared: openLink builds a
 * PlaylistActivity from a VIEW intent, row waits for a row to be laid out, serverTracks and
 * serverPlaylist read the backend's playlist JSON, and addTo completes a pick in
 * AddToPlaylistActivity. Each test starts from home through helpers in AlbumArtistJobsTest, acts
 * on the screen, then polls the backend with AppRun.waitFor rather than asserting at once, so each
 * check can pass after the click has returned.
 */
package no.rensavo.lib.activities;

import static no.rensavo.lib.activities.AlbumArtistJobsTest.click;
import static no.rensavo.lib.activities.AlbumArtistJobsTest.hasText;
import static no.rensavo.lib.activities.AlbumArtistJobsTest.home;
import static no.rensavo.lib.activities.AlbumArtistJobsTest.openAlbum;
import static no.rensavo.lib.activities.AlbumArtistJobsTest.sheet;
import static no.rensavo.lib.activities.AlbumArtistJobsTest.tile;
import static no.rensavo.lib.activities.AlbumArtistJobsTest.trackSheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.adapters.holders.AddToPlaylistHeaderHolder;
import no.rensavo.lib.adapters.holders.lists.ListsPlaylistHolder;
import no.rensavo.lib.adapters.holders.section.AlbumHolder;
import no.rensavo.lib.adapters.holders.section.PlaylistHolder;

/** Playlists viewed, created, added to, renamed, edited, favourited and deleted. */
@Config(qualifiers = "w360dp-h1600dp")
public class PlaylistJobsTest extends AppTestCase {

    /** Opens a playlist as a shared link does and waits for its rows. */
    static PlaylistActivity openLink(String id) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://streaming.example/playlist/" + id));
        // setup() takes the activity through create, start and resume, as a launched link would.
        PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class, link).setup().get();
        // Rows 0 and 1 are the ones these tests use for the title and the more and favourite
        // buttons, so a count above two means at least one further item has arrived, and position
        // 1 must also be laid out before it is touched.
        AppRun.waitFor(() -> list(playlist).getAdapter().getItemCount() > 2 && list(playlist).findViewHolderForAdapterPosition(1) != null);
        return playlist;
    }

    static RecyclerView list(PlaylistActivity playlist) {
        return playlist.findViewById(R.id.list);
    }

    /** The row's view once the list has laid it out. */
    static View row(PlaylistActivity playlist, int position) {
        // findViewHolderForAdapterPosition returns null until the row is laid out, so the wait
        // keeps the second call from dereferencing null.
        AppRun.waitFor(() -> list(playlist).findViewHolderForAdapterPosition(position) != null);
        return list(playlist).findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> serverTracks(String playlistId) {
        // Ids keep the stored order, so tests can compare whole sequences, and the list is empty
        // when the id is unknown.
        List<String> ids = new ArrayList<>();
        JSONObject p = AppRun.backend.playlists().get(playlistId);
        for (int i = 0; p != null && i < p.optJSONArray("tracks").length(); i++) {
            ids.add(p.optJSONArray("tracks").optString(i));
        }
        return ids;
    }

    /** The id of Kari's playlist with the title on the stand-in, or null. */
    static String serverPlaylist(String title) {
        // Only playlists owned by user 1001 count, and the first match in the map's iteration
        // order wins, so the lookup relies on each title being unique for that owner.
        for (JSONObject p : AppRun.backend.playlists().values()) {
            if ("1001".equals(p.optString("owner")) && title.equals(p.optString("title"))) {
                return p.optString("id");
            }
        }
        return null;
    }

    /** Picks the playlist in the AddToPlaylistActivity the app opened next. */
    static void addTo(String title) {
        // AppRun.follow returns the activity the app started last, so this must run right after
        // the click that opened the picker.
        AddToPlaylistActivity add = AppRun.follow(AddToPlaylistActivity.class);
        tile(add.getWindow().getDecorView(), ListsPlaylistHolder.class, title).performClick();
        // The picker finishing is the sign that the chosen playlist was accepted.
        AppRun.waitFor(add::isFinishing);
    }

    @Test
    public void openPlaylistShowsItsTracks() throws Exception {
        tile(home(false, false).getWindow().getDecorView(), PlaylistHolder.class, "Morgenkaffe").performClick();
        PlaylistActivity playlist = AppRun.follow(PlaylistActivity.class);
        // The screen shows its full content once the adapter holds seven items.
        AppRun.waitFor(() -> list(playlist).getAdapter().getItemCount() == 7);
        for (String title : new String[]{"Lyse netter", "Over tregrensa", "Stille hav"}) {
            // The returned tile is dropped, so the call serves only as a lookup that each title is
            // on screen.
            tile(list(playlist), null, title);
        }
        AppRun.screenshot(playlist, "playlist_01_tracks");
    }

    /** The header creates the playlist, which then gets the track the screen was opened for. */
    @Test
    public void createPlaylistWithTrack() throws Exception {
        ArtistAlbumsActivity album = openAlbum(home(true, true), "Midnattsol");
        click(trackSheet(album, 2), R.id.rlAddToPlaylist);
        AddToPlaylistActivity add = AppRun.follow(AddToPlaylistActivity.class);
        RecyclerView rv = add.findViewById(R.id.recycler);
        // Position 0 must be the header holder, which carries the create button and the name field
        // used below.
        AppRun.waitFor(() -> rv.findViewHolderForAdapterPosition(0) instanceof AddToPlaylistHeaderHolder);
        // Kari's own playlists are offered, those she only follows (can't change) are not.
        for (JSONObject p : AppRun.backend.playlists().values()) {
            // Every playlist owned by 1001 must appear as a tile.
            if ("1001".equals(p.optString("owner"))) {
                tile(rv, ListsPlaylistHolder.class, p.optString("title"));
            }
        }
        for (String id : AppRun.backend.favourites("1001").get("playlists")) {
            JSONObject p = AppRun.backend.playlists().get(id);
            // A followed playlist passes only if 1001 owns it or its title is absent from the
            // list, so followed playlists of other owners are not offered.
            assertTrue(id, "1001".equals(p.optString("owner")) || !hasText(rv, p.optString("title")));
        }
        View header = rv.findViewHolderForAdapterPosition(0).itemView;
        // The first press on the add button opens the name field; the second press below submits
        // the name.
        header.findViewById(R.id.btnAdd).performClick();
        ((EditText) header.findViewById(R.id.etName)).setText("Turliste");
        AppRun.screenshot(add, "playlist_02_create");
        header.findViewById(R.id.btnAdd).performClick();
        AppRun.waitFor(add::isFinishing);
        AppRun.waitFor(() -> serverPlaylist("Turliste") != null);
        // The new playlist must hold exactly one track, so its string form is a one-element list.
        assertEquals("[7003]", serverTracks(serverPlaylist("Turliste")).toString());
    }

    /** A hardware Enter in the name field creates the playlist once, not on both key down and key up. */
    @Test
    public void enterKeyCreatesOnePlaylist() throws Exception {
        // Uses the album's track 1; the header comes back with its name field already open.
        View header = openNewPlaylistName(1);
        EditText name = header.findViewById(R.id.etName);
        name.setText("Sykkeltur");
        // Both key down and key up are sent, as a hardware keyboard does, so a handler acting on
        // both would create two playlists.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // A one-element array lets the lambda store the latest count for the assertion after the
        // wait.
        long[] made = new long[1];
        // The wait ends early once a second playlist appears, so a duplicate fails fast, or when
        // exactly one exists and no pending action is queued in BeatDB, so no second create is
        // still on its way.
        AppRun.waitFor(() -> (made[0] = AppRun.backend.playlists().values().stream().filter(p -> "Sykkeltur".equals(p.optString("title"))).count()) > 1
                || made[0] == 1 && no.rensavo.lib.data.BeatDB.get().getPendingActions().isEmpty());
        assertEquals(1, made[0]);
    }

    /** Video single r5 (Lysglimt) offers "add to playlist" in its sheet; Karis favoritter is p3. */
    @Test
    public void addAlbumAndPlaylistToPlaylist() throws Exception {
        HomeActivity home = home(true, true);
        // A long press on the album tile opens its bottom sheet.
        tile(home.getWindow().getDecorView(), AlbumHolder.class, "Lysglimt").performLongClick();
        click(sheet(home, "BottomSheet Fragment"), R.id.rlAddToPlaylist);
        // The target title is read from the backend, so the pick still matches if p3 has been
        // renamed.
        addTo(AppRun.backend.playlists().get("p3").optString("title"));
        AppRun.waitFor(() -> serverTracks("p3").contains("7014"));
        tile(home.getWindow().getDecorView(), PlaylistHolder.class, "Treningsmiks").performClick();
        PlaylistActivity other = AppRun.follow(PlaylistActivity.class);
        AppRun.waitFor(() -> list(other).findViewHolderForAdapterPosition(1) != null);
        // The more button on row 1 opens the sheet for the whole playlist, whose tag names p2.
        row(other, 1).findViewById(R.id.llMore).performClick();
        click(sheet(other, "BottomSheet PlaylistBottomSheet id: p2"), R.id.rlAddToPlaylist);
        addTo(AppRun.backend.playlists().get("p3").optString("title"));
        // Adding a playlist must append its tracks, so p3 only has to contain these ids, in any
        // order.
        AppRun.waitFor(() -> serverTracks("p3").containsAll(java.util.Arrays.asList("7001", "7004", "7009")));
    }

    /** An empty name is not sent (ChangesManager.renamePlaylist); a new one is. */
    @Test
    public void renamePlaylist() throws Exception {
        home(true, true);
        PlaylistActivity playlist = openLink("p3");
        String before = AppRun.backend.playlists().get("p3").optString("title");
        View edit = playlist.findViewById(R.id.tvEdit);
        // The edit button toggles edit mode: the first press opens the title field, the next press
        // saves.
        edit.performClick();
        EditText title = row(playlist, 0).findViewById(R.id.etTitle);
        title.setText("");
        edit.performClick();
        // After saving an empty title, the shown title must fall back to the earlier one and
        // nothing is renamed.
        AppRun.waitFor(() -> before.equals(((android.widget.TextView) row(playlist, 0).findViewById(R.id.tvTitle)).getText().toString()));
        edit.performClick();
        title = row(playlist, 0).findViewById(R.id.etTitle);
        title.setText("Karis beste");
        AppRun.screenshot(playlist, "playlist_03_rename");
        edit.performClick();
        AppRun.waitFor(() -> "Karis beste".equals(AppRun.backend.playlists().get("p3").optString("title")));
        // The rename must also reach the backend's change log, not only the stored title.
        AppRun.waitFor(() -> AppRun.backend.changes().toString().contains("Karis beste"));
    }

    /**
     * Renames, then drags the first track below the second, deletes the new first one and saves with
     * Done. While the rename is queued the screen keeps its local copy, so the save keeps the title.
     */
    @Test
    public void reorderAndDeleteTracksInEditMode() throws Exception {
        home(true, true);
        PlaylistActivity playlist = openLink("p3");
        RecyclerView rv = list(playlist);
        // Appending " 2" gives a title that differs from the current one.
        String title = AppRun.backend.playlists().get("p3").optString("title") + " 2";
        playlist.findViewById(R.id.tvEdit).performClick();
        ((EditText) row(playlist, 0).findViewById(R.id.etTitle)).setText(title);
        playlist.findViewById(R.id.tvEdit).performClick();
        AppRun.waitFor(() -> title.equals(AppRun.backend.playlists().get("p3").optString("title")));
        // The header shows the new title before the edit mode is entered again.
        assertEquals(title, ((TextView) row(playlist, 0).findViewById(R.id.tvTitle)).getText().toString());
        playlist.findViewById(R.id.tvEdit).performClick();
        // The drag handles appear only in edit mode; row 2 is the first track row here.
        AppRun.waitFor(() -> row(playlist, 2).findViewById(R.id.ivDrag).isShown());
        List<String> expected = new ArrayList<>(serverTracks("p3"));
        // Expected order, traced for tracks [a, b, c]: moving the first below the second gives [b,
        // a, c], then deleting the new first gives [a, c].
        expected.add(1, expected.remove(0));
        expected.remove(0);
        drag(rv, row(playlist, 2), row(playlist, 3));
        // After the drag, row 2 holds what was the second track, so this delete removes it.
        row(playlist, 2).findViewById(R.id.ibDelete).performClick();
        AppRun.screenshot(playlist, "playlist_04_edit");
        playlist.findViewById(R.id.tvEdit).performClick();
        AppRun.waitFor(() -> serverTracks("p3").equals(expected));
        // Saving the track edit must not overwrite the title renamed earlier.
        assertEquals(title, AppRun.backend.playlists().get("p3").optString("title"));
        // The adapter holds three non-track items besides the remaining tracks.
        assertEquals(expected.size() + 3, rv.getAdapter().getItemCount());
    }

    /** Opens "add to playlist" for an album track and the header's name field for a new playlist. */
    private static View openNewPlaylistName(int track) throws Exception {
        // The track index picks which album track the new playlist is created for.
        ArtistAlbumsActivity album = openAlbum(home(true, true), "Midnattsol");
        click(trackSheet(album, track), R.id.rlAddToPlaylist);
        AddToPlaylistActivity add = AppRun.follow(AddToPlaylistActivity.class);
        RecyclerView rv = add.findViewById(R.id.recycler);
        AppRun.waitFor(() -> rv.findViewHolderForAdapterPosition(0) instanceof AddToPlaylistHeaderHolder);
        View header = rv.findViewHolderForAdapterPosition(0).itemView;
        header.findViewById(R.id.btnAdd).performClick();
        return header;
    }

    /** Touches the row's drag handle and moves it below the target row, as a finger does. */
    private static void drag(RecyclerView rv, View row, View target) {
        View handle = row.findViewById(R.id.ivDrag);
        int[] rvAt = new int[2];
        int[] at = new int[2];
        rv.getLocationInWindow(rvAt);
        handle.getLocationInWindow(at);
        // Coordinates are relative to the RecyclerView, because the events are dispatched to it,
        // and they aim at the handle's centre.
        float x = at[0] - rvAt[0] + handle.getWidth() / 2f;
        float y = at[1] - rvAt[1] + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The end point lies one and a half target heights below the start; with a start y of 100
        // and a target height of 80 it is 220, past the next row's middle, so the two rows swap.
        float to = y + target.getHeight() * 1.5f;
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 20 ms each step evenly to the end, 12 pixels each in that example, and
            // idling the looper between moves lets the list's drag handling and scrolling run as
            // on a device.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // The finger lifts at the end point 300 ms after the down event.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, to, 0));
        // Waiting for the animations to end keeps the later row lookups from seeing rows in
        // mid-move.
        AppRun.waitFor(() -> !rv.isAnimating());
    }

    /** Ola (1002) favourites Kari's playlist p3 from a shared link. */
    @Test
    public void favouriteAnotherUsersPlaylist() throws Exception {
        // User 1002 is given the subscription before signing in and launching home.
        AppRun.backend.grantSubscription("1002", "splash_premium");
        AppRun.signIn("4791000002", "ola123");
        AppRun.launchToHome();
        PlaylistActivity playlist = openLink("p3");
        // The favourite button sits on row 1 of the playlist screen.
        row(playlist, 1).findViewById(R.id.llFavorite).performClick();
        AppRun.waitFor(() -> AppRun.backend.favourites("1002").get("playlists").contains("p3"));
    }

    /** Deleting from the playlist's sheet closes its screen; the stand-in drops the playlist. */
    @Test
    public void deletePlaylist() throws Exception {
        // A fresh playlist is created for this test, so deleting it leaves the shared data
        // unchanged.
        View header = openNewPlaylistName(3);
        ((EditText) header.findViewById(R.id.etName)).setText("Slettes");
        header.findViewById(R.id.btnAdd).performClick();
        AppRun.waitFor(() -> serverPlaylist("Slettes") != null);
        String id = serverPlaylist("Slettes");
        PlaylistActivity playlist = openLink(id);
        row(playlist, 1).findViewById(R.id.llMore).performClick();
        // The sheet's tag carries the new playlist's id, so the right playlist's sheet is used.
        click(sheet(playlist, "BottomSheet PlaylistBottomSheet id: " + id), R.id.rlDeletePlaylist);
        // The delete option opens a confirmation dialog, which is the latest one shown.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(playlist::isFinishing);
        AppRun.waitFor(() -> !AppRun.backend.playlists().containsKey(id));
        // The quotes make the check match a JSON string value "DELETE" in the change log.
        assertTrue(AppRun.backend.changes().toString().contains("\"DELETE\""));
    }
}
