// Stand-in for the app's backend, which can't be had here: its catalogue and the state the app changes.
package stubs.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the catalogue read from catalogue.json and all the app changes
 * (users, tokens, favourites, playlists, groups, change log, reports, subscriptions), in memory.
 */
final class State {

    final Map<String, JSONObject> artists = new LinkedHashMap<>();
    final Map<String, JSONObject> releases = new LinkedHashMap<>();
    /** Tracks of all releases; each carries "release" (its release id). */
    final Map<String, JSONObject> tracks = new LinkedHashMap<>();
    final Map<String, JSONObject> playlistGroups = new LinkedHashMap<>();
    final Map<String, JSONObject> releaseGroups = new LinkedHashMap<>();
    final Map<String, JSONObject> bannerGroups = new LinkedHashMap<>();
    final Map<String, JSONObject> banners = new LinkedHashMap<>();
    final Map<String, JSONObject> products = new LinkedHashMap<>();
    final Map<String, JSONObject> series = new LinkedHashMap<>();
    /** Radio programs; each names in "stream" the track whose audio it streams. */
    final Map<String, JSONObject> radioPrograms = new LinkedHashMap<>();
    final Map<String, String> clients = new LinkedHashMap<>();
    private final Map<String, Map<String, JSONObject>> byType = new LinkedHashMap<>();
    final List<JSONObject> events = new ArrayList<>();
    final JSONObject recommended;

    /** Users with "password"; playlists with "owner" (none for editorial ones) and track ids. */
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, JSONObject> playlists = new LinkedHashMap<>();
    /** userId -> kind (releases, tracks, playlists, artists, users) -> ids in the order added. */
    final Map<String, Map<String, LinkedHashSet<String>>> favourites = new LinkedHashMap<>();
    /** Access token -> {"user": id}, or {} for an app token; refresh token -> user id. */
    final Map<String, JSONObject> tokens = new LinkedHashMap<>();
    final Map<String, String> refreshTokens = new LinkedHashMap<>();
    /** Number or username -> verification code not yet used. */
    final Map<String, String> codes = new LinkedHashMap<>();
    /** {id, method, body, user} in order. */
    final List<JSONObject> changes = new ArrayList<>();
    /** Play reports as received: {user, url, body}. */
    final List<JSONObject> reports = new ArrayList<>();
    /** userId -> track id -> {entity_type, entity_id, stop_position, changed}, oldest first. */
    final Map<String, Map<String, JSONObject>> progress = new LinkedHashMap<>();
    final Map<String, List<JSONObject>> subscriptions = new LinkedHashMap<>();
    /** Every image size string a request has named, so later replies carry them too. */
    final Set<String> seenSizes = new LinkedHashSet<>();
    private int nextId = 5001;

    State(String cataloguePath) throws IOException, JSONException {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8));
        index(root, "artists", artists);
        index(root, "releases", releases);
        index(root, "playlist_groups", playlistGroups);
        index(root, "release_groups", releaseGroups);
        index(root, "banner_groups", bannerGroups);
        index(root, "products", products);
        index(root, "series", series);
        index(root, "radio_programs", radioPrograms);
        index(root, "playlists", playlists);
        index(root, "users", users);
        recommended = root.getJSONObject("recommended");
        for (JSONObject g : bannerGroups.values()) {
            index(g, "banners", banners);
        }
        String[] types = {"release", "track", "artist", "playlist", "user", "playlist-group", "release-group", "banner-group", "banner", "series", "radio-program"};
        List<Map<String, JSONObject>> maps = Arrays.asList(releases, tracks, artists, playlists, users, playlistGroups, releaseGroups, bannerGroups, banners, series, radioPrograms);
        for (int i = 0; i < types.length; i++) {
            byType.put(types[i], maps.get(i));
        }
        for (JSONObject r : releases.values()) {
            JSONArray ts = r.getJSONArray("tracks");
            for (int i = 0; i < ts.length(); i++) {
                tracks.put(ts.getJSONObject(i).getString("id"), ts.getJSONObject(i).put("release", r.getString("id")));
            }
        }
        for (JSONObject u : users.values()) {
            JSONObject fav = (JSONObject) u.remove("favourites");
            for (String kind : new String[]{"releases", "tracks", "playlists", "artists", "users"}) {
                favourites(u.getString("id"), kind).addAll(ids(fav.optJSONArray(kind)));
            }
        }
        JSONArray cs = root.getJSONArray("clients");
        for (int i = 0; i < cs.length(); i++) {
            clients.put(cs.getJSONObject(i).getString("id"), cs.getJSONObject(i).getString("secret"));
        }
        JSONArray es = root.getJSONArray("events");
        for (int i = 0; i < es.length(); i++) {
            events.add(es.getJSONObject(i));
        }
    }

    private static void index(JSONObject root, String key, Map<String, JSONObject> into) throws JSONException {
        JSONArray a = root.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            into.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
        }
    }

    /** The entities of an API type (release, track, artist, playlist, user, the groups, banner, series, radio-program). */
    Map<String, JSONObject> map(String type) {
        return byType.getOrDefault(type, new LinkedHashMap<>());
    }

    /** The ids in a, whose items are ids or objects with an "id". */
    static List<String> ids(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            Object o = a.opt(i);
            out.add(o instanceof JSONObject ? ((JSONObject) o).optString("id") : String.valueOf(o));
        }
        return out;
    }

    /** Ids of the entities of m that match p, in order. */
    static List<String> pick(Map<String, JSONObject> m, Predicate<JSONObject> p) {
        List<String> out = new ArrayList<>();
        for (JSONObject e : m.values()) {
            if (p.test(e)) {
                out.add(e.optString("id"));
            }
        }
        return out;
    }

    /** UTC time to the second, as the app parses it ("2019-05-01T12:30:00Z"). */
    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    LinkedHashSet<String> favourites(String userId, String kind) {
        return favourites.computeIfAbsent(userId, k -> new LinkedHashMap<>()).computeIfAbsent(kind, k -> new LinkedHashSet<>());
    }

    boolean isFavourite(String userId, String kind, String id) {
        return userId != null && favourites(userId, kind).contains(id);
    }

    JSONObject userByLogin(String login) {
        for (JSONObject u : users.values()) {
            if (login.equals(u.optString("username")) || login.equals(u.optString("msisdn"))) {
                return u;
            }
        }
        return null;
    }

    /** Appends {id, method, body: {key: a copy of entity}} to the user's change log. */
    void addChange(String userId, String method, String key, JSONObject entity) throws JSONException {
        changes.add(Views.o("id", changes.size() + 1, "method", method, "body", Views.o(key, new JSONObject(entity.toString())), "user", userId));
    }

    boolean hasSubscription(String userId) {
        for (JSONObject s : subscriptions.getOrDefault(userId, new ArrayList<>())) {
            if ("active".equals(s.optString("status")) && s.optLong("expires_at") > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }
}
