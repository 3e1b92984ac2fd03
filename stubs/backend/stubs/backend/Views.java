// Stand-in for the app's backend, which can't be had here: renders its entities as v2 API JSON.
package stubs.backend;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: renders catalogue and state entities as v2 API JSON for one
 * request (image objects keyed by the requested size strings, X-Include parts, the caller's
 * favourite flags).
 */
final class Views {

    /** Start of the public links the app opens (its manifest's VIEW filters); a track links to its album. */
    static final String SHARE = "https://streaming.example/";

    private final State s;
    private final Router.Req q;
    private final String base;

    Views(State s, Router.Req q, String base) {
        this.s = s;
        this.q = q;
        this.base = base;
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(j, (String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        }
        return j;
    }

    static void put(JSONObject j, String k, Object v) {
        try {
            j.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {"<size>": url} for each size named by this request's X-*-Sizes headers or an earlier one. */
    private JSONObject image(String name) {
        Set<String> sizes = new LinkedHashSet<>(q.sizes());
        sizes.addAll(s.seenSizes);
        JSONObject img = new JSONObject();
        for (String size : sizes) {
            put(img, size, base + "img/" + name + "/" + size + ".png");
        }
        return img;
    }

    /**
     * One entity by its API type name, or null if there is none; full adds its members (a
     * release's or playlist's tracks, a group's releases or playlists, a user's private fields).
     */
    JSONObject of(String type, String id, boolean full) {
        JSONObject e = type.equals("episode") ? s.tracks.get(id) : s.map(type).get(id);
        if (e == null) {
            return null;
        }
        switch (type) {
            case "release":
                return release(e, full);
            case "track":
                return track(e);
            case "artist":
                return o("id", id, "name", e.optString("name"), "image", image("artist-" + id),
                        "favourite", s.isFavourite(q.userId, "artists", id), "favouritees_count", followers("artists", id));
            case "playlist":
                return playlist(e, full);
            case "user":
                return user(e, full);
            case "episode":
                JSONObject r = s.releases.get(e.optString("release"));
                return !r.optString("type").equals("podcast") ? null : o("id", id, "title", e.optString("title"),
                        "description", e.optString("description"), "duration", e.optInt("duration"), "image", image("release-" + r.optString("id")));
            case "playlist-group":
                return members(o("id", id, "name", e.optString("name"), "image", image("playlist-group-" + id)),
                        "playlists", "playlist", e, full, q.includes("playlist-tracks"));
            case "release-group":
                return members(o("id", id, "name", e.optString("name"), "image", image("release-group-" + id)),
                        "releases", "release", e, full, false);
            case "banner-group":
                return members(o("id", id, "name", e.optString("name")), "banners", "banner", e, true, false);
            case "banner":
                JSONObject l = e.optJSONObject("link");
                String to = l.keys().next().replace("url", "");
                return o("id", id, "title", e.optString("title"), "visible", true, "image", image("banner-" + id), "link",
                        to.isEmpty() ? l : o(to, of(to, l.optString(to), to.equals("release-group") || to.equals("playlist") && q.includes("playlist-tracks"))));
            case "radio-program":
                return o("id", id, "name", e.optString("name"), "logo", image("radio-program-" + id),
                        "stream_url", base + "audio/" + e.optString("stream") + ".wav");
            case "series":
                return members(o("id", id, "title", e.optString("title"), "image", image("series-" + id)),
                        "releases", "release", e, q.includes("series-releases"), false);
            default:
                return null;
        }
    }

    JSONArray all(String type, List<String> ids, boolean full) {
        JSONArray a = new JSONArray();
        for (String id : ids) {
            JSONObject e = of(type, id, full);
            if (e != null) {
                a.put(e);
            }
        }
        return a;
    }

    private JSONObject members(JSONObject v, String key, String type, JSONObject e, boolean full, boolean fullMembers) {
        if (full) {
            put(v, key, all(type, State.ids(e.optJSONArray(key)), fullMembers));
        }
        return v;
    }

    private int followers(String kind, String id) {
        int n = 0;
        for (String u : s.users.keySet()) {
            n += s.isFavourite(u, kind, id) ? 1 : 0;
        }
        return n;
    }

    private JSONObject release(JSONObject r, boolean withTracks) {
        String id = r.optString("id");
        JSONObject artist = s.artists.get(r.optString("artist"));
        JSONObject v = o("id", id, "title", r.optString("title"), "type", r.optString("type"),
                "release_date", r.optString("release_date"), "description", r.optString("description"),
                "artist", o("id", artist.optString("id"), "name", artist.optString("name")), "cover", image("release-" + id),
                "favourite", s.isFavourite(q.userId, "releases", id), "share_url", SHARE + "album/" + id);
        members(v, "tracks", "track", r, withTracks, false);
        if (q.includes("release-reviews")) {
            put(v, "reviews", r.optJSONArray("reviews"));
        }
        if (q.includes("release-notes")) {
            put(v, "notes", r.optString("notes"));
        }
        return v;
    }

    private JSONObject track(JSONObject t) {
        String id = t.optString("id");
        JSONObject r = s.releases.get(t.optString("release"));
        JSONObject artist = s.artists.get(r.optString("artist"));
        JSONObject v = o("id", id, "title", t.optString("title"), "duration", t.optInt("duration"), "type", r.optString("type"),
                "artist", o("id", artist.optString("id"), "name", artist.optString("name")),
                "release", o("id", r.optString("id"), "title", r.optString("title"), "cover", image("release-" + r.optString("id"))),
                "favourite", s.isFavourite(q.userId, "tracks", id), "share_url", SHARE + "album/" + r.optString("id"));
        if (r.optString("type").equals("video")) {
            // The URL comes from the stream endpoint, which checks the subscription.
            put(v, "streams", new JSONArray().put(o("id", id, "type", "video")));
        }
        return v;
    }

    /** A user's own playlists count as their favourites, as the app marks them. */
    private JSONObject playlist(JSONObject p, boolean withTracks) {
        String id = p.optString("id");
        List<String> ids = State.ids(p.optJSONArray("tracks"));
        boolean own = p.optString("owner").equals(q.userId);
        JSONArray covers = new JSONArray();
        JSONArray artists = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        for (String t : ids) {
            JSONObject r = s.tracks.containsKey(t) ? s.releases.get(s.tracks.get(t).optString("release")) : null;
            if (r != null && seen.add(r.optString("id")) && covers.length() < 4) {
                covers.put(image("release-" + r.optString("id")));
            }
            if (r != null && seen.add(r.optString("artist"))) {
                artists.put(of("artist", r.optString("artist"), false));
            }
        }
        JSONObject v = o("id", id, "title", p.optString("title"), "write_permission", own,
                "favourite", own || s.isFavourite(q.userId, "playlists", id), "track_count", ids.size(),
                "unique_album_covers", covers, "artists", artists, "share_url", SHARE + "playlist/" + id);
        return members(v, "tracks", "track", p, withTracks, false);
    }

    /** Profile fields; email, msisdn and about only for the user themself. */
    private JSONObject user(JSONObject u, boolean full) {
        String id = u.optString("id");
        JSONObject v = o("id", id, "firstname", u.optString("firstname"), "lastname", u.optString("lastname"),
                "username", u.optString("username"), "favourite", s.isFavourite(q.userId, "users", id),
                "privacy_profile_private", u.optBoolean("privacy_profile_private"),
                "favouritees_count", followers("users", id), "favourite_users_count", s.favourites(id, "users").size());
        if (full && id.equals(q.userId)) {
            put(v, "email", u.opt("email"));
            put(v, "msisdn", u.opt("msisdn"));
            put(v, "about", u.optString("about"));
        }
        return v;
    }

    JSONObject event(JSONObject e) {
        return o("id", e.optString("id"), "title", e.optString("title"), "created", e.optString("created"),
                "action_id", e.optString("action_id"),
                "source_type", e.optString("source_type"), "source", of(e.optString("source_type"), e.optString("source"), true),
                "target_type", e.optString("target_type"), "target", of(e.optString("target_type"), e.optString("target"), true));
    }
}
