// Stand-in for the app's backend, which can't be had here: the HTTP server that answers the v2 REST API.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 (ephemeral port) that answers
 * the v2 REST API from stubs/backend/catalogue.json and in-memory state, and serves the images and
 * audio it makes. Tests start it, point the system property splash.api.url at baseUrl(), and read
 * its state back.
 */
public final class BackendStandIn {

    /** Where the confirmation page leads back to; the app's WebViewActivity closes on it. */
    public static final String RETURN_URL = "https://streaming.example/subscription/return?paid=false";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final State state;
    private final Router router;
    private final String baseUrl;
    private volatile boolean reachable = true;

    private BackendStandIn(String cataloguePath) throws IOException, JSONException {
        state = new State(cataloguePath);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        router = new Router(state, baseUrl);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on the catalogue named by -Dbackend.catalogue, else stubs/backend/catalogue.json. */
    public static BackendStandIn start() throws IOException, JSONException {
        return new BackendStandIn(System.getProperty("backend.catalogue", "stubs/backend/catalogue.json"));
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange x) throws IOException {
        try {
            if (!reachable) {
                // closed unanswered, as a lost connection looks to the client
                return;
            }
            String path = x.getRequestURI().getRawPath();
            String name = path.substring(path.lastIndexOf('/') + 1).replace(".wav", "");
            Router.Reply r;
            if (path.startsWith("/img/")) {
                r = new Router.Reply(200, Media.png(path, 32));
                r.type = "image/png";
            } else if (path.startsWith("/audio/")) {
                JSONObject track = state.tracks.get(name.replace("-preview", ""));
                r = new Router.Reply(track == null ? 404 : 200, track == null ? "No such audio"
                        : Media.wav(name, name.endsWith("-preview") ? 1 : track.optInt("duration", 1), x.getRequestURI().getQuery()));
                r.type = track == null ? "text/plain" : "audio/wav";
            } else if (path.startsWith("/confirm/")) {
                // No payment can be made here: the page only leads back to the app's return URL.
                r = new Router.Reply(200, "<html><body><p>Payments cannot be confirmed on this stand-in; no subscription was granted.</p>"
                        + "<p><a id=\"return\" href=\"" + RETURN_URL + "\">Back to the app</a></p></body></html>");
                r.type = "text/html; charset=utf-8";
            } else {
                String query = x.getRequestURI().getRawQuery();
                Router.Req q = new Router.Req(x.getRequestMethod(), path + (query == null ? "" : "?" + query));
                for (Map.Entry<String, List<String>> h : x.getRequestHeaders().entrySet()) {
                    q.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
                }
                q.body = new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8);
                r = router.handle(q);
            }
            byte[] body = r.body == null ? null : r.body instanceof byte[] ? (byte[]) r.body
                    : r.body.toString().getBytes(StandardCharsets.UTF_8);
            r.headers.forEach((k, v) -> x.getResponseHeaders().set(k, v));
            x.getResponseHeaders().set("Content-Type", r.type);
            boolean empty = body == null || x.getRequestMethod().equals("HEAD");
            x.sendResponseHeaders(r.status, empty ? -1 : body.length);
            if (!empty) {
                try (OutputStream out = x.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            x.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- for tests (not over HTTP)

    /** While false, every request is dropped without an answer, as when the network is down. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** Gives the user an active 30-day subscription of the product; returns its id. */
    public String grantSubscription(String userId, String productId) {
        synchronized (state) {
            String id = "sub-" + state.newId();
            long now = System.currentTimeMillis();
            state.subscriptions.computeIfAbsent(userId, k -> new ArrayList<>()).add(Views.o("id", id,
                    "product_id", productId, "product", state.products.get(productId), "status", "active",
                    "started_at", now, "expires_at", now + 30L * 24 * 3600 * 1000));
            return id;
        }
    }

    /** Copies of the playlists by id (editorial ones have no "owner"; "tracks" holds track ids). */
    public Map<String, JSONObject> playlists() {
        synchronized (state) {
            Map<String, JSONObject> out = new LinkedHashMap<>();
            state.playlists.forEach((k, v) -> out.put(k, copy(v)));
            return out;
        }
    }

    /** The user's favourite ids by kind: releases, tracks, playlists, artists, users. */
    public Map<String, List<String>> favourites(String userId) {
        synchronized (state) {
            Map<String, List<String>> out = new LinkedHashMap<>();
            state.favourites.getOrDefault(userId, new LinkedHashMap<>()).forEach((k, v) -> out.put(k, new ArrayList<>(v)));
            return out;
        }
    }

    /** Copies of the change log entries {id, method, body, user}. */
    public List<JSONObject> changes() {
        synchronized (state) {
            List<JSONObject> out = new ArrayList<>();
            state.changes.forEach(c -> out.add(copy(c)));
            return out;
        }
    }

    /** Copies of the reports and progress received, each {user, url, body}. */
    public List<JSONObject> reports() {
        synchronized (state) {
            List<JSONObject> out = new ArrayList<>();
            state.reports.forEach(r -> out.add(copy(r)));
            return out;
        }
    }

    /** A copy of the user's stored record (profile fields and password), or null. */
    public JSONObject user(String userId) {
        synchronized (state) {
            return state.users.containsKey(userId) ? copy(state.users.get(userId)) : null;
        }
    }

    /** The verification code last sent by "SMS" to the number or username, or null. */
    public String verificationCode(String login) {
        synchronized (state) {
            return state.codes.get(login);
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
