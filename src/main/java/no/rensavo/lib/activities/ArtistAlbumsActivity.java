/*
 * Shows one album with its artist's information in a list that local broadcasts keep up to date.
 * onCreate reads the album id from launch extras, or from the last segment of a link's path, then
 * builds the adapter model and the adapter. onResume registers the receivers and requests the
 * album. The first matching album result fills the model, requests the artist's extended info when
 * it was missing, and can start playback. The other receivers only rebind rows when tracks, sync
 * state, playback or favourite status change, and onPause removes every receiver.
 */
package no.rensavo.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.recycler.ArtistAlbumAdapter;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.model.AlbumExtendInfo;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.ArtistAlbumAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * The screen is keyed by trackContainerId, which onCreate sets. Every album result is compared
 * with it, so results for other albums leave the page unchanged.
 */
public class ArtistAlbumsActivity extends BaseTracklistActivity {
	@BindView(R.id.rvAlbums)
	RecyclerView	rvAlbums;
	@BindView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout	swipeRefreshLayout;
	@BindView(R.id.contentLayoutStub)
	LinearLayout	contentLayoutStub;
	@BindView(R.id.rlEmpty)
	RelativeLayout	rlEmpty;
	@BindView(R.id.txtMessage)
	TextView	txtMessage;
	@BindView(R.id.rlRoot)
	RelativeLayout	rlRoot;

	ArtistAlbumAdapter aArtistAlbumAdapter;
	/**
	 * Holds the album and its tracks. The adapter reads from it, and the receivers below either
	 * update it or ask the adapter to rebind.
	 */
	private ArtistAlbumAdapterModel mArtistAlbumAdapterModel;

	public boolean acceptsRefresh = false;

	/**
	 * False until the first onResume. It decides whether onResume runs a full refreshData, with
	 * the spinner, or only a quiet album re-request.
	 */
	public boolean contentLoaded = false;
	/**
	 * Guards autoplay so the album is started at most once per activity instance.
	 */
	private boolean isFirstLaunch = true;
	/**
	 * Taken from an action bar layout inflated in onCreate. The artist name is written here when
	 * the album arrives.
	 */
	TextView	tvTitleAction;
	ImageButton	ibBack;

	@OnClick(R.id.ivBack)
	public void onBacked(){
		finish();
	}

	BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each DATA_ARRIVED broadcast names the request it answers in DataType. Types not
			// listed below are ignored.
			final String datatype = intent.getStringExtra("DataType");
			switch (datatype) {
				case "GetAlbumV2":

					final V2Result<AlbumType> albumResult = intent.getParcelableExtra("V2ApiResult");
					// Stops the spinner on both success and failure, because either one ends the
					// request that refreshData started.
					swipeRefreshLayout.setRefreshing(false);
					// A failed or empty result shows a message only when disconnected or in
					// offline mode. If the device is connected and online, the message view keeps
					// its current state.
					if (albumResult.errorRetrofit != null || albumResult.data == null) {
						if (!NetworkManager.get().connected()) {
							txtMessage.setText(R.string.warning_no_sync_available);
							txtMessage.setVisibility(View.VISIBLE);
						} else if (NetworkManager.get().inOfflineMode()) {
							txtMessage.setText(R.string.pref_offline_sync_toast);
							txtMessage.setVisibility(View.VISIBLE);
						}
					} else {
						txtMessage.setVisibility(View.GONE);

						final AlbumType albumTypeReceived = albumResult.data;

						final boolean playingInQueue = PlaybackController.get().isPlaying();

						// Autoplay needs all of these: nothing already playing, a logged-in
						// subscriber, no play started yet, and the result being this screen's
						// album. Example: if a queue is playing, this is skipped and isFirstLaunch
						// stays true, so a later result can still autoplay.
						if (!playingInQueue && !LoginManager.get().isVisitor() && LoginManager.get().hasSubscription() && isFirstLaunch
								&& trackContainerId.equals(albumTypeReceived.getId())) {
							// Plays the tracks from index 0, with the album as the stream context.
							PlaybackController.get().playTrackConfig(albumTypeReceived.getTracks(), PlaybackController.HowPlay.PLAY_NOW, 0, -1L,
																	new StreamContext(albumTypeReceived.getId(), StreamContext.EntityType.ALBUM));
							isFirstLaunch = false;
						}

						// Results for other albums arrive on the same broadcast, so only this
						// album's result updates the page.
						if (trackContainerId.equals(albumTypeReceived.getId())) {
							// A link names no artist: the artist's part of the page is asked for once the album names it.
							if (mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().artistId == null)
								DataProvider.get().requestAlbumFullInfo(albumTypeReceived.getId(), albumTypeReceived.getAlbumInfo().artistId);
							tvTitleAction.setText(albumTypeReceived.getAlbumInfo().artist);
							rvAlbums.setVisibility(View.VISIBLE);
							// The artistId check above must run before this line, because it reads
							// the model's old album info, which setAlbumType replaces.
							mArtistAlbumAdapterModel.setAlbumType(albumTypeReceived);

							acceptsRefresh = false;
						}
					}
					break;

				// Handled separately so that answers meant for a different album can be dropped by
				// album id.
				case "albumFullInfo":
					processArtistExtendInfo(intent);
					break;

				// When track data arrives, the model is only told to refresh its tracks.
				case "GetTrackV2":
					mArtistAlbumAdapterModel.notifyTracks();
					break;
			}
		}
	};

	/**
	 * Requests the album from the database and the network. Extended info is requested only when
	 * an artist id is already known; a link launch has none, so dataReceiver asks for it once the
	 * album names the artist.
	 */
	private void refreshData() {
		DataProvider.get().requestAlbum(mArtistAlbumAdapterModel.getAlbumType().getId(), "db_and_network");
		if (mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().artistId != null)
			DataProvider.get().requestAlbumFullInfo(mArtistAlbumAdapterModel.getAlbumType().getId(),mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().artistId);

		swipeRefreshLayout.setRefreshing(true);
	}

	public ArtistAlbumAdapterModel getArtistAlbumAdapterModel(){
		return mArtistAlbumAdapterModel;
	}

	/**
	 * Returns a launch intent that will start this activity.
	 */
	public static Intent getLaunchIntent(final Context context, final AlbumInfo albumInfo) {
		// Puts the album id, artist id and title under the keys that onCreate reads back.
		Intent intent = new Intent(context, ArtistAlbumsActivity.class);
		intent.putExtra("AlbumId", albumInfo.id);
		intent.putExtra("ArtistId", albumInfo.artistId);
		intent.putExtra("AlbumTitle", albumInfo.title);
		return intent;
	}
	public static Intent getLaunchIntent(final Context context, final AlbumInfo albumInfo, final String fromAlbumId) {
		Intent intent = new Intent(context, ArtistAlbumsActivity.class);
		intent.putExtra("AlbumId", albumInfo.id);
		intent.putExtra("ArtistId", albumInfo.artistId);
		intent.putExtra("AlbumTitle", albumInfo.title);
		intent.putExtra("FromAlbumId", fromAlbumId);
		return intent;
	}

	/**
	 * Builds the same extras from a track's album fields, so a track can open its album.
	 */
	public static Intent getLaunchIntent(final Context context, final Track track) {
		Intent intent = new Intent(context, ArtistAlbumsActivity.class);
		intent.putExtra("AlbumId", track.albumId);
		intent.putExtra("ArtistId", track.artistId);
		intent.putExtra("AlbumTitle", track.albumTitle);
		return intent;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// dataModifiedReceiver and albumDataModifiedReceiver both listen to DATA_MODIFIED, and
		// each filters on its own DataType.
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(playerReceiver, new IntentFilter("no.rensavo.PLAYBACK"));
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataModifiedReceiver, new IntentFilter("no.rensavo.DATA_MODIFIED"));
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(offlineSyncReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(albumDataModifiedReceiver, new IntentFilter("no.rensavo.DATA_MODIFIED"));
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(radioChange, new IntentFilter("no.rensavo.PLAY_BACK_CONTROLLER_RADIO_CHANGE"));

		// The first resume does the full refresh. Later resumes rebind the rows for state that
		// changed while paused and re-request only the album, without the spinner.
		if (!contentLoaded) {
			refreshData();
			contentLoaded = true;
		} else {
			if (aArtistAlbumAdapter != null) {
				aArtistAlbumAdapter.notifyDataSetChanged();
			}
			DataProvider.get().requestAlbum(mArtistAlbumAdapterModel.getAlbumType().getId(),"db_and_network");
		}
		contentLayoutStub.setVisibility(View.VISIBLE);
	}
	BroadcastReceiver radioChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast is ignored when the list or the adapter is not set.
			if (rvAlbums != null && aArtistAlbumAdapter != null) {
				aArtistAlbumAdapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	protected void onPause() {
		// Removes every receiver that onResume registered, so no broadcast reaches the views while
		// the screen is paused.
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataModifiedReceiver);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(albumDataModifiedReceiver);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(offlineSyncReceiver);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(radioChange);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(playerReceiver);
		super.onPause();

	}

	// Refreshes the album list according to the offline sync event type
	   BroadcastReceiver offlineSyncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final OfflineSyncEvent syncEvent = intent.getParcelableExtra("OfflineSyncEvent");

			// Types 1 and 4 rebind only if the event's track belongs to this album. Type 3 always
			// rebinds, and type 5 rebinds only when NetworkManager reports that syncing is not
			// possible. Other types are ignored.
			if (syncEvent.type == 1 || syncEvent.type == 4) {
				updateView(syncEvent.trackId);
			} else if (syncEvent.type == 3){
				if (rvAlbums == null || rvAlbums.getAdapter() == null || mArtistAlbumAdapterModel.getTracks() == null)
					return;
				if (aArtistAlbumAdapter != null) {
					aArtistAlbumAdapter.notifyDataSetChanged();
				}
			} else if (syncEvent.type == 5){
				if (rvAlbums == null || rvAlbums.getAdapter() == null || mArtistAlbumAdapterModel.getTracks() == null)
					return;

				if (!NetworkManager.get().canSync()) {
					if (aArtistAlbumAdapter != null) {
						aArtistAlbumAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Rebinds every row when trackId is "-1" or names a track in the model. Example: "-1" skips
	 * the loop, while an id that is not in this album leaves the list untouched. Missing views,
	 * adapter, tracks or id end the method early.
	 */
	private void updateView(String trackId) {

		if (rvAlbums == null || rvAlbums.getAdapter() == null || mArtistAlbumAdapterModel.getTracks() == null || trackId == null)
			return;

		if (trackId.equals("-1")) {
			if (aArtistAlbumAdapter != null) {
				aArtistAlbumAdapter.notifyDataSetChanged();
			}
			return;
		}

		for (Track track : mArtistAlbumAdapterModel.getTracks()) {
			if (track.id.equals(trackId)) {
				if (aArtistAlbumAdapter != null) {
					aArtistAlbumAdapter.notifyDataSetChanged();
				}
				return;
			}
		}
	}

	   BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every playback broadcast rebinds every row.
			aArtistAlbumAdapter.notifyDataSetChanged();
		}
	};

	BroadcastReceiver dataModifiedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String datatype = intent.getStringExtra("DataType");
			// Only track changes matter here. The model refreshes once if the changed track is in
			// this album, and the loop stops at the first match.
			if (datatype.equals("track")) {
				final String trackId = intent.getStringExtra("TrackId");
				if (mArtistAlbumAdapterModel.getTracks() == null) {
					return;
				}
				for (int i = 0; i < mArtistAlbumAdapterModel.getTracks().size(); i++) {
					if (mArtistAlbumAdapterModel.getTracks().get(i).getTrackInfo().id.equals(trackId)) {
						mArtistAlbumAdapterModel.notifyTracks();
						return;
					}
				}
			}
		}
	};


	private BroadcastReceiver albumDataModifiedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String datatype = intent.getStringExtra("DataType");
			// Handles only album favourite changes. The album id is matched case-insensitively,
			// the flag is copied into the model, and only adapter position 1 is rebound.
			if (datatype.equals("albumWithTracks")) {
				String albumId = intent.getStringExtra("AlbumId");
				boolean isFavoriteAlbum = intent.getBooleanExtra("IsFavorite", false);
				if(mArtistAlbumAdapterModel==null|| mArtistAlbumAdapterModel.getAlbumType()==null)return;
				if (mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().id.equalsIgnoreCase(albumId)) {
					mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().isFavourite=isFavoriteAlbum;
					aArtistAlbumAdapter.notifyItemChanged(1);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		RuntimeLogger.add("ArtistAlbumsActivity.onCreate",false);

		// Starts as an empty AlbumInfo that the intent fills.
		AlbumInfo albumInfo = new AlbumInfo();

		Intent i = getIntent();
		// With no action, the launch came from getLaunchIntent extras. With an action, the id is
		// the last path segment of the data URI; for example, path /x/42 gives id 42 with no
		// artist id. If there is no data URI, the id stays null.
		if (!ValidationUtils.present(i.getAction())){
			albumInfo.id = getIntent().getStringExtra("AlbumId");
			albumInfo.artistId = getIntent().getStringExtra("ArtistId");
			albumInfo.title = getIntent().getStringExtra("AlbumTitle");
			albumInfo.coverUrl = getIntent().getStringExtra("CoverUrl");

			trackContainerId = albumInfo.id;

		} else {
			Uri data = i.getData();
			if(data != null){
				String path = data.getPath();
				albumInfo.id = path.substring(path.lastIndexOf('/') + 1);
				trackContainerId = albumInfo.id;
			}
		}
		RuntimeLogger.add("Requested album="+albumInfo.id+",requestedArtist="+albumInfo.artistId,false);

		((DefaultItemAnimator) rvAlbums.getItemAnimator()).setSupportsChangeAnimations(false);
		mArtistAlbumAdapterModel = new ArtistAlbumAdapterModel(rvAlbums,albumInfo);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		rvAlbums.setLayoutManager(layoutManager);
		aArtistAlbumAdapter = new ArtistAlbumAdapter(this, mArtistAlbumAdapterModel);
		rvAlbums.setAdapter(aArtistAlbumAdapter);
		// The list stays invisible until a matching album result arrives in dataReceiver.
		rvAlbums.setVisibility(View.INVISIBLE);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
		swipeRefreshLayout.setOnRefreshListener(() -> refreshData());

		// Preloads the offline text; dataReceiver decides whether it is shown.
		txtMessage.setText(R.string.warning_no_sync_available);

		// Inflated without a parent. Only its title and back button are kept, in fields.
		View view = LayoutInflater.from(this).inflate(
				R.layout.action_bar_album,null);
		tvTitleAction=view.findViewById(R.id.tvTitle);
		ibBack=view.findViewById(R.id.ibBack);
		ibBack.setOnClickListener(v->onBackPressed());


	}
	private void processArtistExtendInfo(Intent intent){
		V2Result<AlbumExtendInfo> albumDataResult = intent.getParcelableExtra("V2ApiResult");
		// A failure is only logged. A success is applied only if it answers the album currently
		// held in the model.
		if (albumDataResult.errorRetrofit != null || albumDataResult.data == null) {
			Logger.e(".v2api         ","Error obtaining artist data, artistId="+ mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().artistId);
		} else {
			if (!albumDataResult.data.getRequestAlbumId().equals(mArtistAlbumAdapterModel.getAlbumType().getId())) {
				return;
			}
			mArtistAlbumAdapterModel.setAlbumExtendInfo(albumDataResult.data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When this screen is the only activity in its task, going back starts SyncActivity.
		if (isTaskRoot()) {
			startActivity(new Intent(this, SyncActivity.class));
			finish();
		}
	}

	@Override
	int getLayout() {
		return R.layout.activity_album;
	}
}
