package no.rensavo.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import co.splashmusic.R;
import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.adapters.holders.section.RoundBannerHolder;
import no.rensavo.lib.adapters.holders.section.PlaylistHolder;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.playback.PlaybackController;

/** Album and artist pages, favourites and the track/album/playlist bottom sheets. */
@Config(qualifiers = "w360dp-h1600dp")
public class AlbumArtistJobsTest extends AppTestCase {

    // ------------------------------------------------------------------ helpers

    /** The item view (of a holder of holderClass, if given) on screen that shows the text. */
    static View tile(View root, Class<?> holderClass, String text) {
        // One-element array, since the lambda cannot assign a local variable.
        View[] found = new View[1];
        // Retries while the looper runs, because the list may still be loading; waitFor fails
        // after 20 s.
        AppRun.waitFor(() -> (found[0] = find(root, holderClass, text)) != null);
        return found[0];
    }

    private static List<RecyclerView> lists(View v, List<RecyclerView> out) {
        // Collects depth-first, parent before its children, and only lists that are visible on
        // screen.
        if (v instanceof RecyclerView && onScreen(v)) {
            out.add((RecyclerView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Inner lists first, so a tile wins over the section row holding it. */
    private static View find(View root, Class<?> holderClass, String text) {
        List<RecyclerView> all = lists(root, new ArrayList<>());
        // Reversing the parent-first order puts nested lists ahead of the rows that hold them.
        java.util.Collections.reverse(all);
        for (RecyclerView rv : all) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                View item = rv.getChildAt(i);
                // A null holderClass accepts any holder; the item itself must also be on screen,
                // not just its list.
                if ((holderClass == null || holderClass.isInstance(rv.getChildViewHolder(item))) && hasText(item, text) && onScreen(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    static boolean onScreen(View v) {
        // isShown needs every ancestor visible; getGlobalVisibleRect is false when the view is
        // clipped away entirely.
        return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    static boolean hasText(View v, String text) {
        // contentEquals compares with any CharSequence the view holds, styled text included.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Signs in as Kari (id 1001), with a subscription when asked, and opens home. */
    static HomeActivity home(boolean signedIn, boolean subscribed) {
        if (subscribed) {
            AppRun.backend.grantSubscription("1001", "splash_premium");
        }
        if (signedIn) {
            AppRun.signIn("4791000001", "kari123");
        }
        HomeActivity home = AppRun.launchToHome();
        AppRun.waitFor(() -> true);
        try {
            // Checked exceptions are wrapped so callers need no throws clause.
            AppRun.screenshot(home, "album_00_home");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return home;
    }

    /** Taps the album tile on home and waits for the album's tracks. */
    static ArtistAlbumsActivity openAlbum(HomeActivity home, String title) {
        // A null holder class lets any list row match; follow fails if another activity starts.
        tile(home.getWindow().getDecorView(), null, title).performClick();
        ArtistAlbumsActivity album = AppRun.follow(ArtistAlbumsActivity.class);
        // Tracks arrive after the screen opens, so the album is returned only once some are
        // loaded.
        AppRun.waitFor(() -> album.getArtistAlbumAdapterModel().getTrackCount() > 0);
        return album;
    }

    static ArtistActivity openArtist(HomeActivity home, String name) {
        tile(home.getWindow().getDecorView(), RoundBannerHolder.class, name).performClick();
        ArtistActivity artist = AppRun.follow(ArtistActivity.class);
        // More than three rows means the artist's sections beyond the header have arrived.
        AppRun.waitFor(() -> artist.rvArtistInfo.getAdapter().getItemCount() > 3);
        return artist;
    }

    /** The dialog of the bottom sheet the activity shows now. */
    static Dialog sheet(AppCompatActivity activity, String tag) {
        // The fragment must exist, be resumed and have built its dialog before the dialog can be
        // used.
        AppRun.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).isResumed()
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static Dialog trackSheet(ArtistAlbumsActivity album, int track) {
        // Rows 0 and 1 come before the tracks, so track 0 sits at adapter position 2.
        RecyclerView.ViewHolder row = album.rvAlbums.findViewHolderForAdapterPosition(2 + track);
        row.itemView.findViewById(R.id.ibContextMenu).performClick();
        return sheet(album, "BottomSheet Fragment");
    }

    static Dialog albumSheet(ArtistAlbumsActivity album) {
        album.rvAlbums.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llMore).performClick();
        return sheet(album, "BottomSheet Fragment");
    }

    /** Taps the sheet's row and waits until the sheet is gone and a new tap would not count as a double click. */
    static void click(Dialog dialog, int id) {
        View v = dialog.findViewById(id);
        // Fails with the view named when the action row is hidden, instead of clicking nothing.
        assertTrue("shown: " + v, v.getVisibility() == View.VISIBLE);
        v.performClick();
        AppRun.waitFor(() -> !dialog.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    static List<String> queue() {
        List<String> ids = new ArrayList<>();
        // No queue yet gives an empty list instead of failing.
        if (PlaybackController.get().getTrackQueue() != null) {
            for (TrackInfo t : PlaybackController.get().getTrackQueue().getTracksIDs()) {
                ids.add(t.getId());
            }
        }
        return ids;
    }

    /** The text shared through the chooser the app starts next. */
    static String sharedText() {
        Intent chooser = AppRun.nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static String nextScreen() {
        // Only reads the started intent; the activity is not brought up, so the current screen
        // stays in front.
        return AppRun.nextActivity().getComponent().getClassName();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void albumPageShowsTracksAndReviews() throws Exception {
        // Visitor without a subscription: browsing alone needs neither.
        ArtistAlbumsActivity album = openAlbum(home(false, false), "Midnattsol");
        assertEquals(4, album.getArtistAlbumAdapterModel().getTrackCount());
        // Position 1 is the album's second track.
        assertEquals("Lyse netter", album.getArtistAlbumAdapterModel().getTrackByPosition(1).title);
        assertEquals("Warm and bright", album.getArtistAlbumAdapterModel().getReviewByPosition(0).title);
        // Other albums arrive after the tracks, so they are waited for separately.
        AppRun.waitFor(() -> album.getArtistAlbumAdapterModel().getOtherCount() > 0);
        assertEquals("r4", album.getArtistAlbumAdapterModel().getOtherAlbums().get(0).id);
        AppRun.screenshot(album, "album_01_page");
        // Scrolling to the last row lays out the reviews so their text can be found.
        album.rvAlbums.scrollToPosition(album.rvAlbums.getAdapter().getItemCount() - 1);
        AppRun.waitFor(() -> find(album.rvAlbums, null, "Warm and bright") != null);
        AppRun.screenshot(album, "album_02_reviews");
    }

    @Test
    public void albumOpensFromDeepLink() throws Exception {
        AppRun.launchToHome();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://streaming.example/album/r3"));
        // Built outside AppRun.open, so home is not paused and AppRun's current activity stays
        // home.
        ArtistAlbumsActivity album = Robolectric.buildActivity(ArtistAlbumsActivity.class, link).setup().get();
        AppRun.waitFor(() -> album.getArtistAlbumAdapterModel().getTrackCount() == 3);
        assertEquals("Havbris Live", album.getArtistAlbumAdapterModel().getAlbumType().getAlbumInfo().title);
        // Havbris has no other album: the one section row lists the similar albums.
        assertNotNull(tile(album.rvAlbums, null, album.getString(R.string.similar_to, "Havbris Live")));
        assertFalse(hasText(album.rvAlbums, album.getString(R.string.more_by, album.getArtistAlbumAdapterModel().getAlbumType().getAlbumInfo().artist)));
        // A link names no artist: the artist's bio still comes, once the album names the artist.
        AppRun.waitFor(() -> album.getArtistAlbumAdapterModel().getBio() != null);
        AppRun.screenshot(album, "album_03_deeplink");
    }

    /** The splash flavour asks for the artist's videos, not top songs (BatchRequestArtistTop). */
    @Test
    public void artistPageShowsBioAndAlbums() throws Exception {
        // Signed in without a subscription, which is enough to view an artist.
        ArtistActivity artist = openArtist(home(true, false), "Nordlys");
        assertNotNull(tile(artist.rvArtistInfo, null, "Band from Tromso playing slow, bright pop."));
        assertNotNull(tile(artist.rvArtistInfo, null, "Midnattsol"));
        assertNotNull(tile(artist.rvArtistInfo, null, "Stille natt"));
        AppRun.screenshot(artist, "artist_01_page");
    }

    @Test
    public void favouriteAndUnfavouriteAlbum() throws Exception {
        ArtistAlbumsActivity album = openAlbum(home(true, true), "Midnattsol");
        album.rvAlbums.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llFavorite).performClick();
        AppRun.waitFor(() -> AppRun.backend.favourites("1001").get("releases").contains("r1"));
        AppRun.screenshot(album, "album_04_favourited");
        // Removal goes through the album sheet's remove row.
        click(albumSheet(album), R.id.rlRemove);
        AppRun.waitFor(() -> !AppRun.backend.favourites("1001").get("releases").contains("r1"));
    }

    @Test
    public void favouriteAndUnfavouriteArtist() throws Exception {
        HomeActivity home = home(true, true);
        ArtistActivity artist = openArtist(home, "Nordlys");
        // a1 starts as a favourite, so the first click removes it and the second adds it back.
        assertTrue(AppRun.backend.favourites("1001").get("artists").contains("a1"));
        View fav = artist.rvArtistInfo.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llFavorite);
        fav.performClick();
        AppRun.waitFor(() -> !AppRun.backend.favourites("1001").get("artists").contains("a1"));
        fav.performClick();
        AppRun.waitFor(() -> AppRun.backend.favourites("1001").get("artists").contains("a1"));
    }

    /** Track 7001 is one of Kari's favourites, so its sheet also offers the download. */
    @Test
    public void trackSheetActions() throws Exception {
        ArtistAlbumsActivity album = openAlbum(home(true, true), "Midnattsol");
        AppRun.screenshot(album, "sheet_01_track");
        // Each action reopens the sheet, because click waits for it to close.
        click(trackSheet(album, 0), R.id.rlPlayNext);
        AppRun.waitFor(() -> queue().contains("7001"));
        click(trackSheet(album, 1), R.id.rlPlayLater);
        AppRun.waitFor(() -> queue().contains("7002"));
        click(trackSheet(album, 0), R.id.rlGoToAlbum);
        // Opening the album from its own track sheet still starts a new album screen.
        assertEquals(ArtistAlbumsActivity.class.getName(), nextScreen());
        click(trackSheet(album, 0), R.id.rlGoToArtist);
        assertEquals(ArtistActivity.class.getName(), nextScreen());
        click(trackSheet(album, 0), R.id.rlAddToPlaylist);
        assertEquals("7001", AppRun.nextActivity().getStringExtra("TrackId"));
        click(trackSheet(album, 0), R.id.ivShare);
        // A track's share link is its album's address.
        assertEquals("https://streaming.example/album/r1", sharedText());
        click(trackSheet(album, 0), R.id.rlDownload);
        // Downloading marks the track for autoload in BeatDB.
        AppRun.waitFor(() -> BeatDB.get().hasTrackAutoload("7001"));
    }

    /** The track sheet comes back with its track when the album screen is recreated (e.g. on rotation). */
    @Test
    public void trackSheetSurvivesRecreation() {
        AppRun.launchToHome();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://streaming.example/album/r1"));
        // The controller is kept so the activity can be recreated.
        org.robolectric.android.controller.ActivityController<ArtistAlbumsActivity> album = Robolectric.buildActivity(ArtistAlbumsActivity.class, link).setup();
        AppRun.waitFor(() -> album.get().getArtistAlbumAdapterModel().getTrackCount() == 4);
        trackSheet(album.get(), 1);
        // recreate destroys and rebuilds the activity; get then returns the new instance, whose
        // fragment manager has restored the sheet.
        album.recreate();
        assertEquals("Lyse netter", ((TextView) sheet(album.get(), "BottomSheet Fragment").findViewById(R.id.txtTitle)).getText().toString());
    }

    /** Fjellvind (r2) is one of Kari's favourites, so its sheet offers the download. */
    @Test
    public void albumSheetActions() throws Exception {
        ArtistAlbumsActivity album = openAlbum(home(true, true), "Fjellvind");
        click(albumSheet(album), R.id.rlPlayNext);
        AppRun.waitFor(() -> queue().contains("7005"));
        // The queue size before play later, which must grow by 3 entries.
        int queued = queue().size();
        click(albumSheet(album), R.id.rlPlayLater);
        AppRun.waitFor(() -> queue().size() == queued + 3);
        click(albumSheet(album), R.id.rlGoToArtist);
        assertEquals(ArtistActivity.class.getName(), nextScreen());
        click(albumSheet(album), R.id.ivShare);
        assertEquals("https://streaming.example/album/r2", sharedText());
        click(albumSheet(album), R.id.rlDownload);
        AppRun.waitFor(() -> BeatDB.get().hasAlbumAutoload("r2"));
    }

    @Test
    public void playlistSheetActions() throws Exception {
        HomeActivity home = home(true, true);
        tile(home.getWindow().getDecorView(), PlaylistHolder.class, "Morgenkaffe").performClick();
        PlaylistActivity playlist = AppRun.follow(PlaylistActivity.class);
        RecyclerView list = playlist.findViewById(R.id.list);
        // Seven items and a laid-out row 1 mean the playlist's header and tracks are shown.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 7 && list.findViewHolderForAdapterPosition(1) != null);
        // The sheet's tag includes the playlist id.
        String tag = "BottomSheet PlaylistBottomSheet id: p1";
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llMore).performClick();
        AppRun.screenshot(playlist, "sheet_02_playlist");
        click(sheet(playlist, tag), R.id.rlPlayNext);
        AppRun.waitFor(() -> queue().contains("7002"));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llMore).performClick();
        click(sheet(playlist, tag), R.id.rlPlayLater);
        // Play later brings the queue to 8 entries.
        AppRun.waitFor(() -> queue().size() == 8);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llMore).performClick();
        click(sheet(playlist, tag), R.id.rlAddToPlaylist);
        assertEquals("p1", AppRun.nextActivity().getStringExtra("FromPlaylistId"));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llMore).performClick();
        click(sheet(playlist, tag), R.id.ivShare);
        assertEquals("https://streaming.example/playlist/p1", sharedText());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llMore).performClick();
        click(sheet(playlist, tag), R.id.rlDownload);
        AppRun.waitFor(() -> BeatDB.get().hasPlaylistAutoload("p1"));
    }


    /** Favouriting asks a visitor to sign in and a user without a subscription to subscribe; nothing is queued. */
    @Test
    public void favouriteNeedsSignInAndSubscription() throws Exception {
        ArtistAlbumsActivity album = openAlbum(home(false, false), "Stille natt");
        album.rvAlbums.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llFavorite).performClick();
        // A sign-in prompt dialog appears instead of a favourite request.
        assertNotNull(ShadowDialog.getLatestDialog());
        // No pending action is stored for later sending.
        assertTrue(BeatDB.get().getPendingActions().isEmpty());
        album.finish();
        // Mid-test reset drops singletons and AppRun's current activity, so the second user starts
        // from a fresh app.
        AppRun.reset();
        AppRun.signIn("4791000002", "ola123");
        ArtistAlbumsActivity signedIn = openAlbum(AppRun.launchToHome(), "Stille natt");
        signedIn.rvAlbums.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llFavorite).performClick();
        // User 1002 has no subscription and is sent to the subscription screen.
        assertEquals(SubscriptionActivity.class.getName(), nextScreen());
        assertFalse(AppRun.backend.favourites("1002").get("releases").contains("r4"));
    }
}
