/*
 * These tests build JSON shaped like the backend's responses in release() and playlist() and feed
 * it to each model's fromJsonV2 together with the cover size key S. roundTrip writes a Parcelable
 * into a Parcel, marshals it to bytes, reads it back from a fresh Parcel, and compares the class
 * and the Gson JSON of both objects. Any field Gson serialises that the Parcel loses therefore
 * fails the test. The last test checks which link kind Link picks for each key. It also calls
 * RequestV2FeedEvents's private parseData by reflection to see which feed events it keeps.
 */
package no.rensavo.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.api.v2.RequestV2FeedEvents;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.events.LoginEvent;

/** The models read the backend's JSON, and those sent in Intent extras come back whole from a Parcel. */
public class ModelJsonTest extends AppTestCase {

    /**
     * The size key that fromJsonV2 uses to pick one URL out of each cover or image map; it matches
     * the keys written in the JSON below.
     */
    private static final String S = "200x200";

    /** Drops the singletons the Application made, keeping AmplitudeEventHelper (made at class load, so its get() gives null after a reset). */

    /** Shaped as the stand-in renders a release with X-Release-Cover-Sizes 200x200. */
    private static JSONObject release() throws Exception {
        // Track durations are given in seconds; the test expects them in milliseconds, so 6 and 5
        // become 6000 and 5000, and the album's total is 11000.
        return new JSONObject("{\"id\":\"r1\",\"title\":\"Midnattsol\",\"type\":\"audio\",\"release_date\":\"2021-06-18\","
                + "\"favourite\":true,\"artist\":{\"id\":\"a1\",\"name\":\"Nordlys\"},\"cover\":{\"200x200\":\"http://h/img/r1.png\"},"
                + "\"tracks\":[{\"id\":\"7001\",\"title\":\"Midnattsol\",\"duration\":6},{\"id\":\"7002\",\"title\":\"Lyse netter\",\"duration\":5}]}");
    }

    private static JSONObject playlist(boolean withTracks) throws Exception {
        JSONObject p = new JSONObject("{\"id\":\"p1\",\"title\":\"Morgenkaffe\",\"write_permission\":false,"
                + "\"updated\":\"2024-01-10T12:00:00Z\",\"unique_album_covers\":[{\"200x200\":\"c1\"},{\"200x200\":\"c2\"}]}");
        // With tracks, the playlist borrows the release's two tracks, which the test reads back as
        // a track_count of 2.
        return withTracks ? p.put("tracks", release().getJSONArray("tracks")) : p;
    }

    private static <T extends Parcelable> T roundTrip(T in) {
        Parcel p = Parcel.obtain();
        // writeParcelable records the class name before the contents, which lets readParcelable
        // rebuild the same class.
        p.writeParcelable(in, 0);
        // Marshalling to bytes and unmarshalling into a second Parcel makes the read use only what
        // was written, not the objects in the first Parcel.
        byte[] bytes = p.marshall();
        p.recycle();
        Parcel q = Parcel.obtain();
        q.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end, so it must go back to 0 before reading.
        q.setDataPosition(0);
        // The test's class loader resolves the app's model classes named in the Parcel.
        T out = q.readParcelable(ModelJsonTest.class.getClassLoader());
        q.recycle();
        assertEquals(in.getClass(), out.getClass());
        // Gson's output is compared rather than equals(), so every serialised field, nested ones
        // included, must come back equal.
        assertEquals(new Gson().toJson(in), new Gson().toJson(out));
        return out;
    }

    @Test
    public void releaseArtistPlaylistAndBannerParseFromBackendJson() throws Exception {
        AlbumType wrapped = new AlbumType();
        // fromJsonV2 accepts the release either wrapped under "release" or bare, and both must
        // give identical models.
        wrapped.fromJsonV2(new JSONObject().put("release", release()), S);
        AlbumType inner = new AlbumType();
        inner.fromJsonV2(release(), S);
        assertEquals(new Gson().toJson(wrapped), new Gson().toJson(inner));
        assertEquals("Midnattsol", inner.getAlbumInfo().title);
        assertEquals("Nordlys", inner.getAlbumInfo().getArtist());
        assertEquals(2021, inner.getAlbumInfo().getReleaseYear());
        assertTrue(inner.getAlbumInfo().isFavourite);
        Track t2 = inner.getTracks().get(1);
        // Each track takes its album's id and its album's cover URL.
        assertEquals("r1", t2.albumId);
        assertEquals("http://h/img/r1.png", t2.coverUrl);
        assertEquals(5000, t2.duration);
        assertEquals(11000, inner.getTracksSumLength());

        Artist artist = new Artist();
        artist.fromJsonV2(new JSONObject("{\"id\":\"a1\",\"name\":\"Nordlys\",\"favourite\":true,\"favouritees_count\":2,"
                + "\"image\":{\"200x200\":\"i200\",\"50x50\":\"i50\"}}"), S, "50x50", true);
        assertEquals("Nordlys", artist.title);
        assertEquals("i200", artist.coverUrl);
        assertEquals("i50", artist.fallbackCoverUrl);
        assertEquals(2, artist.favouritees_count);

        PlaylistType pl = new PlaylistType();
        pl.fromJsonV2(playlist(true), S);
        assertEquals("Morgenkaffe", pl.getPlaylistInfo().title);
        // The playlist's covers are joined with commas, in the order of unique_album_covers.
        assertEquals("c1,c2", pl.getCovers());
        assertEquals(2, pl.getPlaylistInfo().track_count);

        Banner banner = new Banner();
        banner.fromJsonV2(new JSONObject("{\"id\":\"b1\",\"title\":\"New\",\"visible\":true,\"image\":{\"200x200\":\"bi\"}}")
                .put("link", new JSONObject().put("release", release())), S);
        assertEquals("bi", banner.coverUrl);
        assertEquals(Link.RELEASE, banner.link.getName());
        assertEquals("r1", ((AlbumInfo) banner.link.data).id);
    }

    @Test
    public void classesSentInExtrasSurviveAParcel() throws Exception {
        AlbumType album = new AlbumType();
        album.fromJsonV2(release(), S);
        roundTrip(album);
        roundTrip(album.getTracks().get(0));
        PlaylistType pl = new PlaylistType();
        pl.fromJsonV2(playlist(true), S);
        roundTrip(pl);

        V2Result<AlbumType> result = new V2Result<>();
        result.data = album;
        result.status = 200;
        // The result's generic data field must survive too, keeping its AlbumType class.
        assertEquals("Midnattsol", ((AlbumType) roundTrip(result).data).getAlbumInfo().title);

        // The second constructor argument comes back as getExtra() after the round trip.
        LoginEvent event = roundTrip(new LoginEvent(5, 2));
        assertEquals(2, event.getExtra());
    }

    @Test
    public void linkKindsAndTheFeedEventsKept() throws Exception {
        // Each pair holds a JSON key and the Link name it must give.
        String[][] kinds = {{"playlist", Link.PLAYLIST_INFO}, {"release-group", Link.GROUP_OF_ALBUMS},
                {"banner-group", Link.GROUP_OF_BANNERS}, {"radio-program", Link.RADIO}, {"artist", Link.ARTIST}};
        for (String[] kind : kinds) {
            Link link = new Link();
            link.fromJsonV2(new JSONObject().put(kind[0], new JSONObject("{\"id\":\"x\",\"name\":\"X\"}")), S);
            assertEquals(kind[1], link.getName());
        }
        Link withTracks = new Link();
        // A playlist that carries tracks becomes PLAYLIST_TYPE instead of the PLAYLIST_INFO that
        // the bare playlist above gives.
        withTracks.fromJsonV2(new JSONObject().put("playlist", playlist(true)), S);
        assertEquals(Link.PLAYLIST_TYPE, withTracks.getName());
        Link urlWins = new Link();
        // A url key wins over the release key, and the link's data becomes the URL string itself.
        urlWins.fromJsonV2(new JSONObject().put("release", release()).put("url", "https://example.org/splash"), S);
        assertEquals(Link.URL, urlWins.getName());
        assertEquals("https://example.org/splash", urlWins.data);
        Link unknown = new Link();
        // A key Link doesn't know leaves the name null.
        unknown.fromJsonV2(new JSONObject("{\"video\":{}}"), S);
        assertNull(unknown.getName());

        // The feed keeps action 3 on a release, playlist, artist or release group only.
        String user = "{\"id\":\"1002\",\"firstname\":\"Ola\"}";
        // Only e1 should stay: e2 has action 1, and e4 has action 3 but targets a user.
        JSONArray events = new JSONArray()
                .put(new JSONObject("{\"id\":\"e1\",\"action_id\":\"3\",\"source_type\":\"user\",\"source\":" + user + ",\"target_type\":\"release\"}")
                        .put("target", release()))
                .put(new JSONObject("{\"id\":\"e2\",\"action_id\":\"1\",\"source_type\":\"user\",\"source\":" + user + ",\"target_type\":\"release\"}")
                        .put("target", release()))
                .put(new JSONObject("{\"id\":\"e4\",\"action_id\":\"3\",\"source_type\":\"user\",\"source\":" + user
                        + ",\"target_type\":\"user\",\"target\":{\"id\":\"1001\"}}"));
        // parseData is private, so it is reached by reflection; its result is cast to the list
        // type the test expects.
        Method parse = RequestV2FeedEvents.class.getDeclaredMethod("parseData", JSONObject.class);
        parse.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<UserEvent> kept = (List<UserEvent>) parse.invoke(new RequestV2FeedEvents(0, 4), new JSONObject().put("events", events));
        assertEquals(1, kept.size());
        assertEquals("e1", kept.get(0).id);
        // The kept event's source is parsed as a User and its target as an AlbumType.
        assertEquals("Ola", ((User) kept.get(0).source).firstname);
        assertEquals("Midnattsol", ((AlbumType) kept.get(0).target).getAlbumInfo().title);
    }
}
