// Stand-in for the app's backend, which can't be had here: answers each v2 API request.
package stubs.backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static stubs.backend.Views.o;

/**
 * Stand-in for the app's backend: answers one v2 API request (or a batch of them) from the
 * catalogue and the in-memory state, and applies the changes a request asks for.
 */
final class Router {

    /** One request, from HTTP or from a batch entry. Header names are lower case. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        String body = "";
        String userId;

        Req(String method, String url) {
            this.method = method;
            int qm = url.indexOf('?');
            path = qm < 0 ? url : url.substring(0, qm);
            if (qm >= 0) {
                query.putAll(form(url.substring(qm + 1)));
            }
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        boolean includes(String part) {
            return header("X-Include") != null && (", " + header("X-Include") + ",").replace(" ", "").contains("," + part + ",");
        }

        /** Size strings of every X-...-Sizes header. */
        List<String> sizes() {
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getKey().startsWith("x-") && h.getKey().endsWith("-sizes")) {
                    for (String v : h.getValue().split(",")) {
                        if (!v.trim().isEmpty()) {
                            out.add(v.trim());
                        }
                    }
                }
            }
            return out;
        }

        /** The JSON body, or the form fields of a form body. */
        JSONObject json() {
            String b = body.trim();
            try {
                return b.startsWith("{") ? new JSONObject(b) : new JSONObject(form(b));
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    /** One answer; body is a JSONObject, a String (text/plain), bytes or null. */
    static final class Reply {
        final int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        final Object body;
        String type = "application/json; charset=utf-8";

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private final State s;
    private final String base;
    private final Random random = new Random();

    Router(State s, String base) {
        this.s = s;
        this.base = base;
    }

    static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : text.split("&")) {
            int eq = kv.indexOf('=');
            if (!kv.isEmpty()) {
                m.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
            }
        }
        return m;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private static Reply ok(Object... kv) {
        return new Reply(200, o(kv));
    }

    private static Reply error(int status, String error, String description) {
        return new Reply(status, o("error", error, "error_description", description));
    }

    private static Reply notFound() {
        return error(404, "not_found", "No such resource");
    }

    private static Reply forbidden() {
        return error(403, "forbidden", "Not allowed for this user");
    }

    Reply handle(Req q) {
        synchronized (s) {
            List<String> seg = new ArrayList<>();
            for (String p : q.path.split("/")) {
                if (!p.isEmpty()) {
                    seg.add(decode(p));
                }
            }
            s.seenSizes.addAll(q.sizes());
            if (seg.size() < 2 || !seg.remove(0).equals("v2")) {
                return notFound();
            }
            try {
                if (is(seg, "oauth/token") || is(seg, "msisdn")) {
                    return open(q, seg);
                }
                String auth = q.header("Authorization");
                JSONObject token = auth == null ? null : s.tokens.get(auth.replaceFirst("^Bearer ", ""));
                if (token == null) {
                    return error(401, "invalid_token", "Missing or unknown access token");
                }
                q.userId = token.optString("user", null);
                Views v = new Views(s, q, base);
                if (q.method.equals("GET") || q.method.equals("HEAD")) {
                    return read(q, seg, v);
                }
                return is(seg, "batch") ? batch(q) : write(q, seg, v);
            } catch (JSONException | RuntimeException e) {
                return error(400, "invalid_request", String.valueOf(e));
            }
        }
    }

    /** Whether the path segments match pattern, where "*" matches any one segment. */
    private static boolean is(List<String> seg, String pattern) {
        String[] p = pattern.split("/");
        for (int i = 0; i < p.length && p.length == seg.size(); i++) {
            if (!p[i].equals("*") && !p[i].equals(seg.get(i))) {
                return false;
            }
        }
        return p.length == seg.size();
    }

    /** Runs each entry through handle, with the batch's own headers under the entry's. */
    private Reply batch(Req q) throws JSONException {
        JSONArray requests = q.json().optJSONArray("requests");
        JSONArray responses = new JSONArray();
        for (int i = 0; requests != null && i < requests.length(); i++) {
            JSONObject e = requests.getJSONObject(i);
            Req sub = new Req(e.optString("method", "GET"), e.optString("url"));
            for (Map.Entry<String, String> h : q.headers.entrySet()) {
                if (!h.getKey().startsWith("content-")) {
                    sub.headers.put(h.getKey(), h.getValue());
                }
            }
            JSONObject hs = e.optJSONObject("headers");
            JSONArray names = hs == null ? null : hs.names();
            for (int k = 0; names != null && k < names.length(); k++) {
                sub.headers.put(names.getString(k).toLowerCase(), hs.getString(names.getString(k)));
            }
            sub.body = e.has("body") ? e.get("body").toString() : "";
            Reply r = handle(sub);
            Object body = r.body instanceof JSONObject ? r.body : r.body instanceof String ? o("error_description", r.body) : new JSONObject();
            responses.put(o("status", r.status, "headers", new JSONObject(r.headers), "body", body));
        }
        return ok("responses", responses);
    }

    // ------------------------------------------------------------------ sign-in (no token needed)

    private Reply open(Req q, List<String> seg) throws JSONException {
        if (is(seg, "msisdn")) {
            // No operator header enrichment reaches this machine, so the number is unknown.
            return q.method.equals("GET") ? ok("msisdn", "", "msisdn_signature", "") : notFound();
        }
        JSONObject f = q.json();
        String secret = s.clients.get(f.optString("client_id"));
        if (!q.method.equals("POST")) {
            return notFound();
        } else if (secret == null || !secret.equals(f.optString("client_secret"))) {
            return error(401, "invalid_client", "Unknown client or wrong secret");
        }
        String msisdn = f.optString("msisdn").replace("+", "");
        JSONObject user = null;
        switch (f.optString("grant_type")) {
            case "":
                if (msisdn.isEmpty()) {
                    return error(400, "invalid_request", "grant_type or msisdn required");
                }
                sendCode(msisdn);
                return ok("message", "Verification code sent");
            case "client_credentials":
                return new Reply(200, token(null));
            case "password":
                user = s.userByLogin(f.optString("username").replace("+", ""));
                user = user != null && !user.optString("password").isEmpty() && f.optString("password").equals(user.optString("password")) ? user : null;
                break;
            case "refresh_token":
                user = s.users.get(s.refreshTokens.getOrDefault(f.optString("refresh_token"), ""));
                break;
            case "verification_code":
                if (!f.optString("code").isEmpty() && f.optString("code").equals(s.codes.get(msisdn))) {
                    s.codes.remove(msisdn);
                    user = s.userByLogin(msisdn);
                }
                break;
            default:
                break;
        }
        return user == null ? error(401, "invalid_grant", "The credentials are not valid")
                : new Reply(200, token(user.getString("id")));
    }

    private JSONObject token(String userId) throws JSONException {
        String access = UUID.randomUUID().toString();
        s.tokens.put(access, userId == null ? new JSONObject() : o("user", userId));
        JSONObject t = o("access_token", access, "token_type", "bearer", "expires_in", 3600);
        if (userId != null) {
            String refresh = UUID.randomUUID().toString();
            s.refreshTokens.put(refresh, userId);
            t.put("refresh_token", refresh).put("user_id", userId);
        }
        return t;
    }

    /** Stands in for the SMS: the code is kept for the next sign-in and printed. */
    private void sendCode(String login) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        s.codes.put(login, code);
        System.out.println("[backend stand-in] SMS to " + login + ": code " + code);
    }

    // ------------------------------------------------------------------ reads

    /** The "a-b" Range slice of all under key, with Content-Range "a-b/count"; 206 when partial. */
    private static Reply page(Req q, String key, JSONArray all) throws JSONException {
        int start = 0;
        int end = all.length() - 1;
        String range = q.header("Range");
        if (range != null && range.matches("\\D*\\d+-\\d+")) {
            String[] p = range.replaceAll("[^0-9-]", "").split("-");
            start = Integer.parseInt(p[0]);
            end = Math.min(end, Integer.parseInt(p[1]));
        }
        JSONArray items = new JSONArray();
        for (int i = start; i <= end; i++) {
            items.put(all.get(i));
        }
        Reply r = new Reply(start > 0 || end < all.length() - 1 ? 206 : 200, o(key, items));
        r.headers.put("Content-Range", (items.length() == 0 ? "*" : start + "-" + (start + items.length() - 1)) + "/" + all.length());
        return r;
    }

    private Reply stream(Req q, String id, boolean preview, boolean episode) {
        JSONObject t = s.tracks.get(id);
        if (t == null || episode && !s.releases.get(t.optString("release")).optString("type").equals("podcast")) {
            return notFound();
        } else if (!preview && (q.userId == null || !s.hasSubscription(q.userId))) {
            Reply r = new Reply(403, "User has no valid subscription");
            r.type = "text/plain; charset=utf-8";
            return r;
        }
        String format = q.header("X-Audio-Format");
        return ok("stream", o("id", id, "url", base + "audio/" + id + (preview ? "-preview" : "") + ".wav" + (format == null ? "" : "?format=" + format)));
    }

    private Reply read(Req q, List<String> seg, Views v) throws JSONException {
        String a = seg.size() > 1 ? seg.get(1) : "";
        String type = seg.get(0).equals("series") ? "series" : seg.get(0).replaceAll("s$", "");
        Map<String, String> qs = q.query;
        if (q.method.equals("HEAD") && !is(seg, "users/*/changes")) {
            return notFound();
        } else if (is(seg, "releases")) {
            // Ratings are not kept here, so there is no rated_by filter.
            JSONObject se = s.series.get(qs.getOrDefault("series_id", ""));
            if (qs.containsKey("rated_by")) {
                return notFound();
            }
            List<String> ids = se != null ? State.ids(se.optJSONArray("releases")) : State.pick(s.releases, r -> r.optString("artist").equals(qs.getOrDefault("artist_id", r.optString("artist"))));
            return page(q, "releases", v.all("release", ids, false));
        } else if (is(seg, "*/featured") || is(seg, "*/recommended")) {
            List<String> ids = a.equals("featured") ? State.pick(s.map(type), e -> e.optBoolean("featured"))
                    : State.ids(s.recommended.optJSONArray(seg.get(0)));
            return page(q, seg.get(0), v.all(type, ids, q.includes("playlist-tracks")));
        } else if (is(seg, "*/groups/featured") || is(seg, "banners/groups")) {
            List<String> ids = State.pick(s.map(type + "-group"), g -> g.optBoolean("featured") || type.equals("banner"));
            return page(q, "groups", v.all(type + "-group", ids, q.includes("group-" + seg.get(0))));
        } else if (is(seg, "releases/groups/purchased")) {
            return error(403, "no_purchases", "This user has bought no releases");
        } else if (is(seg, "*/groups/*")) {
            JSONObject g = v.of(type + "-group", seg.get(2), true);
            return g == null ? notFound() : ok("group", g);
        } else if (is(seg, "products")) {
            return page(q, "products", new JSONArray(s.products.values()));
        } else if (is(seg, "feed")) {
            return feed(q, v);
        } else if (is(seg, "search/*")) {
            return search(q, a, v);
        } else if (seg.size() == 2) {
            JSONObject e = v.of(type, a, true);
            return e == null ? notFound() : ok(type, e);
        } else if (!s.map(type.replace("episode", "track")).containsKey(a)) {
            return notFound();
        } else if (is(seg, "releases/*/similar")) {
            JSONObject r = s.releases.get(a);
            return page(q, "releases", v.all("release", State.pick(s.releases, x -> x.optString("type").equals(r.optString("type"))
                    && !x.optString("artist").equals(r.optString("artist"))), false));
        } else if (is(seg, "tracks/*/stream") || is(seg, "tracks/*/stream/preview")) {
            return stream(q, a, seg.size() == 4, false);
        } else if (is(seg, "episodes/*/stream")) {
            return stream(q, a, false, true);
        } else if (is(seg, "artists/*/bio")) {
            return ok("bio", o("summary", s.artists.get(a).optString("bio")));
        } else if (is(seg, "artists/*/releases") || is(seg, "artists/*/tracks")) {
            List<String> ids = State.pick(s.releases, r -> r.optString("artist").equals(a)
                    && r.optString("type").equals(qs.getOrDefault("type", seg.get(2).equals("tracks") ? "audio" : r.optString("type"))));
            if (seg.get(2).equals("tracks")) {
                List<String> tracks = new ArrayList<>();
                ids.forEach(r -> tracks.addAll(State.ids(s.releases.get(r).optJSONArray("tracks"))));
                return page(q, "tracks", v.all("track", tracks, false));
            }
            return page(q, "releases", v.all("release", ids, false));
        } else if (seg.get(0).equals("users")) {
            return user(q, seg, a, v);
        }
        return notFound();
    }

    /** The caller's own events and those of the users they follow; everyone's for a visitor. */
    private Reply feed(Req q, Views v) throws JSONException {
        LinkedHashSet<String> who = new LinkedHashSet<>(q.userId == null ? s.users.keySet() : s.favourites(q.userId, "users"));
        who.add(q.userId);
        JSONArray events = new JSONArray();
        for (JSONObject e : s.events) {
            JSONObject ev = v.event(e);
            if (who.contains(e.optString("source")) && !ev.isNull("target") && !ev.isNull("source")) {
                events.put(ev);
            }
        }
        return page(q, "events", events);
    }

    /** Entities of a kind whose title or name holds the query (case-insensitive). */
    private Reply search(Req q, String kind, Views v) throws JSONException {
        String term = q.query.getOrDefault("q", "").toLowerCase();
        // Without a Range the first page is items 0-19, as the app's searchers page by 20.
        q.headers.putIfAbsent("range", "0-19");
        String type = kind.replaceAll("s$", "");
        List<String> ids = State.pick(s.map(type), e -> (e.optString("title") + " " + e.optString("name") + " "
                + e.optString("firstname") + " " + e.optString("lastname") + " " + e.optString("username")).toLowerCase().contains(term)
                && !s.users.getOrDefault(e.optString("owner"), new JSONObject()).optBoolean("privacy_profile_private"));
        return s.map(type).isEmpty() || type.equals("banner") ? notFound() : page(q, kind, v.all(type, ids, false));
    }

    /** GET users/{id}[/...]: the profile, the user's lists and their change log. */
    private Reply user(Req q, List<String> seg, String uid, Views v) throws JSONException {
        if (!uid.equals(q.userId) && (s.users.get(uid).optBoolean("privacy_profile_private")
                || !is(seg, "users/*/favourites/*") && !is(seg, "users/*/playlists"))) {
            return forbidden();
        } else if (is(seg, "users/*/changes")) {
            int since = Integer.parseInt(q.query.getOrDefault("since", "0"));
            JSONArray out = new JSONArray();
            int last = 0;
            boolean more = false;
            for (JSONObject c : s.changes) {
                if (uid.equals(c.optString("user"))) {
                    last = c.getInt("id");
                    more = more || out.length() == 100 && last > since;
                    if (last > since && out.length() < 100) {
                        out.put(o("id", last, "method", c.getString("method"), "body", c.getJSONObject("body")));
                    }
                }
            }
            Reply r = new Reply(more ? 206 : 200, q.method.equals("HEAD") ? null : o("changes", out));
            r.headers.put("X-Change", String.valueOf(last));
            return r;
        } else if (is(seg, "users/*/favourites/*") && seg.get(3).matches("releases|tracks|playlists|artists|users")) {
            List<String> ids = new ArrayList<>(s.favourites(uid, seg.get(3)));
            Collections.reverse(ids);
            JSONArray all = v.all(seg.get(3).replaceAll("s$", ""), ids, false);
            JSONArray out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("type").equals(q.query.getOrDefault("type", all.getJSONObject(i).optString("type")))) {
                    out.put(all.getJSONObject(i));
                }
            }
            return page(q, seg.get(3), out);
        } else if (is(seg, "users/*/playlists")) {
            return page(q, "playlists", v.all("playlist", State.pick(s.playlists, p -> uid.equals(p.optString("owner"))), q.includes("playlist-tracks")));
        } else if (is(seg, "users/*/rewards")) {
            // One point for each play the user finished.
            int n = 0;
            for (JSONObject r : s.reports) {
                n += uid.equals(r.optString("user")) && r.getJSONObject("body").optString("event").equals("play.ended") ? 1 : 0;
            }
            return ok("rewards", new JSONArray().put(o("metric", o("id", "1"), "value", n)).put(o("metric", o("id", "2"), "value", n)));
        } else if (is(seg, "users/*/progress")) {
            List<JSONObject> ps = new ArrayList<>(s.progress.getOrDefault(uid, new LinkedHashMap<>()).values());
            Collections.reverse(ps);
            return page(q, "progresses", new JSONArray(ps));
        } else if (is(seg, "users/*/subscriptions")) {
            return page(q, "subscriptions", new JSONArray(s.subscriptions.getOrDefault(uid, new ArrayList<>())));
        }
        return notFound();
    }

    // ------------------------------------------------------------------ changes

    private Reply write(Req q, List<String> seg, Views v) throws JSONException {
        JSONObject b = q.json();
        String me = q.userId;
        String m = q.method;
        String a = seg.size() > 1 ? seg.get(1) : "";
        if (is(seg, "users") && m.equals("POST")) {
            String msisdn = b.optString("msisdn").replace("+", "");
            if (msisdn.isEmpty() || s.userByLogin(msisdn) != null) {
                return msisdn.isEmpty() ? error(400, "invalid_request", "msisdn required") : error(409, "conflict", "This number has an account");
            }
            String id = s.newId();
            s.users.put(id, o("id", id, "username", msisdn, "msisdn", msisdn, "firstname", "", "lastname", "", "password", b.optString("password")));
            return new Reply(200, token(id));
        } else if (is(seg, "password/code") || is(seg, "users/*/password/code")) {
            JSONObject u = seg.size() == 2 ? s.userByLogin(b.optString("username").replace("+", "")) : s.users.get(a);
            if (u == null) {
                return notFound();
            }
            sendCode(u.getString("username"));
            return ok("message", "Code sent");
        } else if (is(seg, "password")) {
            String login = b.optString("username").replace("+", "");
            JSONObject u = s.userByLogin(login);
            if (u == null || b.optString("password").isEmpty() || !b.optString("code").equals(s.codes.get(login))) {
                return error(400, "invalid_code", "Wrong or used code");
            }
            s.codes.remove(login);
            u.put("password", b.getString("password"));
            return ok("message", "Password changed");
        } else if (is(seg, "reports") && m.equals("POST")) {
            return report(me, q.path, b);
        } else if (me == null || seg.get(0).equals("users") && !a.equals(me)) {
            return forbidden();
        } else if (is(seg, "users/*") && m.equals("PATCH")) {
            JSONObject u = s.users.get(me);
            JSONObject p = b.optJSONObject("user") != null ? b.getJSONObject("user") : b;
            for (String k : new String[]{"firstname", "lastname", "username", "about", "image", "privacy_profile_private"}) {
                if (p.has(k)) {
                    u.put(k, p.get(k));
                }
            }
            s.addChange(me, "PATCH", "user", v.of("user", me, true));
            return ok("user", v.of("user", me, true));
        } else if (is(seg, "users/*/favourites/*/*") && m.matches("PUT|POST|DELETE")) {
            String key = seg.get(3).replaceAll("s$", "");
            String id = seg.get(4);
            if (!seg.get(3).matches("releases|tracks|playlists|artists|users") || v.of(key, id, true) == null) {
                return notFound();
            }
            boolean add = !m.equals("DELETE");
            if (add ? s.favourites(me, seg.get(3)).add(id) : s.favourites(me, seg.get(3)).remove(id)) {
                s.addChange(me, "PATCH", key, v.of(key, id, true));
            }
            return ok(key, v.of(key, id, true));
        } else if (is(seg, "users/*/playlists") && m.equals("POST")) {
            String id = s.newId();
            s.playlists.put(id, o("id", id, "owner", me, "title", "", "tracks", new JSONArray()));
            return save(v, me, m, s.playlists.get(id), b);
        } else if (is(seg, "playlists/*")) {
            JSONObject p = s.playlists.get(a);
            if (p == null || !me.equals(p.optString("owner"))) {
                return p == null ? notFound() : forbidden();
            } else if (!m.equals("DELETE")) {
                return save(v, me, m, p, b);
            }
            s.playlists.remove(a);
            for (Map<String, LinkedHashSet<String>> f : s.favourites.values()) {
                f.getOrDefault("playlists", new LinkedHashSet<>()).remove(a);
            }
            s.addChange(me, m, "playlist", o("id", a));
            return ok();
        } else if (is(seg, "users/*/subscriptions") && m.equals("POST")) {
            // Billing stays in force: activation always waits for a payment made elsewhere.
            JSONObject p = s.products.get(b.optString("product_id", b.optString("product")));
            return p == null ? notFound() : new Reply(403, o("error", "payment_required",
                    "error_description", "Payment for " + p.optString("name") + " is not confirmed",
                    "confirmation_url", base + "confirm/" + me + "/" + p.optString("id")));
        } else if (is(seg, "users/*/subscriptions/*") && m.equals("DELETE")) {
            return s.subscriptions.getOrDefault(me, new ArrayList<>()).removeIf(x -> seg.get(3).equals(x.optString("id"))) ? ok() : notFound();
        }
        return notFound();
    }

    /** Sets the title and the track list from b (unknown tracks are left out), logs the change and answers it. */
    private Reply save(Views v, String me, String method, JSONObject p, JSONObject b) throws JSONException {
        p.put("title", b.optString("title", p.optString("title")));
        if (b.has("tracks")) {
            JSONArray ids = new JSONArray();
            for (String id : State.ids(b.optJSONArray("tracks"))) {
                if (s.tracks.containsKey(id)) {
                    ids.put(id);
                }
            }
            p.put("tracks", ids);
        }
        JSONObject out = v.of("playlist", p.getString("id"), true);
        s.addChange(me, method.equals("PUT") ? "PATCH" : method, "playlist", out);
        return new Reply(method.equals("POST") ? 201 : 200, o("playlist", out));
    }

    /** Keeps a play report; a "play.progress" one also sets the user's progress in the track. */
    private Reply report(String me, String url, JSONObject b) throws JSONException {
        s.reports.add(o("user", me, "url", url, "body", b));
        String id = b.optString("track_id");
        if (me != null && b.optString("event").equals("play.progress") && s.tracks.containsKey(id)) {
            s.progress.computeIfAbsent(me, k -> new LinkedHashMap<>()).remove(id);
            s.progress.get(me).put(id, o("entity_type", "track", "entity_id", id,
                    "stop_position", b.optLong("stop_position"), "changed", State.now()));
        }
        return new Reply(201, new JSONObject());
    }
}
