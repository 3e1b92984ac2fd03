/*
 * Keeps the local database and the server in step for user edits to favourites, playlists, groups
 * of albums, bookmarks, ratings and the user profile. Most edit methods write to beatDB, queue a
 * numbered pending action, send a local DATA_MODIFIED broadcast and call pushLocalChanges.
 * pushLocalChanges debounces on the main thread and then posts the queued actions to the server in
 * batches. A successful batch marks its actions completed, applies any returned bodies through
 * parseResponse and calls fetchUpdates, which reads the server's change feed from the stored base
 * change id and ends by pushing again. Feed entries and batch bodies both end in parseResponse, on
 * feedExecutor and on the ten-thread pool respectively.
 */
package no.rensavo.lib.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.api.pending.CreateBookmarkAction;
import no.rensavo.lib.api.pending.CreateGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.CreatePlaylistsAction;
import no.rensavo.lib.api.pending.CreateUserRatingAction;
import no.rensavo.lib.api.pending.DeleteBookmarkAction;
import no.rensavo.lib.api.pending.PatchGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.PatchPlaylistAction;
import no.rensavo.lib.api.pending.PatchUserRatingAction;
import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.api.v2.RequestV2Album;
import no.rensavo.lib.api.v2.RequestV2FinishedReleases;
import no.rensavo.lib.api.v2.RequestV2Playlist;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.FinishedReleasesInformer;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.exceptions.BeatException;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Bookmark;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Rating;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.AmplitudeEventHelper;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ToastHelper;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single shared instance is obtained through get(). Its collaborators are not created here but
 * handed in through the setters at the end. Most public edit methods hold a lock on
 * ChangesManager.class, not on the instance, while they touch beatDB and the pending-action queue.
 */
@SuppressWarnings("WeakerAccess")
public class ChangesManager {

	/**
	 * These are the HTTP method names as they appear in the "method" field of change-feed entries,
	 * and parseResponse matches them in its switches.
	 */
	private static final String METHOD_DELETE = "DELETE";
	private static final String METHOD_PATCH = "PATCH";
	private static final String METHOD_POST = "POST";
	/**
	 * Sentinel meaning no base change id has been stored yet. When fetchUpdates sees it, it first
	 * asks the server for its current head instead of listing changes.
	 */
	private static final int DEFAULT_CHANGE_ID_WITHOUT_SYNC = -1;
	private static ChangesManager instance;
	/**
	 * Ten fixed threads with an unbounded queue, so submitted tasks wait rather than being turned
	 * away for capacity. The pool runs bodies from batch responses and the direct user and rating
	 * calls, with no ordering between tasks.
	 */
	private final ThreadPoolExecutor threadPoolExecutor;
	/**
	 * Used only for change-feed entries.
	 */
	private final ExecutorService feedExecutor = Executors.newSingleThreadExecutor();
	private OfflineManager offlineManager;
	private AmplitudeEventHelper amplitudeEventHelper;

	private BeatDB beatDB;
	private LoginManager loginManager;
	private RestAPI restAPI;
	private NetworkManager networkManager;
	/**
	 * Highest change id accepted from the server feed. setBaseChangeId mirrors it to UserPrefs,
	 * and it is sent as the starting point of each changes request.
	 */
	private int base_change_id;

	/**
	 * Main-looper handler used only for the debounced send; myRunnable is the only task ever
	 * posted to it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable myRunnable = () -> sendChangesOnServer();
	/**
	 * Number of batch requests in flight. sendChangesOnServer refuses to start while it is above
	 * zero, and each batch callback lowers it, clamped at zero.
	 */
	private int countExecRequests = 0;

	private ChangesManager() {
		// Core and maximum size are both 10, so the zero keep-alive never retires a thread and up
		// to ten threads serve the queue.
		this.threadPoolExecutor = new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
		// Restores the last persisted base id, falling back to -1 when none has been saved.
		base_change_id = UserPrefs.getChangesBaseId(DEFAULT_CHANGE_ID_WITHOUT_SYNC);
	}

	/**
	 * Creates the instance lazily on the first call. The result still needs its collaborators set
	 * before any sync or edit method runs.
	 */
	public static ChangesManager get() {
		if (instance == null)
			instance = new ChangesManager();
		return instance;
	}

	/**
	 * Handles the change-feed reply from getChanges. Each entry whose id is above the current base
	 * advances the base and is queued for parsing with its method, so ids at or below the base are
	 * skipped. Example: base 100 and entries 101, 102, 100 apply 101 and 102, leave the base at
	 * 102 and skip 100. Non-success replies and failures do nothing, and neither fetchUpdates nor
	 * pushLocalChanges follows.
	 */
	Callback<JSONObject> callback = new Callback<JSONObject>() {
		@Override
		public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
			if (response.isSuccessful()) {
				try {
					JSONObject jsonObject;
					JSONArray jsonArray = response.body().getJSONArray("changes");
					for (int i = 0; i < jsonArray.length(); i++) {

						jsonObject = jsonArray.getJSONObject(i);
						int change_id = jsonObject.getInt("id");

						// Re-read for each entry, because the previous iteration may have raised
						// it, so every entry is compared against the highest id accepted so far.
						int base_change_id = getBaseChangeId();
						if (change_id > base_change_id) {
							Logger.i(".changes       ", "setBaseChangeId. old id: " + base_change_id + " new id: " + change_id);
							// The base moves before the body is parsed, so it stays advanced even
							// if parsing that body later throws and is swallowed in getRunnable.
							setBaseChangeId(change_id);
							JSONObject body = jsonObject.getJSONObject("body");

							// Parsing runs on a single background thread, so changes are applied
							// one at a time and in id order.
							feedExecutor.execute(getRunnable(body, jsonObject.getString("method"), null));
						}
					}
					// a full partial page means more changes are waiting on the server
					if (response.code() == 206 && jsonArray.length() >= 99){
						// A 206 with fewer than 99 entries, or any other success code, ends paging
						// and moves on to pushing.
						fetchUpdates();
					}
					else{
						// Sends any queued local actions. A successful batch then calls
						// fetchUpdates again, so the cycle repeats until sendChangesOnServer finds
						// nothing pending and sends no request.
						pushLocalChanges();
					}
				} catch (JSONException e) {
					// A malformed entry stops processing of the rest of this page, and neither
					// fetchUpdates nor pushLocalChanges is called.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Call<JSONObject> call, Throwable t) {
		}
	};

	private void getChanges() {
		// Lists changes after base_change_id for the logged-in user, and the shared callback field
		// handles the reply.
		restAPI.api().getChanges(LoginManager.get().getLoggedUserId(), base_change_id).enqueue(callback);
	}

	/**
	 * Visitors never sync. With a stored base id this lists changes right away. Without one it
	 * first makes a HEAD request and takes the X-Change header as the starting base, so entries at
	 * or below that head are not applied.
	 */
	public void fetchUpdates() {
		if (!loginManager.isVisitor()) {
			Logger.i(".changes       ", "Fetch updates. Changed id: " + base_change_id);
			if (base_change_id == DEFAULT_CHANGE_ID_WITHOUT_SYNC) {
				restAPI.api().headChanges(loginManager.getLoggedUserId()).enqueue(new Callback<Void>() {
					@Override
					public void onResponse(Call<Void> call, Response<Void> response) {
						if (response.isSuccessful()) {
							// When ValidationUtils.present rejects the header, the base stays
							// unchanged and no changes are listed, so the next call repeats this
							// HEAD request.
							String head = response.headers().get("X-Change");
							int base_change_id = getBaseChangeId();
							if (ValidationUtils.present(head)) {
								int new_base_change_id = Integer.valueOf(head);
								// Only a head above the stored value is taken. The stored value is
								// normally -1 on this path, so any non-negative head passes.
								if (new_base_change_id > base_change_id) {
									Logger.i(".changes       ", "setBaseChangeId. old id: " + base_change_id + " new id: " + new_base_change_id);
									setBaseChangeId(new_base_change_id);
									getChanges();
								}
							}
						}
					}

					@Override
					public void onFailure(Call<Void> call, Throwable t) {

					}
				});

			} else
				getChanges();
		}
	}

	/**
	 * Persisted on every change so that after a restart the constructor resumes from the same id.
	 */
	private void setBaseChangeId(int id) {
		base_change_id = id;
		UserPrefs.setChangesBaseId(base_change_id);
	}

	public int getBaseChangeId() {
		return base_change_id;
	}

	/**
	 * Debounce: each call cancels any send already scheduled and schedules a new one 500 ms later.
	 * Calls at 0, 200 and 400 ms therefore lead to a single send at about 900 ms. Visitors never
	 * schedule a send.
	 */
	public void pushLocalChanges() {
		if (!loginManager.isVisitor()) {
			// Passing null clears every callback and message on this handler; myRunnable is the
			// only thing ever posted to it.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(myRunnable, 500);
		}
	}

	private void sendChangesOnServer() {
		// Runs on the main thread after the debounce. While any batch from an earlier call is
		// still in flight the whole send is skipped, and the pending actions stay in the database
		// for a later push.
		if (!loginManager.isAuthenticated() || countExecRequests > 0) {
			if (!loginManager.isAuthenticated())
				Logger.i(".changes       ", " User is not Authenticated");
			else
				Logger.i(".changes       ", " Request is already running");
			return;
		}
		List<BasePendingAction> pendingActions = beatDB.getPendingActions();

		if (pendingActions.size() == 0)
			Logger.i(".changes       ", "No pending actions to send on server");

		// split the pending actions into batches
		ArrayList<ArrayList<BasePendingAction>> pendingListOfActionsList = new ArrayList<>();
		// The list of batches always starts with one empty list, so with no pending actions the
		// send loop below finds nothing and makes no request.
		pendingListOfActionsList.add(new ArrayList<>());
		int countQuery = 0;
		for (int i = 0; i < pendingActions.size(); i++) {
			// A new batch opens whenever i + 1 is a multiple of 20. With 45 actions the splits
			// fall at i = 19 and 39, giving indices 0–18, 19–38 and 39–44, that is 19, 20 and 6
			// actions. Skipped actions still count toward the index.
			if ((i + 1) % 20 == 0) {
				countQuery++;
				pendingListOfActionsList.add(new ArrayList<>());
			}
			// An action whose getRequestJSON returns null is marked completed instead of sent, so
			// it is purged by the next batch callback without ever reaching the server.
			if (pendingActions.get(i).getRequestJSON(base_change_id) != null)
				pendingListOfActionsList.get(countQuery).add(pendingActions.get(i));
			else {
				Logger.i(".changes       ", "ChangesManager - getRequestJSON is null for " + pendingActions.get(i).getTypeString());
				beatDB.setActionCompleted(pendingActions.get(i).getId());
			}
		}
		for (int k = 0; k < pendingListOfActionsList.size(); k++) {
			if (pendingListOfActionsList.get(k).size() != 0) {
				Logger.i(".changes       ", "Try send " + pendingListOfActionsList.get(k).size());
				// Counted per batch, so several batches from one call can be in flight at once,
				// and each callback lowers the count by one.
				countExecRequests++;

				JSONObject body = new JSONObject();
				final JSONArray array = new JSONArray();
				for (BasePendingAction action : pendingListOfActionsList.get(k)) {
					// The request array follows the batch order, which is how response i below is
					// matched to action i of this batch.
					array.put(action.getRequestJSON(base_change_id));
				}
				try {
					body.put("requests", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Effectively-final copy of k so the callback can find its own batch.
				int finalK = k;
				restAPI.api().sendBatch(new RequestBodyBuilder().setBody(body).build(), new HashMap<>()).enqueue(new Callback<JSONObject>() {
					@Override
					public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
						if (response.isSuccessful()) {

							try {
								// Responses are matched to actions by position. This relies on the
								// server answering in request order with one entry per request.
								if (response.body().has("responses")) {
									JSONArray responses = response.body().getJSONArray("responses");
									for (int i = 0; i < responses.length(); i++) {
										JSONObject jsonObject = responses.getJSONObject(i);
										int status = jsonObject.getInt("status");
										// A status of 400 or above is treated as final. The action
										// is marked completed, so it is dropped rather than
										// retried, and the status with both bodies is saved as an
										// exception report.
										if (status >= 400) {
											beatDB.setActionCompleted(pendingListOfActionsList.get(finalK).get(i).getId());
											Logger.i(".changes       ", "ChangesManager - response errors status: "
													+ status + " id: " + pendingListOfActionsList.get(finalK).get(i).getId());
											String errorString = "Status: " + status + " Request body: " +
													pendingListOfActionsList.get(finalK).get(i).getRequestJSON(base_change_id).toString()
													+ " Response body: " + jsonObject.getString("body");
											BeatException throwable = new BeatException(errorString);
											// Because shouldAutoUploadCrashes returns true,
											// CrashManager sends stored reports without asking the
											// user.
											CrashManager.register(BeatApp.getAppContext(), BeatApp.solver().config().getHockeyAppId(), new CrashManagerListener() {
												@Override
												public boolean shouldAutoUploadCrashes() {
													return true;
												}
											});
											ExceptionHandler.saveException(throwable, null);
										} else if (status == 200 || status == 201) {
											beatDB.setActionCompleted(pendingListOfActionsList.get(finalK).get(i).getId());
											if (jsonObject.has("body")) {
												try {
													JSONObject body = jsonObject.getJSONObject("body");
													// A returned body goes to the pool together with its
													// action, so parseResponse can replace temporary
													// local records with the server's. Unlike feed
													// entries, these bodies may be parsed in any order.
													threadPoolExecutor.execute(getRunnable(body, null, pendingListOfActionsList.get(finalK).get(i)));
												} catch (JSONException e) {
													Logger.e(".changes       ", e);
												}
											}
										}
									}
								}
							} catch (JSONException e) {
								Logger.e(".changes       ", e);
							}
						}
						// Lowered on every response, successful or not, and clamped at zero.
						if (--countExecRequests < 0)
							countExecRequests = 0;
						// Removes everything marked completed, including the null-request actions
						// skipped while batching.
						beatDB.purgeCompletedPendingActions();
						// Only a successful batch pulls the change feed, and that in turn
						// schedules the next push.
						if (response.isSuccessful())
							fetchUpdates();
					}

					@Override
					public void onFailure(Call<JSONObject> call, Throwable t) {
						// A failed call leaves this batch's actions uncompleted, so they go out
						// again on a later push. No retry is made here.
						if (--countExecRequests < 0)
							countExecRequests = 0;
						beatDB.purgeCompletedPendingActions();
					}
				});
			}
		}
	}

	/**
	 * Wraps parseResponse so that a JSONException abandons only that one body and the executor
	 * keeps running later tasks.
	 */
	private Runnable getRunnable(JSONObject object, String offlineMethod, BasePendingAction pendingAction) {
		return () -> {
			try {
				parseResponse(object, offlineMethod, pendingAction);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	}

	/**
	 * Applies one server body to beatDB and broadcasts the result. The first key found, in the
	 * order release, bookmark, release-group, group, playlist, rating, track, picks the branch,
	 * and only that entity is handled. offlineMethod is set for feed entries and null for batch
	 * bodies, while pendingAction is the other way round.
	 */
	private void parseResponse(JSONObject json, String offlineMethod, BasePendingAction pendingAction) throws JSONException {
		if (json.has("release")) {
			AlbumType album = new AlbumType();
			album.fromJsonV2(json.getJSONObject("release"), ImageLoadHelper.albumBigCoverSize());
			// favouriteRelease queues types 3 and 4 for an album id. While either is still
			// pending, the server copy is ignored and the local favourite state stands.
			if (beatDB.getPendingActionsByTypesAndEntityId(album.getId(), 3, 4).size() != 0) {
				return;
			}
			// A feed DELETE for a release matches no case and leaves the album unchanged. Batch
			// bodies, which have no method, are always applied.
			if (ValidationUtils.present(offlineMethod)) {
				switch (offlineMethod) {
					case ChangesManager.METHOD_POST:
					case ChangesManager.METHOD_PATCH:
						beatDB.updateAlbumWithTracks(album);
						sendAlbumModified(album.getId(), album.getAlbumInfo().isFavourite);
						break;
				}
			} else {
				beatDB.updateAlbumWithTracks(album);
				sendAlbumModified(album.getId(), album.getAlbumInfo().isFavourite);
			}
		} else if (json.has("bookmark")) {
			Bookmark bookmark = new Bookmark();
			bookmark.fromJsonV2(json.getJSONObject("bookmark"));

			// When the server answers a queued bookmark create, the local bookmark under its
			// temporary id is removed and the body is applied as a POST, so the server's copy
			// replaces it. A bookmark body from any other batch action has no method and is not
			// applied.
			if (ValidationUtils.present(pendingAction) && pendingAction instanceof CreateBookmarkAction) {
				offlineMethod = ChangesManager.METHOD_POST;
				beatDB.deleteBookmark(((CreateBookmarkAction) pendingAction).getBookmarkId());
			}

			if (ValidationUtils.present(offlineMethod)) {
				switch (offlineMethod) {
					case ChangesManager.METHOD_POST:
					case ChangesManager.METHOD_PATCH:
						beatDB.updateBookmark(bookmark);
						sendBookmarkCreated(bookmark);
						break;
					case ChangesManager.METHOD_DELETE:
						beatDB.deleteBookmark(bookmark.id);
						sendBookmarkDeleted(bookmark.id);
						break;
				}
			}
		} else if (json.has("release-group")) {
			GroupsOfAlbums groupsOfAlbums = new GroupsOfAlbums();
			groupsOfAlbums.fromJsonV2(json.getJSONObject("release-group"), ImageLoadHelper.albumBigCoverSize());

			// A group created by createGroupOfAlbums carries a temporary id. Deleting it here lets
			// the server's version, stored below, take its place.
			if (ValidationUtils.present(pendingAction) && pendingAction instanceof CreateGroupOfAlbumsAction)
				beatDB.deleteGroupOfAlbums(((CreateGroupOfAlbumsAction) pendingAction).getGroupOfAlbumsId());

			if (ValidationUtils.present(offlineMethod)) {
				switch (offlineMethod) {
					case ChangesManager.METHOD_POST:
					case ChangesManager.METHOD_PATCH:
						beatDB.updateSingleGroupOfAlbums(groupsOfAlbums, false);
						// The finished-releases group is stored but not announced as created.
						if (!groupsOfAlbums.id.equals(FinishedReleasesInformer.getFinishedId()))
							sendGroupOfAlbumsCreated(groupsOfAlbums.id, groupsOfAlbums);
						break;
					case ChangesManager.METHOD_DELETE:
						beatDB.deleteGroupOfAlbums(groupsOfAlbums.id);
						sendGroupOfAlbumsDeleted(groupsOfAlbums.id);
						break;
				}
			} else {
				beatDB.updateSingleGroupOfAlbums(groupsOfAlbums, false);
				if (!groupsOfAlbums.id.equals(FinishedReleasesInformer.getFinishedId()))
					sendGroupOfAlbumsCreated(groupsOfAlbums.id, groupsOfAlbums);
			}
		} else if (json.has("group")) {
			// Handled like release-group, except that a DELETE and a body without a method update
			// the database without any broadcast.
			GroupsOfAlbums groupsOfAlbums = new GroupsOfAlbums();
			groupsOfAlbums.fromJsonV2(json.getJSONObject("group"), ImageLoadHelper.albumBigCoverSize());

			if (ValidationUtils.present(pendingAction) && pendingAction instanceof CreateGroupOfAlbumsAction)
				beatDB.deleteGroupOfAlbums(((CreateGroupOfAlbumsAction) pendingAction).getGroupOfAlbumsId());

			if (ValidationUtils.present(offlineMethod)) {
				switch (offlineMethod) {
					case ChangesManager.METHOD_POST:
					case ChangesManager.METHOD_PATCH:
						beatDB.updateSingleGroupOfAlbums(groupsOfAlbums, false);
						if (!groupsOfAlbums.id.equals(FinishedReleasesInformer.getFinishedId()))
							sendGroupOfAlbumsCreated(groupsOfAlbums.id, groupsOfAlbums);
						break;
					case ChangesManager.METHOD_DELETE:
						beatDB.deleteGroupOfAlbums(groupsOfAlbums.id);
						break;
				}
			} else
				beatDB.updateSingleGroupOfAlbums(groupsOfAlbums, false);
		} else if (json.has("playlist")) {
			PlaylistType playlist = new PlaylistType();
			playlist.fromJsonV2(json.getJSONObject("playlist"), ImageLoadHelper.playlistListTrackThumbCoverSize());

			// As with groups, a queued playlist create drops the playlist stored under the
			// temporary id from createPlaylist before the server's copy is stored.
			if (ValidationUtils.present(pendingAction) && pendingAction instanceof CreatePlaylistsAction)
				beatDB.deletePlaylist(((CreatePlaylistsAction) pendingAction).getPlaylistId());

			if (ValidationUtils.present(offlineMethod)) {
				switch (offlineMethod) {
					case ChangesManager.METHOD_POST:
					case ChangesManager.METHOD_PATCH:
						beatDB.updatePlaylistWithTracks(playlist, false);
						sendPlaylistModified(playlist.getId(), playlist.getPlaylistInfo().isFavourite);
						break;
					// The playlist is removed from the database only; no DeletePlaylist broadcast
					// is sent from here.
					case ChangesManager.METHOD_DELETE:
						beatDB.deletePlaylist(playlist.getId());
						break;
				}
			} else {
				beatDB.updatePlaylistWithTracks(playlist, false);
				sendPlaylistModified(playlist.getId(), playlist.getPlaylistInfo().isFavourite);
			}
		} else if (json.has("rating")) {
			Rating rating = new Rating();
			rating.fromJsonV2(json.getJSONObject("rating"));

			// Starts empty, so a pending action of any type other than 22 or 21 leaves no release
			// id and the method returns below.
			String releaseId = "";
			if (ValidationUtils.present(pendingAction)) {
				switch (pendingAction.getType()) {
					// For a rating created through createUserRating, the local user rating for the
					// release and the release rating under the returned id are both removed. The
					// server's rating is then stored by the no-method branch below.
					case 22:
						releaseId = ((CreateUserRatingAction) pendingAction).getReleaseId();
						beatDB.deleteUserRating(releaseId);
						beatDB.deleteSingleReleaseRating(rating.id);
						break;
					case 21:
						releaseId = ((PatchUserRatingAction) pendingAction).getReleaseId();
						break;
				}
			} else
				releaseId = rating.entity_id;

			if (!ValidationUtils.present(releaseId)) return;
			if (ValidationUtils.present(offlineMethod)) {
				switch (offlineMethod) {
					case ChangesManager.METHOD_POST:
					case ChangesManager.METHOD_PATCH:
						beatDB.updateUserRating(releaseId, rating);
						sendUserRatingModified(releaseId, rating);
						break;
					case ChangesManager.METHOD_DELETE:
						beatDB.deleteUserRating(releaseId);
						beatDB.deleteSingleReleaseRating(rating.id);
						break;
				}
			} else {
				beatDB.updateUserRating(releaseId, rating);
				sendUserRatingModified(releaseId, rating);
			}
		} else if (json.has("track")) {
			// Tracks are parsed but not stored. favouriteTrack skips its own broadcast when
			// networkManager.canSync() is true and leaves it to this branch, which fires only for
			// a batch body.
			Track track = new Track();
			track.fromJsonV2(json.getJSONObject("track"), ImageLoadHelper.playlistListTrackThumbCoverSize(), true);
			if (!ValidationUtils.present(offlineMethod))
				sendTrackModified(track.id);
		}
	}

	/**
	 * Creates the group locally under a temporary id, queues type 15 with the title and broadcasts
	 * it. parseResponse later deletes that temporary group once the server returns the created
	 * one. The id is the time in whole seconds, so 1 234 567 ms gives "1234".
	 */
	public void createGroupOfAlbums(String title) {
		synchronized (ChangesManager.class) {
			if (!ValidationUtils.present(title))
				return;

			Logger.i(".changes       ", "createGroupOfAlbums, title = " + title);

			String id = String.valueOf(new Date().getTime() / 1000);
			GroupsOfAlbums groupOfAlbums = new GroupsOfAlbums(id);
			groupOfAlbums.name = title;
			groupOfAlbums.writePermission = true;
			groupOfAlbums.favourite = true;
			beatDB.updateSingleGroupOfAlbums(groupOfAlbums, 3, false);
			beatDB.addPendingAction(15, id, title);
			sendGroupOfAlbumsCreated(id, groupOfAlbums);
			pushLocalChanges();
		}
	}

	/**
	 * Wraps the single id in a one-element list. The double braces create an anonymous ArrayList
	 * subclass whose initializer adds the track.
	 */
	public void createPlaylist(String title, String trackId) {
		createPlaylist(title, new ArrayList<Track>(1) {{
			add(new Track(trackId));
		}});
	}

	public void createPlaylist(String title, Track track) {
		createPlaylist(title, new ArrayList<Track>(1) {{
			add(track);
		}});
	}

	/**
	 * The cast picks the List overload. A bare null would match the String, Track and List
	 * versions and would not compile.
	 */
	public void createPlaylist(String title) {
		createPlaylist(title, (List<Track>) null);
	}

	/**
	 * Stores the playlist with its tracks under a temporary id, the current time in milliseconds,
	 * then queues type 20 with the title and broadcasts it. parseResponse deletes the playlist
	 * stored under this id when the server answers the create. A null or empty list leaves the
	 * playlist without tracks set.
	 */
	public void createPlaylist(String title, List<Track> tracks) {
		synchronized (ChangesManager.class) {
			if (!ValidationUtils.present(title))
				return;

			Logger.i(".changes       ", "createPlaylist, title = " + title);

			String id = String.valueOf(new Date().getTime());
			PlaylistInfo playlistInfo = new PlaylistInfo(id);
			playlistInfo.title = title;
			playlistInfo.writePermission = true;
			playlistInfo.isFavourite = true;

			PlaylistType playlist = new PlaylistType(playlistInfo);
			if (tracks != null && tracks.size() > 0)
				playlist.setTracks(tracks);

			beatDB.updatePlaylistWithTracks(playlist, false);
			beatDB.addPendingAction(20, id, title);
			sendPlaylistCreated(id, playlist);
			pushLocalChanges();
		}
	}

	/**
	 * Logs to amplitudeEventHelper outside the lock, then takes the same path as the
	 * three-argument form.
	 */
	public void createBookmark(String trackId, int position, String text, String releaseId){
		Logger.i(".changes       ", "Bookmark   has been created for releaseId  " + releaseId);
		amplitudeEventHelper.logAddBookmark(releaseId);
		createBookmark(trackId, position, text);
	}

	/**
	 * There is no check on the text or track id. The bookmark is stored under a millisecond-time
	 * temporary id, and a type 17 action is queued with no extra data.
	 */
	public void createBookmark(String trackId, int position, String text) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "createBookmark, trackId = " + trackId + " position = " + position + " text = " + text);
			String id = String.valueOf(new Date().getTime());
			Bookmark bookmark = new Bookmark(id);

			bookmark.entity_id = trackId;
			bookmark.entity_type = "track";
			bookmark.position = position;
			bookmark.note = text;
			bookmark.added = new Date();

			beatDB.updateBookmark(bookmark);
			beatDB.addPendingAction(17, id, null);
			sendBookmarkCreated(bookmark);
			pushLocalChanges();
		}
	}

	/**
	 * Writes the rating to both the user rating and the release aggregate, then queues type 22
	 * keyed by the release id rather than the rating id. Both patchUserRating and parseResponse
	 * look the action up by that release id.
	 */
	public void createUserRating(String releaseId, double value, String text) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "createRating, releaseId = " + releaseId + " value = " + value + " note = " + text);
			String id = String.valueOf(new Date().getTime() / 1000);

			Rating rating = new Rating();
			rating.id = id;
			rating.value = value;
			rating.type = "user";
			rating.note = text;
			rating.entity_type = "release";
			rating.entity_id = releaseId;

			beatDB.updateUserRating(releaseId, rating);
			beatDB.updateAggregateRatingForRelease(releaseId, rating);
			beatDB.addPendingAction(22, releaseId);
			sendUserRatingModified(releaseId, rating);
			pushLocalChanges();
		}
	}

	/**
	 * A null release or rating returns before any change. The local update and broadcast always
	 * happen. A type 21 action is queued only when no type 21 or 22 action for the same release is
	 * pending; if one is, the method returns without scheduling a push.
	 */
	public void patchUserRating(String releaseId, Rating patchedRating) {
		if (releaseId == null || patchedRating == null) return;
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "patchUserRating, releaseId = " + releaseId +
					", ratingId = " + patchedRating.id + ", value = " + patchedRating.value +
					", note = " + patchedRating.note);

			beatDB.updateUserRating(releaseId, patchedRating);
			sendUserRatingModified(releaseId, patchedRating);

			List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(22, 21);

			for (int i = 0; i < actions.size(); i++) {
				BasePendingAction action = actions.get(i);
				switch (action.getType()) {
					case 21:
						if (((PatchUserRatingAction) action).getReleaseId().equals(releaseId)) {
							Logger.i(".changes       ", "patchUserRating, delete useless action");
							return;
						}
						break;
					case 22:
						if (((CreateUserRatingAction) action).getReleaseId().equals(releaseId)) {
							Logger.i(".changes       ", "patchUserRating, delete useless action");
							return;
						}
						break;
				}
			}

			beatDB.addPendingAction(21, releaseId);
			pushLocalChanges();
		}
	}

	/**
	 * Goes straight to the server with no local change and no queued action, so a failed request
	 * is not sent again.
	 */
	public void deleteUserRating(String ratingId) {
		synchronized (ChangesManager.class) {
			if (!loginManager.isAuthenticated()) {
				Logger.d( "User is not Authenticated");
				return;
			}
			threadPoolExecutor.execute(() -> restAPI.api().deleteUserRating(ratingId).enqueue(new Callback<JSONObject>() {
				@Override
				public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {

				}

				@Override
				public void onFailure(Call<JSONObject> call, Throwable t) {

				}
			}));
		}
	}

	/**
	 * Both the group and its album list are required; a null list returns with nothing stored or
	 * queued. Every call queues a new type 13 action, with no check for one already pending.
	 */
	public void patchGroupOfAlbums(GroupsOfAlbums groupOfAlbums) {
		if (groupOfAlbums == null) return;
		if (groupOfAlbums.albums == null) return;
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "patchGroupOfAlbums, GroupsOfAlbumsId = " + groupOfAlbums.id);

			beatDB.updateSingleGroupOfAlbums(groupOfAlbums, true);
			beatDB.addPendingAction(13, String.valueOf(groupOfAlbums.id), null);
			// For the finished-releases group, FinishedReleasesInformer is reset in place of the
			// modified broadcast.
			if (groupOfAlbums.id.equals(FinishedReleasesInformer.getFinishedId())) {
				FinishedReleasesInformer.reset();
			} else {
				sendGroupOfAlbumsModified(groupOfAlbums.id);
			}
			pushLocalChanges();
		}
	}

	/**
	 * A null track list returns before any change. Otherwise the playlist is saved with its tracks
	 * and a type 18 action is queued on every call.
	 */
	public void patchPlaylist(PlaylistType playlist) {
		if (playlist == null) return;
		if (playlist.getTracks() == null) return;
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "patchPlaylist, PlaylistTypeId=" + playlist.getId());

			beatDB.updatePlaylistWithTracks(playlist, false);
			beatDB.addPendingAction(18, playlist.getId(), null);
			sendPlaylistModified(playlist.getId());
			pushLocalChanges();
		}
	}

	/**
	 * Only the server call is made, with setAccessToken(patchedUser, null). Nothing is stored
	 * locally and the response is ignored.
	 */
	public void patchUser(String patchedUser) {
		synchronized (ChangesManager.class) {
			if (!loginManager.isAuthenticated()) {
				Logger.d( "User is not Authenticated");
				return;
			}
			threadPoolExecutor.execute(() -> restAPI.api().patchUser(loginManager.getLoggedUserId(), new RequestBodyBuilder().setAccessToken(patchedUser, null).build()).enqueue(new Callback<JSONObject>() {
				@Override
				public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {

				}

				@Override
				public void onFailure(Call<JSONObject> call, Throwable t) {

				}
			}));
		}
	}

	/**
	 * Stores the names and the about text locally first, then sends them with the image value. The
	 * server's answer is not checked and nothing is queued for a retry.
	 */
	public void patchUser(String patchedImageUser, String firstName, String lastName, String about) {
		synchronized (ChangesManager.class) {
			if (!loginManager.isAuthenticated()) {
				Logger.d( "User is not Authenticated");
				return;
			}
			beatDB.updateUser(loginManager.getLoggedUserId(), firstName, lastName, about);
			threadPoolExecutor.execute(() -> restAPI.api().patchUser(loginManager.getLoggedUserId(), new RequestBodyBuilder().setUserData(patchedImageUser, null, firstName, lastName, about).build()).enqueue(new Callback<JSONObject>() {
				@Override
				public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {

				}

				@Override
				public void onFailure(Call<JSONObject> call, Throwable t) {

				}
			}));
		}
	}


	/**
	 * The preference is written before the request and stays set whatever the server replies.
	 */
	public void patchUser(Boolean privateProfile) {
		synchronized (ChangesManager.class) {
			if (!loginManager.isAuthenticated()) {
				Logger.d( "User is not Authenticated");
				return;
			}
			UserPrefs.putBoolean("prefKeyPrivateProfile", privateProfile);
			threadPoolExecutor.execute(() -> restAPI.api().patchUser(loginManager.getLoggedUserId(), new RequestBodyBuilder().setAccessToken(null, privateProfile).build()).enqueue(new Callback<JSONObject>() {
				@Override
				public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {

				}

				@Override
				public void onFailure(Call<JSONObject> call, Throwable t) {

				}
			}));
		}
	}

	/**
	 * This is the only user patch that reports its outcome. Success broadcasts the user, and a
	 * failure or a non-success status shows a toast.
	 */
	public void patchUser(String userId, String username) {
		synchronized (ChangesManager.class) {
			beatDB.updateUserUsername(userId, username);
			threadPoolExecutor.execute(() -> restAPI.api().patchUser(userId, new RequestBodyBuilder().setUserData(username).build()).enqueue(new Callback<JSONObject>() {
				@Override
				public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
					if (response.isSuccessful()) {
						sendUserModified(userId);
					} else
						ToastHelper.showToast(R.string.unable_update_settings);
				}

				@Override
				public void onFailure(Call<JSONObject> call, Throwable t) {
					ToastHelper.showToast(R.string.unable_update_settings);
				}
			}));
			// This runs right after the request is queued, not on its reply, so the logged-in user
			// is refreshed from the locally updated row before the server answers.
			if (loginManager.getLoggedUserId().equals(userId)) {
				loginManager.setLoggedUser(beatDB.getUser(userId));
			}
		}
	}

	/**
	 * Each favourite method keeps the same order: update beatDB, queue the add or remove action
	 * type, broadcast, then schedule a push. Repeated calls queue one action each.
	 */
	public void favouritePlaylist(String playlistId, boolean favourite) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "Try to " + (favourite ? "favourite" : "unfavourite") + " playlist " + playlistId);

			beatDB.setPlaylistFavourite(playlistId, favourite);
			beatDB.addPendingAction((favourite ? 5 : 6), playlistId, null);
			sendPlaylistModified(playlistId, favourite);
			pushLocalChanges();
		}
	}

	public void favouriteRelease(String albumId, boolean favourite) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "Try to " + (favourite ? "favourite" : "unfavourite") + " album " + albumId);

			beatDB.setAlbumFavourite(albumId, favourite);
			beatDB.addPendingAction((favourite ? 3 : 4), albumId, null);
			sendAlbumModified(albumId, favourite);
			amplitudeEventHelper.logFavouriteBook(albumId);
			pushLocalChanges();
		}
	}

	/**
	 * Also updates the track's entry in the favourite playlist. The broadcast is sent here only
	 * when networkManager.canSync() is false.
	 */
	public void favouriteTrack(String trackId, boolean favourite) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "Try to " + (favourite ? "favourite" : "unfavourite") + " track " + trackId);
			beatDB.setTrackFavourite(trackId, favourite);
			beatDB.setTrackInFavouritePlaylist(trackId, favourite);
			beatDB.addPendingAction(favourite ? 1 : 2, trackId, null);
			if (!networkManager.canSync())
				sendTrackModified(trackId);
			pushLocalChanges();
		}
	}

	public void favouriteArtist(String artistId, boolean favourite) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "Try to " + (favourite ? "favourite" : "unfavourite") + " artist " + artistId);

			beatDB.setArtistFavourite(artistId, favourite);
			beatDB.addPendingAction(favourite ? 9 : 10, artistId, null);
			sendArtistModified(artistId, favourite);
			pushLocalChanges();
		}
	}

	/**
	 * The broadcast carries only the user id; the new favourite flag is not in the intent.
	 */
	public void favouriteUser(String userId, boolean favourite) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "Try to " + (favourite ? "favourite" : "unfavourite") + " user " + userId);
			beatDB.setUserFavourite(userId, favourite);
			beatDB.addPendingAction(favourite ? 11 : 12, userId, null);
			sendUserModified(userId);
			pushLocalChanges();
		}
	}

	/**
	 * A blank title is ignored. The title travels both in the queued type 18 action and in the
	 * broadcast's Title extra.
	 */
	public void renamePlaylist(String playlistId, String title) {
		synchronized (ChangesManager.class) {
			if (!ValidationUtils.present(title))
				return;
			Logger.i(".changes       ", "renamePlaylist, playlistId = " + playlistId + "  title = " + title);
			beatDB.renamePlaylist(playlistId, title);
			beatDB.addPendingAction(18, playlistId, title);
			sendPlaylistModified(playlistId, title);
			pushLocalChanges();
		}
	}

	/**
	 * Same steps as renamePlaylist, for a group of albums with type 13.
	 */
	public void renameGroupOfAlbums(String groupOfAlbumsId, String title) {
		synchronized (ChangesManager.class) {
			if (!ValidationUtils.present(title))
				return;
			Logger.i(".changes       ", "renameGroupOfAlbums, groupOfAlbumsId = " + groupOfAlbumsId + "  title = " + title);
			beatDB.renameGroupOfAlbums(groupOfAlbumsId, title);
			beatDB.addPendingAction(13, groupOfAlbumsId, title);
			sendGroupOfAlbumsModified(groupOfAlbumsId, title);
			pushLocalChanges();
		}
	}


	/**
	 * Inserts the album at position 0 and broadcasts the group with no group object. A type 13
	 * action is queued only when no type 13 or 15 action for the target group is pending; if one
	 * is, the method returns before scheduling a push.
	 */
	public void addAlbumToGroupOfAlbums(String toGroupOfAlbumsId, String fromAlbumId) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "addAlbumToGroupOfAlbums, toGroupOfAlbumsId=" + toGroupOfAlbumsId + ", fromAlbumId=" + fromAlbumId);
			beatDB.addAlbumToGroupOfAlbums(toGroupOfAlbumsId, fromAlbumId, 0);
			sendGroupOfAlbumsCreated(toGroupOfAlbumsId, null);
			amplitudeEventHelper.logAddBookToBookshelf(fromAlbumId);

			List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(15, 13);

			for (int i = 0; i < actions.size(); i++) {
				BasePendingAction action = actions.get(i);
				switch (action.getType()) {
					case 13:
						if (((PatchGroupOfAlbumsAction) action).getGroupOfAlbumsId().equals(toGroupOfAlbumsId)) {
							Logger.i(".changes       ", "addAlbumToGroupOfAlbums, delete useless action");
							return;
						}
						break;
					case 15:
						if (((CreateGroupOfAlbumsAction) action).getGroupOfAlbumsId().equals(toGroupOfAlbumsId)) {
							Logger.i(".changes       ", "addAlbumToGroupOfAlbums, delete useless action");
							return;
						}
						break;
				}
			}

			beatDB.addPendingAction(13, String.valueOf(toGroupOfAlbumsId), null);
			pushLocalChanges();
		}
	}


	/**
	 * Adds the track and broadcasts through sendPlaylistCreated with no playlist object. It queues
	 * type 18 only when no type 18 or 20 action for the playlist is pending. The track is marked
	 * for download and fetched when the playlist auto-loads and the track does not already.
	 */
	public void addTrackToPlaylist(String playlistId, String trackId) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "addAlbumToGroupOfAlbums, playlistId=" + playlistId + ", trackId=" + trackId);

			beatDB.addTrackToPlaylist(playlistId, trackId);
			sendPlaylistCreated(playlistId, null);

			boolean shouldDownload = beatDB.hasPlaylistAutoload(playlistId) && !beatDB.hasTrackAutoload(trackId);
			if (shouldDownload) {
				beatDB.setTrackForDownload(trackId, true, false);
				offlineManager.downloadTrack(trackId);
			}

			List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(20, 18);

			for (int i = 0; i < actions.size(); i++) {
				BasePendingAction action = actions.get(i);
				switch (action.getType()) {
					case 18:
						if (((PatchPlaylistAction) action).getPlaylistId().equals(playlistId)) {
							Logger.i(".changes       ", "addAlbumToGroupOfAlbums, delete useless action");
							return;
						}
						break;
					case 20:
						if (((CreatePlaylistsAction) action).getPlaylistId().equals(playlistId)) {
							Logger.i(".changes       ", "addAlbumToGroupOfAlbums, delete useless action");
							return;
						}
						break;
				}
			}

			beatDB.addPendingAction(18, String.valueOf(playlistId), null);
			pushLocalChanges();
		}
	}

	/**
	 * Fetches the album from the network and does all the work in the exec callback. Each track is
	 * added, and the album is downloaded when the playlist auto-loads and the album does not. A
	 * type 18 action is queued without the duplicate check used by addTrackToPlaylist.
	 */
	public void addAlbumToPlaylist(String toPlaylistId, String fromAlbumId) {
		synchronized (ChangesManager.class) {
			Logger.i(".db            ", "addAlbumToPlaylist, toPlaylistId=" + toPlaylistId + ", fromAlbumId=" + fromAlbumId);

			RequestV2Album requestAlbum = new RequestV2Album(fromAlbumId);
			requestAlbum.setRequestType("network");
			requestAlbum.exec((result, isFromCache) -> {
				for (int i = 0; i < result.data.getTracks().size(); i++) {
					beatDB.addTrackToPlaylist(toPlaylistId, result.data.getTracks().get(i).id);
				}

				boolean shouldDownload = beatDB.hasPlaylistAutoload(toPlaylistId) && !beatDB.hasAlbumAutoload(fromAlbumId);
				if (shouldDownload) {
					beatDB.setAlbumOffline(fromAlbumId, true);
					offlineManager.downloadAlbum(result.data);
				}

				// The null literal selects the (String, String) overload, because the boolean one
				// cannot take null, so the broadcast carries a null Title.
				sendPlaylistModified(toPlaylistId, null);
				beatDB.addPendingAction(18, String.valueOf(toPlaylistId), null);
				pushLocalChanges();
			});
		}
	}

	/**
	 * Works like addAlbumToPlaylist but copies another playlist's tracks. The download decision
	 * and the offline flag apply to the source playlist.
	 */
	public void addPlaylistToPlaylist(String toPlaylistId, String fromPlaylistId) {
		synchronized (ChangesManager.class) {
			Logger.i(".db            ", "addAlbumToPlaylist, toPlaylistId=" + toPlaylistId + ", fromPlaylistId=" + fromPlaylistId);

			RequestV2Playlist requestPlaylist = new RequestV2Playlist(fromPlaylistId);
			requestPlaylist.setRequestType("network");
			requestPlaylist.exec((result, isFromCache) -> {
				for (int i = 0; i < result.data.getTracks().size(); i++) {
					beatDB.addTrackToPlaylist(toPlaylistId, result.data.getTracks().get(i).id);
				}

				boolean shouldDownload = beatDB.hasPlaylistAutoload(toPlaylistId) && !beatDB.hasPlaylistAutoload(fromPlaylistId);
				if (shouldDownload) {
					beatDB.setPlaylistOffline(fromPlaylistId, true);
					offlineManager.downloadPlaylist(result.data);
				}

				sendPlaylistModified(toPlaylistId, null);
				beatDB.addPendingAction(18, String.valueOf(toPlaylistId), null);
				pushLocalChanges();
			});
		}
	}

	/**
	 * Deletes locally and broadcasts first, then tidies the queue. Pending type 18 actions for the
	 * playlist are removed. If a type 20 create is still pending, it is removed too and the method
	 * returns without queuing a delete; otherwise a type 19 delete is queued.
	 */
	public void deletePlaylist(String playlistId) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "deletePlaylist, playlistId=" + playlistId);

			beatDB.deletePlaylist(playlistId);
			sendPlaylistDeleted(playlistId);

			List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(20, 18);

			for (int i = 0; i < actions.size(); i++) {
				BasePendingAction action = actions.get(i);
				switch (action.getType()) {
					case 18:
						if (((PatchPlaylistAction) action).getPlaylistId().equals(playlistId)) {
							beatDB.deletePendingAction(action.getId());
							Logger.i(".changes       ", "deletePlaylist, delete useless action");
						}
						break;
					case 20:
						if (((CreatePlaylistsAction) action).getPlaylistId().equals(playlistId)) {
							beatDB.deletePendingAction(action.getId());
							Logger.i(".changes       ", "deletePlaylist, delete useless action");
							return;
						}
						break;
				}
			}

			beatDB.addPendingAction(19, playlistId, null);
			pushLocalChanges();
		}
	}

	/**
	 * If a type 16 delete is already queued for this bookmark, nothing more is queued. If its type
	 * 17 create is still pending, the create is removed and no delete is queued. Otherwise type 16
	 * is queued and a push is scheduled.
	 */
	public void deleteBookmark(String bookmarkId) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "deleteBookmark, bookmarkId=" + bookmarkId);

			beatDB.deleteBookmark(bookmarkId);
			sendBookmarkDeleted(bookmarkId);

			List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(17, 16);

			for (int i = 0; i < actions.size(); i++) {
				BasePendingAction action = actions.get(i);
				switch (action.getType()) {
					case 16:
						if (((DeleteBookmarkAction) action).getBookmarkId().equals(bookmarkId)) {
							Logger.i(".changes       ", "deleteBookmark, delete useless action");
							return;
						}
						break;
					case 17:
						if (((CreateBookmarkAction) action).getBookmarkId().equals(bookmarkId)) {
							beatDB.deletePendingAction(action.getId());
							Logger.i(".changes       ", "deleteBookmark, delete useless action");
							return;
						}
						break;
				}
			}
			beatDB.addPendingAction(16, bookmarkId, null);
			pushLocalChanges();
		}
	}

	/**
	 * Follows deletePlaylist for groups with types 13, 15 and 14, but sends no delete broadcast.
	 */
	public void deleteGroupOfAlbums(String groupOfAlbumsId) {
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "deleteGroupOfAlbums, GroupsOfAlbumsId=" + groupOfAlbumsId);

			beatDB.deleteGroupOfAlbums(groupOfAlbumsId);

			List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(15, 13);

			for (int i = 0; i < actions.size(); i++) {
				BasePendingAction action = actions.get(i);
				switch (action.getType()) {
					case 13:
						if (((PatchGroupOfAlbumsAction) action).getGroupOfAlbumsId().equals(groupOfAlbumsId)) {
							beatDB.deletePendingAction(action.getId());
							Logger.i(".changes       ", "deleteGroupOfAlbums, delete useless action");
						}
						break;
					case 15:
						if (((CreateGroupOfAlbumsAction) action).getGroupOfAlbumsId().equals(groupOfAlbumsId)) {
							beatDB.deletePendingAction(action.getId());
							Logger.i(".changes       ", "deleteGroupOfAlbums, delete useless action");
							return;
						}
						break;
				}
			}

			beatDB.addPendingAction(14, groupOfAlbumsId, null);
			pushLocalChanges();
		}
	}

	/**
	 * Blank ids are ignored. The album is marked finished locally, then put at the front of the
	 * first group beatDB returns for the value 6. When there is none, the finished-releases list
	 * is fetched from the network and used instead.
	 */
	public void markReleaseAsFinished(String albumId) {
		if (!ValidationUtils.present(albumId)) return;
		synchronized (ChangesManager.class) {
			Logger.i(".changes       ", "markReleaseAsFinished, albumId = " + albumId);
			beatDB.markAlbumAsFinished(albumId);

			ArrayList<GroupsOfAlbums> groupOfAlbums = beatDB.getGroupsOfAlbums(6);
			if (groupOfAlbums.size() > 0) {
				addAlbumToGroupOfAlbums(albumId, groupOfAlbums.get(0));
				FinishedReleasesInformer.reset();
				amplitudeEventHelper.logFinishBook(albumId);
			} else {
				// The fetch starts from a pool thread, so its callback runs outside this
				// synchronized block.
				threadPoolExecutor.execute(() -> {
					RequestV2FinishedReleases requestFinishedReleases = new RequestV2FinishedReleases();
					requestFinishedReleases.setRequestType("network");
					requestFinishedReleases.exec((result, isFromCache) -> {
						addAlbumToGroupOfAlbums(albumId, result.data);
						FinishedReleasesInformer.reset();
						amplitudeEventHelper.logFinishBook(albumId);
					});
				});
			}
		}
	}

	/**
	 * A null group returns without changes. Otherwise the method saves the group, queues type 13
	 * every time and schedules a push, and it skips the modified broadcast for the
	 * finished-releases group.
	 */
	private void addAlbumToGroupOfAlbums(String albumId, GroupsOfAlbums finished) {
		if (finished == null) return;
		// finished.albums must be non-null. Index 0 puts the album first in the group.
		finished.albums.add(0, new AlbumInfo(albumId));
		beatDB.updateSingleGroupOfAlbums(finished, false);
		beatDB.addPendingAction(13, finished.id, null);
		if (!finished.id.equals(FinishedReleasesInformer.getFinishedId()))
			sendGroupOfAlbumsModified(finished.id);
		pushLocalChanges();
	}


	/**
	 * Every broadcast shares the action no.rensavo.DATA_MODIFIED. Receivers can tell them apart only
	 * by the DataType value and the extra key names, so these strings must not change without the
	 * receivers.
	 */
	void sendTrackModified(String trackId) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "track");
		intent.putExtra("TrackId", trackId);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendAlbumModified(String albumId, boolean inFavourite) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "albumWithTracks");
		intent.putExtra("AlbumId", albumId);
		intent.putExtra("IsFavorite", inFavourite);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	/**
	 * These three overloads share the playlistWithTracks type and differ only in the extra they
	 * add: none, IsFavorite or Title. The add-to-playlist callbacks send a null Title.
	 */
	void sendPlaylistModified(String playlistId) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "playlistWithTracks");
		intent.putExtra("PlaylistId", playlistId);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendPlaylistModified(String playlistId, boolean isFavourite) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "playlistWithTracks");
		intent.putExtra("PlaylistId", playlistId);
		intent.putExtra("IsFavorite", isFavourite);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendPlaylistModified(String playlistId, String title) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "playlistWithTracks");
		intent.putExtra("PlaylistId", playlistId);
		intent.putExtra("Title", title);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendArtistModified(String artistId, boolean isFavourite) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "artist");
		intent.putExtra("ArtistId", artistId);
		intent.putExtra("IsFavorite", isFavourite);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendUserModified(String userId) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "user");
		intent.putExtra("UserId", userId);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	/**
	 * V2ApiResult holds a PlaylistType here, an id string in the delete broadcasts, and a Bookmark
	 * or Rating elsewhere, so receivers must read it according to DataType. addTrackToPlaylist
	 * passes null for the playlist.
	 */
	void sendPlaylistCreated(String playlistId, PlaylistType playlist) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "writablePlaylists");
		intent.putExtra("PlaylistId", playlistId);
		intent.putExtra("V2ApiResult", playlist);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendPlaylistDeleted(String playlistId) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "DeletePlaylist");
		intent.putExtra("V2ApiResult", playlistId);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	/**
	 * Used both for new groups and for album additions, which pass null for the group object.
	 */
	void sendGroupOfAlbumsCreated(String groupOfAlbumsId, GroupsOfAlbums groupsOfAlbums) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "writableGroupOfAlbums");
		intent.putExtra("GroupId", groupOfAlbumsId);
		intent.putExtra("V2ApiResult", groupsOfAlbums);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	/**
	 * Shares writableGroupOfAlbums with the created broadcast. Receivers get only GroupId here,
	 * and GroupId plus Title in the next overload.
	 */
	void sendGroupOfAlbumsModified(String groupOfAlbumsId) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "writableGroupOfAlbums");
		intent.putExtra("GroupId", groupOfAlbumsId);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendGroupOfAlbumsModified(String groupOfAlbumsId, String title) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "writableGroupOfAlbums");
		intent.putExtra("GroupId", groupOfAlbumsId);
		intent.putExtra("Title", title);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendGroupOfAlbumsDeleted(String groupOfAlbumsId) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "DeleteGroupOfAlbums");
		intent.putExtra("V2ApiResult", groupOfAlbumsId);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	void sendBookmarkCreated(Bookmark bookmark) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "CreateBookmark");
		intent.putExtra("V2ApiResult", bookmark);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	/**
	 * The release id is sent under AlbumId, the same key that sendAlbumModified uses.
	 */
	void sendUserRatingModified(String releaseId, Rating rating) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "userRating");
		intent.putExtra("V2ApiResult", rating);
		intent.putExtra("AlbumId", releaseId);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	/**
	 * Pairs with sendBookmarkCreated, but its V2ApiResult is the id string, not a Bookmark.
	 */
	void sendBookmarkDeleted(String bookmarkId) {
		Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
		intent.putExtra("DataType", "RequestV2DeleteBookmark");
		intent.putExtra("V2ApiResult", bookmarkId);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}

	/**
	 * Each setter fills a collaborator that the constructor leaves null. Methods that use beatDB,
	 * loginManager or restAPI throw a NullPointerException if they are called before these are
	 * set.
	 */
	public void setBeatDB(BeatDB beatDB) {
		this.beatDB = beatDB;
	}

	public void setLoginManager(LoginManager loginManager) {
		this.loginManager = loginManager;
	}

	public void setRestAPI(RestAPI restAPI) {
		this.restAPI = restAPI;
	}

	/**
	 * networkManager is read only by favouriteTrack.
	 */
	public void setNetworkManager(NetworkManager networkManager) {
		this.networkManager = networkManager;
	}

	/**
	 * offlineManager is used only by the add-to-playlist methods when they start downloads.
	 */
	public void setOfflineManager(OfflineManager offlineManager){
		this.offlineManager = offlineManager;
	}

	/**
	 * amplitudeEventHelper is called by createBookmark, favouriteRelease, the public
	 * addAlbumToGroupOfAlbums and the finished-release path.
	 */
	public void setAmplitudeEventHelper(AmplitudeEventHelper amplitudeEventHelper) {
		this.amplitudeEventHelper = amplitudeEventHelper;
	}
}
