/*
 * Sends audiobook analytics events to Amplitude, each carrying release, author, narrator and user
 * identifiers. Every public log method queues a task on one shared background thread. The task
 * first looks up the book's details in the local database; if those are incomplete, it fetches the
 * album from the REST API, parses it and tries once more. The database, API and login manager
 * arrive through setters, and all three must be set before a queued task runs. Fetch or parse
 * failures are printed and the event is dropped.
 */
package no.rensavo.lib.utils;

import android.text.TextUtils;

import com.amplitude.api.Amplitude;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class AmplitudeEventHelper {
    private static final String EVENT_PLAY = "play";
    private static final String EVENT_FAVOURITE = "favourite";
    private static final String EVENT_FINISH = "finish";
    private static final String EVENT_ADD_TO_BOOKSHELVE = "add_to_bookshelf";
    private static final String EVENT_DOWNLOAD = "download";
    private static final String EVENT_ADD_BOOKMARK = "add_bookmark";

    /**
     * One worker thread for the whole class, so tasks run one at a time in the order they were
     * logged, and the blocking database and network calls stay off the caller's thread.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    private static AmplitudeEventHelper instance = new AmplitudeEventHelper();

    private BeatDB beatDB;
    private RestAPI restAPI;
    private LoginManager loginManager;

    private AmplitudeEventHelper() {

    }

    public static AmplitudeEventHelper get() {
        return instance;
    }

    /**
     * Logs the play event for a book id; the other log methods below follow the same steps with
     * their own event name. Example: if the cached album has no narrator id, sendBookEvent returns
     * false, the album is fetched with an empty query map, and the parsed info is sent. If it is
     * still incomplete, the second false is ignored and nothing is sent.
     */
    public void logPlayBook(String id) {
        executorService.execute(() -> {
            try {
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                boolean sent = sendBookEvent(albumInfo, EVENT_PLAY);
                if (!sent) {
                    AlbumType at = new AlbumType();
                    // execute() blocks until the response arrives; this runs on the executor
                    // thread, not the caller's.
                    Response<JSONObject> response = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    // An empty body, as from an error response, ends the task without an event.
                    if (response.body() == null) return;
                    at.fromJsonV2(response.body(), ImageLoadHelper.albumBigCoverSize());
                    sendBookEvent(at.getAlbumInfo(), EVENT_PLAY);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same lookup-then-fetch steps as logPlayBook, sending the favourite event.
     */
    public void logFavouriteBook(String id) {
        executorService.execute(() -> {
            try {
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                boolean sent = sendBookEvent(albumInfo, EVENT_FAVOURITE);
                if (!sent) {
                    AlbumType at = new AlbumType();
                    Response<JSONObject> response = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    if (response.body() == null) return;
                    at.fromJsonV2(response.body(), ImageLoadHelper.albumBigCoverSize());
                    sendBookEvent(at.getAlbumInfo(), EVENT_FAVOURITE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same lookup-then-fetch steps as logPlayBook, sending the finish event.
     */
    public void logFinishBook(String id) {
        executorService.execute(() -> {
            try {
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                boolean sent = sendBookEvent(albumInfo, EVENT_FINISH);
                if (!sent) {
                    AlbumType at = new AlbumType();
                    Response<JSONObject> response = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    if (response.body() == null) return;
                    at.fromJsonV2(response.body(), ImageLoadHelper.albumBigCoverSize());
                    sendBookEvent(at.getAlbumInfo(), EVENT_FINISH);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same lookup-then-fetch steps as logPlayBook, sending the bookshelf event.
     */
    public void logAddBookToBookshelf(String id) {
        executorService.execute(() -> {
            try {
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                boolean sent = sendBookEvent(albumInfo, EVENT_ADD_TO_BOOKSHELVE);
                if (!sent) {
                    AlbumType at = new AlbumType();
                    Response<JSONObject> response = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    if (response.body() == null) return;
                    at.fromJsonV2(response.body(), ImageLoadHelper.albumBigCoverSize());
                    sendBookEvent(at.getAlbumInfo(), EVENT_ADD_TO_BOOKSHELVE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same lookup-then-fetch steps as logPlayBook, sending the download event.
     */
    public void logDownloadBook(String id) {
        executorService.execute(() -> {
            try {
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                boolean sent = sendBookEvent(albumInfo, EVENT_DOWNLOAD);
                if (!sent) {
                    AlbumType at = new AlbumType();
                    Response<JSONObject> response = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    if (response.body() == null) return;
                    at.fromJsonV2(response.body(), ImageLoadHelper.albumBigCoverSize());
                    sendBookEvent(at.getAlbumInfo(), EVENT_DOWNLOAD);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same lookup-then-fetch steps as logPlayBook, sending the bookmark event.
     */
    public void logAddBookmark(String id) {
        executorService.execute(() -> {
            try {
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                boolean sent = sendBookEvent(albumInfo, EVENT_ADD_BOOKMARK);
                if (!sent) {
                    AlbumType at = new AlbumType();
                    Response<JSONObject> response = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    if (response.body() == null) return;
                    at.fromJsonV2(response.body(), ImageLoadHelper.albumBigCoverSize());
                    sendBookEvent(at.getAlbumInfo(), EVENT_ADD_BOOKMARK);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns false without logging when the info is null or any of the six checked fields is
     * empty, which lets the caller fall back to the API. Otherwise it builds the property map,
     * adds the logged-in user id, logs the event and returns true. A JSONException from put
     * propagates to the task's catch.
     */
    private boolean sendBookEvent(AlbumInfo albumInfo, String event) throws JSONException {
        if(albumInfo == null || TextUtils.isEmpty(albumInfo.id) || TextUtils.isEmpty(albumInfo.title) ||
                TextUtils.isEmpty(albumInfo.getAuthorName()) || TextUtils.isEmpty(albumInfo.getAuthorId()) ||
                TextUtils.isEmpty(albumInfo.getNarrator()) || TextUtils.isEmpty(albumInfo.getNarratorId())) {
            return false;
        }
        JSONObject properties = new JSONObject();
        properties.put("release_id", albumInfo.id);
        properties.put("release_title", albumInfo.title);
        properties.put("author_id", albumInfo.getAuthorId());
        properties.put("author_name", albumInfo.getAuthorName());
        properties.put("narrator_id", albumInfo.getNarratorId());
        properties.put("narrator_name", albumInfo.getNarrator());
        // Requires loginManager to be set; the id is read at send time, so it reflects who is
        // logged in when the task runs, not when it was queued.
        properties.put("user_id", loginManager.getLoggedUserId());
        Amplitude.getInstance().logEvent(event, properties);
        return true;
    }

    /**
     * Setters store the collaborators on the shared instance, and each queued task reads them when
     * it runs.
     */
    public void setBeatDB(BeatDB beatDB) {
        this.beatDB = beatDB;
    }

    public void setRestAPI(RestAPI restAPI) {
        this.restAPI = restAPI;
    }

    public void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

}
