/*
 * Shows track search results either as a full list that can load more pages or as a short preview
 * that cannot scroll, chosen by a boolean argument that newInstance sets. On resume it registers
 * local broadcast receivers and builds the list and adapter, seeding them from a searcher's cached
 * tracks when there are any. It then starts a search unless the adapter already holds tracks for
 * the query the searcher has cached. Result broadcasts append tracks to the inherited tracks list,
 * which the adapter is built over, and tell the adapter whether more results can follow. Taps and
 * context-menu choices turn that same list into playback requests or into favourite, playlist and
 * offline changes.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.AddToPlaylistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseTabActivity;
import no.rensavo.lib.activities.SearchResultsArtistActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.adapters.SearchResultTracksAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.events.SearchEventTracks;
import no.rensavo.lib.manager.BatchSearcher;
import no.rensavo.lib.manager.TrackSearcher;
import no.rensavo.lib.model.Progress;
import no.rensavo.lib.model.TempTrackContainer;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.BeatPlaybackParams;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.ProgressesManager;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class SearchResultsTracksFragment extends BaseTracklistFragment {

	/**
	 * Key of the boolean argument that selects preview mode; every read of it goes through the
	 * bundle that newInstance attaches.
	 */
	private static final String EXTRA_PREVIEW_MODE = "no.rensavo.lib.fragments.SearchResultsTracksFragment.preview_mode";

	/**
	 * Appends each page of results as it arrives; only an event marked as the initial search first
	 * empties the adapter's items, so later pages follow the earlier ones.
	 */
	BroadcastReceiver searchResultsReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, android.content.Intent intent) {
			if (intent.hasExtra("SearchResultEventTracks")) {
				SearchEventTracks event =
					intent.getParcelableExtra("SearchResultEventTracks");

				if (event.isInitialSearch()) {
					((SearchResultTracksAdapter) adapter).getItems().clear();
				}

				addResults(event);
			}
		}
	};

	/**
	 * A new search rebuilds the list with forceApply, so an existing adapter is cleared before
	 * results come in; preview mode never starts its own search here.
	 */
	BroadcastReceiver newSearchRequestedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initListView(true);

			if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
				String query = intent.getStringExtra("SearchQuery");
				TrackSearcher.get().search(query);
			}
		}
	};

	BroadcastReceiver radioChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rows are redrawn only while the fragment is attached and initListView has already
			// set the list and adapter.
			if (isAdded() && listView != null && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String type = intent.getStringExtra("DataType");

			// Only track data refreshes the rows; other data types arriving on the same action are
			// ignored.
			if (type.equals("GetTrackV2") && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Preview mode is stored in the arguments rather than a field, so Android keeps it when it
	 * recreates the fragment.
	 */
	public static SearchResultsTracksFragment newInstance(boolean preview) {
		SearchResultsTracksFragment f = new SearchResultsTracksFragment();
		Bundle bdl = new Bundle();
		bdl.putBoolean(EXTRA_PREVIEW_MODE, preview);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_playlist_download, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		LocalBroadcastManager.getInstance(getActivity())
			.registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));

		LocalBroadcastManager.getInstance(BeatApp.getAppContext())
			.registerReceiver(newSearchRequestedReceiver, new IntentFilter("no.rensavo.SEARCH_REQUESTED"));

		LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
			.registerReceiver(searchResultsReceiver, new IntentFilter("no.rensavo.SEARCH_RESULT"));

		LocalBroadcastManager.getInstance(BeatApp.getAppContext())
			.registerReceiver(offlineSyncReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));

		LocalBroadcastManager.getInstance(BeatApp.getAppContext())
			.registerReceiver(radioChange, new IntentFilter("no.rensavo.PLAY_BACK_CONTROLLER_RADIO_CHANGE"));

		// With forceApply false, initListView does nothing once an adapter exists, so coming back
		// to this screen keeps the loaded rows.
		initListView(false);
		restoreListState();

		if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
			// The query stays empty when the host activity is neither search screen, and the
			// search below then runs with an empty string.
			String query = "";

			if (getActivity() instanceof SearchResultsSubActivity) {
				SearchResultsSubActivity searchActivity = (SearchResultsSubActivity) getActivity();
				query = searchActivity.getQuery();
			} else if (getActivity() instanceof SearchResultsArtistActivity) {
				SearchResultsArtistActivity artistActivity = (SearchResultsArtistActivity) getActivity();
				query = artistActivity.getArtistTitle();
			}

			// The search is skipped when rows are already shown for the searcher's cached query;
			// for example, returning with query "rock" cached as "rock" and 20 tracks loaded
			// starts no new request.
			if (adapter != null
				&& ((SearchResultTracksAdapter) adapter).getTracks() != null
				&& !((SearchResultTracksAdapter) adapter).getTracks().isEmpty()
				&& query.equals(TrackSearcher.get().cachedQuery)) {
				return;
			}

			TrackSearcher.get().search(query);
		}
	}

	@Override
	public void onPause() {
		// Unregisters every receiver that onResume registered, so no broadcast reaches the
		// fragment while it is paused.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(dataReceiver);
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(newSearchRequestedReceiver);
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(searchResultsReceiver);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(offlineSyncReceiver);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(radioChange);

		super.onPause();
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Positions at or beyond the number of tracks get no menu, because the adapter can count
		// rows that are not tracks.
		if (info.position >= ((SearchResultTracksAdapter) adapter).getTracks().size()) {
			return;
		}

		getActivity().getMenuInflater().inflate(R.menu.track_menu, menu);

		Track track = ((SearchResultTracksAdapter) adapter).getTracks().get(info.position);

		// Exactly one of the add or remove favourite items is shown, depending on the track's
		// current flag; the download items follow the same pattern using the offline status.
		MenuItem item = menu.findItem(R.id.trackmenu_add_to_favourites);
		item.setVisible(!track.isFavourite);

		item = menu.findItem(R.id.trackmenu_remove_from_favourites);
		item.setVisible(track.isFavourite);

		item = menu.findItem(R.id.trackmenu_share_facebook);
		item.setVisible(BeatApp.solver().socialEnabled());

		menu.findItem(R.id.trackmenu_retry_download).setVisible(false);
		menu.findItem(R.id.trackmenu_remove_from_playlist).setVisible(false);
		menu.findItem(R.id.trackmenu_download).setVisible(!track.hasOfflineStatus());
		menu.findItem(R.id.trackmenu_remove_download).setVisible(track.hasOfflineStatus());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Android offers a context item to each fragment in turn, so only the visible fragment on
		// the first tab handles it; returning false lets the next fragment try.
		if (getUserVisibleHint()) {

			if (getActivity() instanceof BaseTabActivity &&
				((BaseTabActivity) getActivity()).getCurrentTab() != 0) {
				return false;
			}

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Track track = ((SearchResultTracksAdapter) adapter).getTracks().get(info.position);
			final int id = item.getItemId();

			// Every action except sharing and exploring the album needs a logged-in user with a
			// subscription; anyone else sees the blur dialog, and the selection counts as handled.
			if (id != R.id.trackmenu_share_facebook &&
				id != R.id.trackmenu_explore_album &&
				id != R.id.albummenu_share_facebook) {

				if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
					AlertDialogContextMenu.createBlurDialog(getActivity());
					return true;
				}
			}

			if (id == R.id.trackmenu_explore_album) {
				startActivity(ArtistAlbumsActivity.getLaunchIntent(getActivity(), track));
			} else if (id == R.id.trackmenu_add_to_playlist) {
				Intent i = new Intent(getActivity(), AddToPlaylistActivity.class);
				i.putExtra("TrackId", track.getTrackInfo().getId());
				startActivity(i);
			} else if (id == R.id.trackmenu_add_to_favourites) {
				// The local flag changes at once, so the next menu opened for this track shows the
				// opposite option while ChangesManager records the change.
				track.isFavourite = true;
				ChangesManager.get().favouriteTrack(track.getTrackInfo().getId(), true);
			} else if (id == R.id.trackmenu_remove_from_favourites) {
				track.isFavourite = false;
				ChangesManager.get().favouriteTrack(track.getTrackInfo().getId(), false);
			} else if (id == R.id.trackmenu_share_facebook) {
				publishTrack(track.getTrackInfo().getId());
			} else if (id == R.id.trackmenu_download) {
				DataProvider.get().setTrackOffline(getActivity(), track, true, null);
			} else if (id == R.id.trackmenu_remove_download) {
				DataProvider.get().setTrackOffline(getActivity(), track, false, null);
			}
		}
		return super.onContextItemSelected(item);
	}

	public void addResults(SearchEventTracks result) {
		listView.setDivider(getResources().getDrawable(R.drawable.divider_new_small));
		SearchResultTracksAdapter adapter = (SearchResultTracksAdapter) this.adapter;

		ArrayList<String> ids = new ArrayList<>();
		for (Track track : result.getTracks()) {
			ids.add(track.id);
		}

		tracks.addAll(result.getTracks());
		adapter.notifyDataSetChanged();
		// Preview mode never offers more results; otherwise the event's more-available flag
		// decides whether the adapter shows itself as continuable.
		if (getArguments().getBoolean(EXTRA_PREVIEW_MODE) || !result.isMoreAvailable()) {
			adapter.noMoreResults();
		} else {
			adapter.canBeContinued();
		}

		setProperListViewHeight();
	}

	/**
	 * In preview mode the list gets a fixed height of count rows, each a cover plus a small
	 * divider, where count is min(4, getCount() - 1), or the artist screen's maxCount in place of
	 * 4. For example, 10 adapter rows give count 4, while 3 rows give count 2. An empty adapter
	 * gets height 0, which avoids a count of -1.
	 */
	private void setProperListViewHeight() {
		if (getArguments().getBoolean(EXTRA_PREVIEW_MODE, false)) {
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			int count = Math.min(4, adapter.getCount() - 1);
			if (getActivity() instanceof SearchResultsArtistActivity) {
				count = Math.min(SearchResultsArtistActivity.maxCount, adapter.getCount() - 1);
			}
			params.height = (adapter.getCount() == 0) ? 0 : (int) ((getResources().getDimension(R.dimen.cover_m)
				+ getResources().getDimension(R.dimen.small_divider_height))
				* (count));
			listView.setLayoutParams(params);
			listView.setPadding(0, 0, 0, 0);

			// Action 2 is MotionEvent.ACTION_MOVE; consuming only moves stops the list from
			// scrolling while taps still reach it.
			listView.setOnTouchListener((v, event) -> event.getAction() == 2);
			// disable scrolling functionality
		}
	}

	/**
	 * Without forceApply this runs only until an adapter exists. With forceApply and an existing
	 * adapter, it clears that adapter's results. With no adapter yet, a forced call or a missing
	 * cache gives an empty adapter with no divider; otherwise the cached tracks are copied in and
	 * TrackSearcher.canContinue decides whether the list can load more.
	 */
	private void initListView(boolean forceApply) {
		if (adapter != null && !forceApply) {
			return;
		}

		// getView() must already return the inflated layout, which holds when this is called from
		// onResume or from a broadcast received after it.
		listView = (DynamicListView) getView().findViewById(R.id.listView);

		if (adapter == null) {
			List<Track> tracks;
			if (getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
				tracks = BatchSearcher.get().cachedTrackItems;
			} else {
				tracks = TrackSearcher.get().cachedItems;
			}

			if (forceApply || tracks == null) {
				listView.setDivider(null);
				// Both branches build the adapter over this.tracks, the same list that addResults
				// appends to.
				adapter = new SearchResultTracksAdapter((AppCompatActivity) getActivity(), this.tracks);
			} else {
				listView.setDivider(getResources().getDrawable(R.drawable.divider_new_small));
				this.tracks.addAll(tracks);
				adapter = new SearchResultTracksAdapter((AppCompatActivity) getActivity(), this.tracks);

				// Preview mode always marks the list as finished, even when it was seeded from
				// BatchSearcher's cache.
				if (getArguments().getBoolean(EXTRA_PREVIEW_MODE) || !TrackSearcher.get().canContinue()) {
					((SearchResultTracksAdapter) adapter).noMoreResults();
				} else {
					((SearchResultTracksAdapter) adapter).canBeContinued();
				}
			}
		} else {
			listView.setDivider(getResources().getDrawable(R.drawable.divider_new_small));
			((SearchResultTracksAdapter) adapter).clearResults();
			adapter.notifyDataSetChanged();
		}

		listView.setAdapter(adapter);
		setProperListViewHeight();

		listView.setOnItemClickListener((adapterView, arg1, position, arg3) -> {
			// When nothing is playing, a tap plays the list at once from the tapped row, with
			// header rows subtracted from the position. During playback, a dialog lets the user
			// choose how to play instead.
			if (!PlaybackController.get().isPlaying()) {
				if (position - listView.getHeaderViewsCount() >= tracks.size()) {
					return;
				}
				playTrack(0, position - listView.getHeaderViewsCount());
			} else {
				if (position >= tracks.size()) {
					Toast.makeText(getActivity(), getResources().getString(R.string.adapter_error), Toast.LENGTH_SHORT).show();
					return;
				}

				new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
					.setTitle(tracks.get(position).title)
					.setSingleChoiceItems(R.array.play_variants, -1,
						(dialog, which) -> {
							// The index of the chosen dialog entry becomes playType, which
							// playTrack maps to a HowPlay value.
							playTrack(which, position);
							dialog.dismiss();
						}).show();
			}
		});

		registerForContextMenu(listView);
	}

	/**
	 * Queues the whole result list as a temporary container of track ids; offset picks the track
	 * it starts from. playType 0 means play now, 1 play next, 2 add to queue, and any other value
	 * play from the saved position.
	 */
	private void playTrack(int playType, int offset) {
		ArrayList<String> tracks = new ArrayList<>();
		for (Track track : SearchResultsTracksFragment.this.tracks) {
			tracks.add(track.id);
		}

		TempTrackContainer temp = new TempTrackContainer();
		temp.fillTrackIds(tracks, null);

		PlaybackController.HowPlay hows;

		if (playType == 0) {
			hows = PlaybackController.HowPlay.PLAY_NOW;
		} else if (playType == 1) {
			hows = PlaybackController.HowPlay.PLAY_NEXT;
		} else if (playType == 2) {
			hows = PlaybackController.HowPlay.ADD_TO_QUEUE;
		} else {
			hows = PlaybackController.HowPlay.PLAY_SEEK;
		}

		BeatPlaybackParams params = new BeatPlaybackParams();
		params.trackContainerId = temp.getId();
		params.offset = offset;
		params.startPlaying = true;
		params.trackPosition = 0L;

		if (hows.equals(PlaybackController.HowPlay.PLAY_SEEK)) {
			// The stored progress is looked up by the id of the track at offset in the container,
			// which was filled from the same list in the same order.
			Progress progress = ProgressesManager.get().getProgressByTrack(temp.getTracksInfo().get(offset).id);

			if (ValidationUtils.present(progress)) {
				// A saved stop position larger than the track's duration divided by 1000 restarts
				// the track from 0. For example, duration 180000 gives a limit of 180, so a stop
				// position of 200 starts at 0 and a stop position of 95 resumes at 95.
				if (progress.stop_position > SearchResultsTracksFragment.this.tracks.get(offset).duration / 1000) {
					params.trackPosition = 0L;
				} else {
					params.trackPosition = progress.stop_position;
				}
			}
		}
		// temporary track container
		params.trackContainerType = 3;

		// Playback starts with the container, the parameters and the chosen HowPlay value
		// together, after trackContainerType has marked the container as temporary.
		PlaybackController.get().playTempTrackContainer(params, temp, hows);
	}
}
