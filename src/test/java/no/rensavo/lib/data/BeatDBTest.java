/*
 * Writes records built from v2 JSON and reads them back: a release with tracks and favourite
 * flags, then a playlist that is renamed, given a track and deleted. It also lists, filters,
 * completes and purges the pending action queue. Each test builds its own data, with fromJsonV2
 * using the 200x200 image size.
 */
package no.rensavo.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.api.pending.FavouriteReleaseAction;
import no.rensavo.lib.api.pending.PatchPlaylistAction;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;

/** BeatDB through the calls the requests (updateDb/fromDb) and ChangesManager make on it. */
public class BeatDBTest extends AppTestCase {

    /**
     * Image size key passed to fromJsonV2; it matches the key of the cover object in the JSON
     * below.
     */
    private static final String S = "200x200";

    /**
     * Builds release r1 by artist a1 with tracks 7001 and 7002, in that order.
     */
    private static AlbumType release() throws Exception {
        AlbumType album = new AlbumType();
        album.fromJsonV2(new JSONObject("{\"release\":{\"id\":\"r1\",\"title\":\"Midnattsol\",\"type\":\"audio\","
                + "\"artist\":{\"id\":\"a1\",\"name\":\"Nordlys\"},\"cover\":{\"200x200\":\"c\"},"
                + "\"tracks\":[{\"id\":\"7001\",\"title\":\"Midnattsol\",\"duration\":6},{\"id\":\"7002\",\"title\":\"Lyse netter\",\"duration\":5}]}}"), S);
        return album;
    }

    @Test
    public void releaseWithTracksReadsBackAsWritten() throws Exception {
        BeatDB db = BeatDB.get();
        // The flags are set after the release is stored, so the read below shows they land on
        // existing rows.
        db.updateAlbumWithTracks(release());
        db.setTrackFavourite("7002", true);
        db.setAlbumFavourite("r1", true);

        AlbumType back = db.getAlbumWithTracks("r1");
        assertEquals("Midnattsol", back.getAlbumInfo().title);
        assertTrue(back.getAlbumInfo().isFavourite);
        // Tracks come back in the order given in the JSON and carry the release id.
        assertEquals(Arrays.asList("7001", "7002"), Arrays.asList(back.getTracks().get(0).id, back.getTracks().get(1).id));
        assertEquals("r1", back.getTracks().get(1).albumId);
        assertTrue(back.getTracks().get(1).isFavourite);
        assertEquals("Lyse netter", db.getTrack("7002").title);
        // An id that was never stored gives null.
        assertNull(db.getAlbumWithTracks("r9"));

        // The favourites list (type 1) as RequestV2FavouriteAlbums stores and reads it.
        db.updateAlbums(new ArrayList<>(Arrays.asList(back.getAlbumInfo())), 1);
        // With the flag true the single stored release is listed; with false the list is empty.
        List<AlbumInfo> favourites = db.getAlbumsInfo(1, true, 0);
        assertEquals(1, favourites.size());
        assertEquals("r1", favourites.get(0).id);
        assertTrue(db.getAlbumsInfo(1, false, 0).isEmpty());
    }

    @Test
    public void playlistRenamedGivenATrackAndDeleted() throws Exception {
        BeatDB db = BeatDB.get();
        PlaylistType playlist = new PlaylistType();
        playlist.fromJsonV2(new JSONObject("{\"id\":\"p3\",\"title\":\"Karis favoritter\",\"write_permission\":true,"
                + "\"tracks\":[{\"id\":\"7005\",\"title\":\"Fjellvind\",\"duration\":6}]}"), S);
        // Stores playlist p3 with its one track, 7005.
        db.updatePlaylistWithTracks(playlist, true);
        // The release supplies track 7002, which addTrackToPlaylist appends to p3 and whose title
        // is read back below.
        db.updateAlbumWithTracks(release());

        db.renamePlaylist("p3", "Turmusikk");
        db.addTrackToPlaylist("p3", "7002");
        PlaylistType back = db.getPlaylistWithTracks("p3");
        assertEquals("Turmusikk", back.getPlaylistInfo().title);
        // The track count follows the change: one stored track plus one added.
        assertEquals(2, back.getPlaylistInfo().track_count);
        assertEquals("Lyse netter", back.getTracks().get(1).title);
        // The list of own and favourite playlists shows the new title too.
        assertEquals("Turmusikk", db.getOwnAndFavouritePlaylists().get(0).title);

        // The queued patch is built from the stored playlist when it is sent.
        db.addPendingAction(18, "p3", "Turmusikk");
        // The patch is built from the playlist as stored now, with the argument sent as the
        // X-Change header: title Turmusikk and tracks 7005 then 7002.
        JSONObject patch = db.getPendingActions().get(0).getRequestJSON(7);
        assertEquals("PATCH", patch.getString("method"));
        assertEquals("/v2/playlists/p3", patch.getString("url"));
        assertEquals("Turmusikk", patch.getJSONObject("body").getString("title"));
        assertEquals("7002", patch.getJSONObject("body").getJSONArray("tracks").getString(1));
        assertEquals("7", patch.getJSONObject("headers").getString("X-Change"));

        db.deletePlaylist("p3");
        assertNull(db.getPlaylistWithTracks("p3"));
        assertTrue(db.getOwnAndFavouritePlaylists().isEmpty());
        // Once the playlist is gone, the same queued action builds no request.
        assertNull("a patch of a deleted playlist is not sent", db.getPendingActions().get(0).getRequestJSON(7));
    }

    @Test
    public void pendingActionsListedCompletedAndPurged() {
        BeatDB db = BeatDB.get();
        // The list keeps insertion order, so types 3, 18 and 4 come back at indexes 0, 1 and 2.
        db.addPendingAction(3, "r1");
        db.addPendingAction(18, "p3", "Turmusikk");
        db.addPendingAction(4, "r2", null);
        db.addPendingAction(7, "x", null);

        List<BasePendingAction> all = db.getPendingActions();
        // Four rows were added, but type 7 maps to no action class and is left out of the list.
        assertEquals("type 7 has no action", 3, all.size());
        assertTrue(all.get(0) instanceof FavouriteReleaseAction);
        assertTrue(all.get(1) instanceof PatchPlaylistAction);
        assertEquals(Arrays.asList(3, 4), Arrays.asList(db.getPendingActionsByTypes(3, 4).get(0).getType(),
                db.getPendingActionsByTypes(3, 4).get(1).getType()));
        // Filters by entity id and types together: r2 has a type 4 action but none of type 18.
        assertEquals(1, db.getPendingActionsByTypesAndEntityId("r2", 3, 4).size());
        assertTrue(db.getPendingActionsByTypesAndEntityId("r2", 18).isEmpty());

        // A completed action drops out of the listing at once, before any purge.
        db.setActionCompleted(all.get(0).getId());
        assertEquals(2, db.getPendingActions().size());
        assertTrue(db.getPendingActionsByTypesAndEntityId("r1", 3).isEmpty());
        // Removes the r2 action; the purge then clears the completed r1 row, leaving only p3.
        db.deletePendingAction(all.get(2).getId());
        db.purgeCompletedPendingActions();
        assertEquals(1, db.getPendingActions().size());
        assertEquals("p3", ((PatchPlaylistAction) db.getPendingActions().get(0)).getPlaylistId());
    }
}
