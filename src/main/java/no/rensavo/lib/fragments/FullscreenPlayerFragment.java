/*
 * Drives the full-screen player: a cover flow of album art and a queue list both read one
 * PlayQueueAdapterModel, while PlaybackController holds the playing position. A cover flow
 * selection index is the queue order plus one, and each swipe restarts a 1.5 second delayed
 * runnable that either plays the chosen track or snaps back from the two end positions. The
 * overridden callbacks endUpdateTrackInfo, endUpdateEpisodeInfo and updateUI fill in titles,
 * duration and progress, and switch the layout between track, episode and radio. Local broadcast
 * receivers are live from onResume to onPause, and onCreateView must compute coverSize before
 * bindViews builds the adapters.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.splashmusic.R;

import com.google.android.material.tabs.TabLayout;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.QueueActivity;
import no.rensavo.lib.activities.VideoPlayerActivity;
import no.rensavo.lib.adapters.CoverFlowAdapter;
import no.rensavo.lib.adapters.recycler.PlayQueueAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.DownloadProgressManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.Radio;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.PlayQueueAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.FormatHelper;
import no.rensavo.lib.utils.GAHelper;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RecyclerViewPoolManager;
import no.rensavo.lib.utils.RoundCornersTransform;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ShowDialogAlertReceiver;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.SlidingPlayerLayout;

import us.feras.ecogallery.EcoGalleryAdapterView;

public class FullscreenPlayerFragment extends BasePlayerFragment {
    /**
     * Adapter for the queue list, built in bindViews; myRunnable notifies it after the playing
     * position may have moved.
     */
    private PlayQueueAdapter aPlayQueueAdapter;
    /**
     * Shared by the queue list and the cover flow adapter. The tab listener switches it between
     * mode 1 (first tab) and mode 2 (second tab), and dataReceiver refills it.
     */
    private PlayQueueAdapterModel mPlayQueueAdapterModel;
    /**
     * Becomes true after the first onPause, so the fade and push-down transition is overridden
     * only once per fragment instance.
     */
    private boolean newAnimation = false;
    /**
     * Cover height in pixels, set by calculateSizes to 40% of the screen height. It must be set
     * before bindViews, which passes it to CoverFlowAdapter and uses it as the cover flow minimum
     * height.
     */
    int coverSize = 0;
    /**
     * Null until bindViews runs, which is why dataReceiver checks it before notifying.
     */
    private CoverFlowAdapter mAdapter;

    @BindView(R.id.coverflow)
    FancyCoverFlow mCoverFlow;

    /**
     * Static cover, made visible by updateUI only for radio; tracks and episodes use mCoverFlow
     * instead.
     */
    @BindView(R.id.imgCover)
    ImageView imgCover;
    @BindView(R.id.playerLayout)
    LinearLayout playerLayout;

    @BindView(R.id.txtTrackName)
    TextView txtTrackName;
    @BindView(R.id.txtArtistAndAlbum)
    TextView txtArtistAndAlbum;

    @BindView(R.id.llButtons)
    LinearLayout llButtons;

    /**
     * Cast button; its touch handling is set up in bindViews.
     */
    @BindView(R.id.mrbChrome)
    MediaRouteButton mrbChrome;
    @BindView(R.id.video_player_btn)
    FrameLayout videoPlayerBtn;

    @BindView(R.id.ivStreamingQuality)
    ImageView ivStreamingQuality;
    @BindView(R.id.ivFavDownload)
    ImageView ivFavDownload;
    @BindView(R.id.rpbDownload)
    RingProgressBar rpbDownload;
    @BindView(R.id.ivMore)
    ImageView ivMore;
    @BindView(R.id.llShuffle)
    LinearLayout llShuffle;
    @BindView(R.id.llRepeat)
    LinearLayout llRepeat;
    @BindView(R.id.llShuffleRepeat)
    LinearLayout llShuffleRepeat;
    @BindView(R.id.ivShuffle)
    ImageView ivShuffle;
    @BindView(R.id.ivRepeat)
    ImageView ivRepeat;
    @BindView(R.id.tvShuffle)
    TextView tvShuffle;
    @BindView(R.id.tvRepeat)
    TextView tvRepeat;
    @BindView(R.id.tvEdit)
    TextView tvEdit;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.rvQueue)
    RecyclerView rvQueue;
    @BindView(R.id.rlTitle)
    RelativeLayout rlTitle;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.llPlayerHeader)
    LinearLayout llPlayerHeader;
    @BindView(R.id.llPlayer)
    LinearLayout llPlayer;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; after that the
     * bound view fields are null.
     */
    Unbinder unbinder;

    /**
     * Handler() with no argument binds to the looper of the thread that creates the fragment. It
     * only ever carries myRunnable, so clearing all of its callbacks in bindFancyCoverFlow drops
     * nothing else.
     */
    private Handler mHandler = new Handler();
    /**
     * Runs 1500 ms after the last cover flow selection change. It turns the selected cover into a
     * playback position, or sends the selection back to a real track when it sits on either end.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the view has been unbound, the field is null and a late callback has nothing to
            // act on.
            if (mCoverFlow == null) {
                return;
            }
            // Stops a callback that fires while the fragment is hidden from starting playback.
            if (!isVisible()) {
                return;
            }
            // Indexes 1 to size map to queue order index minus 1. For example, with 5 tracks,
            // selection 3 plays order 2, but only if order 2 is not already current, so resting on
            // the playing cover does not restart it.
            if (mCoverFlow.getSelectedItemPosition() != 0 && mCoverFlow.getSelectedItemPosition() != mPlayQueueAdapterModel.getTracks().size() + 1) {
                if (PlaybackController.get().getPositionInOrder() != mCoverFlow.getSelectedItemPosition() - 1) {
                    PlaybackController.get().setPositionInOrder(mCoverFlow.getSelectedItemPosition() - 1);
                    PlaybackController.get().doPlayTrackContainer(true);
                }
            } else {
                //0 - means first
                if (mCoverFlow.getSelectedItemPosition() == 0) {
                    // Index 0: select cover 1 and play order 0. If that selection reports a new
                    // item, the restarted runnable finds index 1 matching order 0 and does not
                    // play again.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        mCoverFlow.setSelection(1);
                        PlaybackController.get().setPositionInOrder(0);
                        PlaybackController.get().doPlayTrackContainer(true);
                    });
                } else {
                    // Index size+1: select the last cover and play the last order. With 5 tracks,
                    // selection 6 becomes selection 5 and order 4.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        mCoverFlow.setSelection(mPlayQueueAdapterModel.getTracks().size());
                        PlaybackController.get().setPositionInOrder(mPlayQueueAdapterModel.getTracks().size() - 1);
                        PlaybackController.get().doPlayTrackContainer(true);
                    });
                }
            }
            // Refreshes the queue list for whichever branch ran, once the posted selection work
            // above has been queued.
            new Handler(Looper.getMainLooper()).post(() -> {
                aPlayQueueAdapter.notifyDataSetChanged();
            });
        }
    };


    /**
     * Fires on UPDATE_PLAYER_UI and refreshes only the repeat and shuffle buttons.
     */
    BroadcastReceiver updatePlayerUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRepeatShuffle();
        }
    };

    /**
     * Handles two actions: DATA_ARRIVED carrying a trackQueue result, which refills the queue, and
     * DATA_MODIFIED for a track, which refreshes the favourite state of the shown track.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("no.rensavo.DATA_ARRIVED".equalsIgnoreCase(intent.getAction())) {
                final String dataType = intent.getStringExtra("DataType");
                if (dataType.equals("trackQueue")) {
                    final ListData data = intent.getParcelableExtra("V2ApiResult");


                    // The model takes the first list from the result. The cover flow adapter is
                    // then redrawn, and the selection is put back on the playing track at order +
                    // 1.
                    mPlayQueueAdapterModel.setBatchData(data.getFirstList());
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    mCoverFlow.setSelection(PlaybackController.get().getPositionInOrder() + 1);
                }
            } else if ("no.rensavo.DATA_MODIFIED".equalsIgnoreCase(intent.getAction())) {
                if ("track".equalsIgnoreCase(intent.getStringExtra("DataType"))) {
                    final String trackId = intent.getStringExtra("TrackId");
                    // Acts only when the changed track is the one on screen. It rereads the
                    // favourite flag from DataProvider before redrawing the fav/download button.
                    if (lastTrack != null && lastTrack.id.equalsIgnoreCase(trackId)) {
                        lastTrack.isFavourite = DataProvider.get().isTrackFavourite(trackId);
                        updateFavDownload();
                    }
                }
            }
        }
    };


    /**
     * Fires on OFFLINE_SYNC and UPDATE_TRACK_DOWNLOAD_PROGRESS, so the download ring or icon
     * follows each progress update.
     */
    private BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateFavDownload();
        }
    };

    /**
     * "-1" marks an id the base class has not set yet, so it is filled from PlaybackController.
     * When an episode id is present, the track id is cleared to null, leaving the episode as the
     * one item being shown.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        if (currentTrackId.equals("-1")) {
            currentTrackId = PlaybackController.get().getCurrentTrackId();
        }
        if (currentEpisodeId.equals("-1")) {
            currentEpisodeId = PlaybackController.get().getEpisodeId();
            if (ValidationUtils.present(currentEpisodeId)) {
                currentTrackId = null;
            }
        }


        final View view = inflater.inflate(R.layout.fragment_fullscreen_player, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Must come before bindViews, because the cover flow adapter and its minimum height read
        // coverSize.
        calculateSizes();


        initTimer();

        // Runs before bindViews, which wires listeners onto the views bound above.
        initPlayerControls(view);
        bindViews();

        return view;
    }

    /**
     * Wires click and touch listeners, the queue list, the one-shot header sizing, the tabs and
     * the cover flow. It relies on ButterKnife.bind and calculateSizes having already run.
     */
    private void bindViews() {

        ivBack.setOnClickListener(clickBack);
        ivMore.setOnClickListener(clickMore);
        llShuffle.setOnClickListener(clickShuffle);
        llRepeat.setOnClickListener(clickRepeat);
        tvEdit.setOnClickListener(clickEdit);
        ivFavDownload.setOnClickListener(clickFavDownload);
        ivStreamingQuality.setOnClickListener(clickQuality);
        // Enabled while a Cast device is near. A tap opens ChromecastService's route chooser; a click
        // would also open the button's own. While casting, the button's own dialog shows: it stops
        // the cast.
        mrbChrome.setRouteSelector(PlaybackController.get().castRouteSelector(getContext()));
        // Touch events are consumed while no matching route is selected, so the button's own click
        // never fires. The controller's dialog opens on ACTION_UP. Returning false while casting
        // passes the touch on to the button's default handling.
        mrbChrome.setOnTouchListener((v, event) -> {
            if (MediaRouter.getInstance(v.getContext()).getSelectedRoute().matchesSelector(mrbChrome.getRouteSelector())) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                PlaybackController.get().openCastDialog(getActivity());
            }
            return true;
        });

        // Mode 1 matches the first tab, which TabLayout selects by default when tabs are added
        // below.
        mPlayQueueAdapterModel = new PlayQueueAdapterModel(rvQueue,1);

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rvQueue.setLayoutManager(llm);
        // Draws view holders from the shared pool kept by RecyclerViewPoolManager instead of a
        // private one.
        rvQueue.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());
        aPlayQueueAdapter = new PlayQueueAdapter((BaseActivity) getActivity(), mPlayQueueAdapterModel);
        ((DefaultItemAnimator) rvQueue.getItemAnimator()).setSupportsChangeAnimations(false);
        rvQueue.setAdapter(aPlayQueueAdapter);
        rvQueue.setNestedScrollingEnabled(false);


        // Runs once, before the first draw after binding. It stretches llPlayer to the full
        // display height in pixels. For example, on a 1920 px display, llPlayer.height becomes
        // 1920.
        llPlayerHeader.getViewTreeObserver()
                .addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                // If the header has been unbound, returning false cancels this
                                // draw pass and leaves the listener registered.
                                if (llPlayerHeader == null) {
                                    Logger.d(getClass().getSimpleName() + ".llPlayerHeader is null in onPreDraw() call");
                                    return false;
                                }

                                // The listener removes itself first, so the layout change below
                                // does not trigger it again on later passes.
                                llPlayerHeader.getViewTreeObserver().removeOnPreDrawListener(this);

                                DisplayMetrics metrics = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                int height = metrics.heightPixels;

                                LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) llPlayer.getLayoutParams();
                                ll.height = height;
                                llPlayer.setLayoutParams(ll);
                                return true;
                            }
                        });

        // Tab 0 maps to model mode 1 and tab 1 to mode 2; reselecting or unselecting a tab does
        // nothing.
        tabs.addTab(tabs.newTab().setText(R.string.up_next));
        tabs.addTab(tabs.newTab().setText(R.string.history));
        tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.main_color));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    mPlayQueueAdapterModel.setCurrentMode(1);
                } else {
                    mPlayQueueAdapterModel.setCurrentMode(2);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The adapter is given the model's track list and coverSize. It must be set before
        // bindFancyCoverFlow applies the gallery styling.
        mAdapter = new CoverFlowAdapter(getActivity(), mPlayQueueAdapterModel.getTracks(),coverSize);
        mCoverFlow.setAdapter(mAdapter);
        bindFancyCoverFlow();
    }


    /**
     * Refreshes the visible state before listening. Each receiver registered here is unregistered
     * in onPause, so the two methods must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateRepeatShuffle();
        updateInfo(true);
        updatePausePlay();

        IntentFilter i = new IntentFilter();
        i.addAction("no.rensavo.DATA_ARRIVED");
        i.addAction("no.rensavo.DATA_MODIFIED");

        IntentFilter iF = new IntentFilter();
        iF.addAction("no.rensavo.OFFLINE_SYNC");
        iF.addAction("no.rensavo.UPDATE_TRACK_DOWNLOAD_PROGRESS");

        // All receivers use the application context's LocalBroadcastManager, the same one onPause
        // unregisters from.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(downloadProgressReceiver, iF);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, i);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(updatePlayerUiReceiver, new IntentFilter("no.rensavo.UPDATE_PLAYER_UI"));

        // Called after dataReceiver is registered, so a trackQueue result broadcast after the
        // request reaches it.
        requestData();

        updateFavDownload();
    }

    @Override
    public void onPause() {
        // Unregisters the three receivers before super.onPause, so none fires while the fragment
        // is paused.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(updatePlayerUiReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(downloadProgressReceiver);


        super.onPause();

        // The transition is applied only on the first pause; newAnimation stays true for the rest
        // of the instance.
        if (!newAnimation) {
            getActivity().overridePendingTransition(R.anim.fade_in_50, R.anim.push_out_to_bottom);
            newAnimation = true;
        }

    }

    /**
     * Asks DataProvider for details of every track id in the controller's current queue; the
     * answer is handled by dataReceiver.
     */
    private void requestData() {
        DataProvider.get().requestQueuePlaylistTI(PlaybackController.get().getTrackQueue().getTracksIDs());
    }

    /**
     * The selection listener does two things. It shows the video button only when the selected
     * cover is the playing track (position == order + 1) and that track has a video stream. It
     * also restarts the 1.5 second delay, so quick swipes act only on where the user stops.
     */
    private void bindFancyCoverFlow() {
        mCoverFlow.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final EcoGalleryAdapterView<?> parent, final View view,
                                       final int position, final long id) {
                if (lastTrack != null && (PlaybackController.get().getPositionInOrder() + 1) == position && lastTrack.getVideoStream() != null) {
                    videoPlayerBtn.setVisibility(View.VISIBLE);
                } else {
                    videoPlayerBtn.setVisibility(View.GONE);

                }
                // Clears any pending run before posting a new one, so only the last selection in a
                // burst reaches myRunnable.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(myRunnable, 1500);
            }

            @Override
            public void onNothingSelected(EcoGalleryAdapterView<?> parent) {

            }
        });
        // Flat styling: no rotation, and unselected covers at 90% alpha, fully desaturated and at
        // 90% scale. The minimum height follows coverSize.
        mCoverFlow.setMaxRotation(0);
        mCoverFlow.setUnselectedAlpha(0.9f);
        mCoverFlow.setUnselectedSaturation(0.0f);
        mCoverFlow.setUnselectedScale(0.9f);
        mCoverFlow.setScaleDownGravity(0.5f);
        mCoverFlow.setAnimationDuration(1000);
        mCoverFlow.setSpacing(10);
        mCoverFlow.setMinimumHeight(coverSize);
        mCoverFlow.invalidate();
    }

    @Override
    protected void onUiEnabled(boolean enabled) {
        super.onUiEnabled(enabled);
    }




    /**
     * Updates the video button on every call, including repeats of the same track, and copies
     * fresh streams onto lastTrack. For a new track it also syncs the cover flow, texts, duration
     * and progress. Any early return leaves lastTrack unchanged, so a later call for that track
     * runs the full update again.
     */
    @Override
    void endUpdateTrackInfo(Track track) {
        if (track == null) {
            Logger.e(".unexpected    ", "FullscreenPlayerFragment:endUpdateTrackInfo; track=null");
            RuntimeLogger.add("Unexpected: FullscreenPlayerFragment:endUpdateTrackInfo; track=null", true);
            return;
        }

        if (track.getVideoStream() == null) {
            videoPlayerBtn.setVisibility(View.GONE);
        } else {
            if (lastTrack != null) {
                lastTrack.setStreams(track.getStreams());
            }

            videoPlayerBtn.setVisibility(View.VISIBLE);
            videoPlayerBtn.setOnClickListener(v -> VideoPlayerActivity.startVideoFromTrack((AppCompatActivity) getActivity(), track.id));
        }

        // From here on, work runs only when the track differs from the last one fully shown.
        if (lastTrack != null && track.id.equals(lastTrack.id)) {
            return;
        }



        if (track.title == null) {
            Logger.e(".unexpected    ", "FullscreenPlayerFragment:endUpdateTrackInfo; track.title=null");
            RuntimeLogger.add("Unexpected: FullscreenPlayerFragment:endUpdateTrackInfo; track.title=null", true);
            return;
        }

        if (getView() == null) {
            Logger.e(".unexpected    ", "FullscreenPlayerFragment:endUpdateTrackInfo; getview()=null");
            RuntimeLogger.add("Unexpected: FullscreenPlayerFragment:endUpdateTrackInfo; getview()=null", true);
            return;
        }

        if (getView().findViewById(R.id.txtTrackName) == null) {
            Logger.e(".unexpected    ", "FullscreenPlayerFragment:endUpdateTrackInfo; findViewById(R.id.txtTrackName)=null");
            RuntimeLogger.add("Unexpected: FullscreenPlayerFragment:endUpdateTrackInfo; findViewById(R.id.txtTrackName)=null", true);
            return;
        }

        // Moves the cover flow only when the order index is inside the model. With 3 tracks, order
        // 2 selects cover 3, while order 3 is skipped.
        if (mPlayQueueAdapterModel.getTracks().size() > 0 && PlaybackController.get().getPositionInOrder() < mPlayQueueAdapterModel.getTracks().size()) {
            mCoverFlow.setSelection(PlaybackController.get().getPositionInOrder() + 1);
        }


        ((TextView) getView().findViewById(R.id.txtTrackName)).setText(track.title);

        // The subtitle is "artist - album", or "artist - title" when the album title is null.
        String artistTitle = track.artistTitle;
        String albumTitle = (track.albumTitle != null)
                ? (" - " + track.albumTitle)
                : (" - " + track.title);


        ((TextView) getView().findViewById(R.id.txtArtistAndAlbum)).setText(artistTitle + albumTitle);
        getView().findViewById(R.id.txtArtistAndAlbum).setVisibility(View.VISIBLE);



        // While a stream URL is being fetched, progress and current time are reset to zero unless
        // an error message is on screen. Once fetching ends, the error flag is cleared.
        if (PlaybackController.get().isFetchingUrl()) {
            if (!isShowingErrorMessage) {
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);

                if (txtCurrentTime != null) {
                    txtCurrentTime.setText(FormatHelper.formatDuration(0L, PlaybackController.get().getPlaybackSpeed()));
                }
            }
        } else {
            isShowingErrorMessage = false;
        }

        ((TextView) getView().findViewById(R.id.txtDuration)).setText(FormatHelper.formatDuration(track.duration, PlaybackController.get().getPlaybackSpeed()));
        // The duration also becomes the seek bar maximum, so progress values share its units.
        duration = track.duration;

        progressBar.setMax(duration);
        updateProgress();

        updateCover(track.coverUrl, track);

        // Set last, so that lastTrack only ever holds a track whose details were fully applied
        // above.
        lastTrack = track;

        updateFavDownload();
    }

    /**
     * Same flow as endUpdateTrackInfo, with three differences: the artist line is hidden, the
     * cover flow is left alone and lastTrack is not changed. Passing a null track to updateCover
     * removes the cover click.
     */
    @Override
    void endUpdateEpisodeInfo(Episode episode) {
        if (episode == null) {
            Logger.e(".unexpected    ", "FullscreenPlayerFragment:endUpdateTrackInfo; track=null");
            RuntimeLogger.add("Unexpected: FullscreenPlayerFragment:endUpdateTrackInfo; track=null", true);
            return;
        }

        if (episode.title == null) {
            Logger.e(".unexpected    ", "FullscreenPlayerFragment:endUpdateTrackInfo; track.title=null");
            RuntimeLogger.add("Unexpected: FullscreenPlayerFragment:endUpdateTrackInfo; track.title=null", true);
            return;
        }

        if (getView() == null) {
            Logger.e(".unexpected    ", "FullscreenPlayerFragment:endUpdateTrackInfo; getview()=null");
            RuntimeLogger.add("Unexpected: FullscreenPlayerFragment:endUpdateTrackInfo; getview()=null", true);
            return;
        }

        if (getView().findViewById(R.id.txtTrackName) == null) {
            Logger.e(".unexpected    ", "FullscreenPlayerFragment:endUpdateTrackInfo; findViewById(R.id.txtTrackName)=null");
            RuntimeLogger.add("Unexpected: FullscreenPlayerFragment:endUpdateTrackInfo; findViewById(R.id.txtTrackName)=null", true);
            return;
        }


        ((TextView) getView().findViewById(R.id.txtTrackName)).setText(episode.title);
        getView().findViewById(R.id.txtArtistAndAlbum).setVisibility(View.GONE);



        if (PlaybackController.get().isFetchingUrl()) {
            if (!isShowingErrorMessage) {
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);

                if (txtCurrentTime != null) {
                    txtCurrentTime.setText(FormatHelper.formatDuration(0L, PlaybackController.get().getPlaybackSpeed()));
                }
            }
        } else {
            isShowingErrorMessage = false;
        }

        ((TextView) getView().findViewById(R.id.txtDuration)).setText(FormatHelper.formatDuration(episode.duration, PlaybackController.get().getPlaybackSpeed()));
        duration = episode.duration;

        progressBar.setMax(duration);
        updateProgress();

        updateCover(episode.coverUrl, null);
    }

    public void initTimer() {
    }


    /**
     * Relies on the base class having made progressBar a SeekBar. The track is tinted gray with
     * MULTIPLY and the thumb in the main color with SRC_ATOP.
     */
    @Override
    public void initProgressBar(View view) {
        super.initProgressBar(view);
        ((SeekBar) progressBar).setOnSeekBarChangeListener(seekListener);
        progressBar.getProgressDrawable().setColorFilter(getActivity().getResources().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
        ((SeekBar) progressBar).getThumb().setColorFilter(getActivity().getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    void handlePlaybackEvent(int eventCode) {
    }


    /**
     * Stops playback whatever the event code.
     */
    @Override
    void hidePlayerEvent(int eventCode) {
        PlaybackController.get().stop();
    }

    @Override
    void updateNextTrack(Track track) {

    }

    @Override
    void updatePreviousTrack(Track track) {

    }

    /**
     * Replaces the title text with the playback error string.
     */
    @Override
    void updateError() {
        ((TextView) getView().findViewById(R.id.txtTrackName))
                .setText(R.string.playback_error);
    }

    /**
     * Chooses one of three layouts. A non-null radio gets the live-stream layout: transport, queue
     * and progress are hidden, and the static cover shows the radio logo. A null radio with an
     * episode id keeps progress but hides the queue controls. Otherwise the full track layout with
     * the cover flow is shown.
     */
    @Override
    void updateUI(Radio radio) {
        if (getView() == null) {
            return;
        }
        if (radio == null) {

            if (ValidationUtils.present(PlaybackController.get().getEpisodeId())) {
                btnBw.setVisibility(View.INVISIBLE);
                btnFw.setVisibility(View.INVISIBLE);
                llButtons.setVisibility(View.GONE);
                llShuffleRepeat.setVisibility(View.GONE);
                tabs.setVisibility(View.GONE);
                rvQueue.setVisibility(View.GONE);
                rlTitle.setVisibility(View.GONE);
            } else {
                btnBw.setVisibility(View.VISIBLE);
                btnFw.setVisibility(View.VISIBLE);
                llButtons.setVisibility(View.VISIBLE);
                llShuffleRepeat.setVisibility(View.VISIBLE);
                tabs.setVisibility(View.VISIBLE);
                rvQueue.setVisibility(View.VISIBLE);
                rlTitle.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.VISIBLE);
            txtCurrentTime.setVisibility(View.VISIBLE);
            txtEndTime.setVisibility(View.VISIBLE);
            indeterminateProgressBar.setVisibility(View.INVISIBLE);

            imgCover.setVisibility(View.GONE);
            mCoverFlow.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.txtTrackName).setVisibility(View.VISIBLE);
        } else {
            //for live stream
            btnBw.setVisibility(View.INVISIBLE);
            btnFw.setVisibility(View.INVISIBLE);
            llButtons.setVisibility(View.GONE);
            llShuffleRepeat.setVisibility(View.GONE);
            tabs.setVisibility(View.GONE);
            rvQueue.setVisibility(View.GONE);
            rlTitle.setVisibility(View.GONE);
            btnBw.setVisibility(View.INVISIBLE);
            btnFw.setVisibility(View.INVISIBLE);

            progressBar.setVisibility(View.INVISIBLE);
            btnBw.setVisibility(View.INVISIBLE);
            btnFw.setVisibility(View.INVISIBLE);
            txtCurrentTime.setVisibility(View.INVISIBLE);
            txtEndTime.setVisibility(View.INVISIBLE);
            indeterminateProgressBar.setVisibility(View.INVISIBLE);

            getView().findViewById(R.id.txtTrackName).setVisibility(View.INVISIBLE);
            imgCover.setVisibility(View.VISIBLE);
            mCoverFlow.setVisibility(View.GONE);
            txtTrackName.setVisibility(View.GONE);


            updateCover(radio.logo, null);
        }


    }

    /**
     * Sets the fav/download control from the integer status TrackStatusInformer reports for
     * lastTrack. Statuses 1 and 2 both show the ring with the progress from
     * DownloadProgressManager; 0 and 3 show the icon. Any other value leaves both views as they
     * were. With no track shown, nothing changes.
     */
    public void updateFavDownload() {
        if (lastTrack == null) {
            return;
        }
        final String trackId = lastTrack.id;
        final int status = TrackStatusInformer.getStatus(trackId);
        switch (status) {
            case 0:
                ivFavDownload.setVisibility(View.VISIBLE);
                // A track that is favourite or already downloaded shows the download icon, which
                // matches clickFavDownload: a second tap takes the track offline.
                if (lastTrack.isFavourite || lastTrack.downloaded()) {
                    ivFavDownload.setImageResource(R.drawable.ic_download_new);
                } else {
                    ivFavDownload.setImageResource(R.drawable.ic_add_to_fav);
                }
                rpbDownload.setVisibility(View.GONE);
                break;

            case 1:
                ivFavDownload.setVisibility(View.GONE);
                rpbDownload.setVisibility(View.VISIBLE);
                rpbDownload.setProgress(DownloadProgressManager.get().getTrackProgress(trackId));
                break;

            case 2:
                ivFavDownload.setVisibility(View.GONE);
                rpbDownload.setVisibility(View.VISIBLE);
                rpbDownload.setProgress(DownloadProgressManager.get().getTrackProgress(trackId));
                break;

            case 3:
                ivFavDownload.setVisibility(View.VISIBLE);
                ivFavDownload.setImageResource(R.drawable.ic_downloaded_small);
                rpbDownload.setVisibility(View.GONE);
                break;

        }

    }

    /**
     * Called from onResume, the UI receiver and the shuffle click; repeat is redrawn first, then
     * shuffle from the controller's flag.
     */
    public void updateRepeatShuffle() {
        updateRepeat();
        if (PlaybackController.get().getShuffle()) {
            llShuffle.setBackgroundResource(R.drawable.btn_bg_active);
            ivShuffle.setImageResource(R.drawable.player_shuffle);
            tvShuffle.setTextColor(getResources().getColor(R.color.primary_font_light));
        } else {
            llShuffle.setBackgroundResource(R.drawable.btn_bg);
            ivShuffle.setImageResource(R.drawable.player_shuffle_blue);
            tvShuffle.setTextColor(getResources().getColor(R.color.main_color));
        }
    }

    /**
     * A null or "none" repeat value draws the inactive style. "single" and "all" draw the active
     * style with different icons; any other string leaves the button unchanged.
     */
    private void updateRepeat() {
        if (PlaybackController.get().getRepeat() != null && !PlaybackController.get().getRepeat().equals("none")) {
            if (PlaybackController.get().getRepeat().equals("single")) {
                llRepeat.setBackgroundResource(R.drawable.btn_bg_active);
                ivRepeat.setImageResource(R.drawable.player_repeat_single);
                tvRepeat.setTextColor(getResources().getColor(R.color.primary_font_light));
            } else if (PlaybackController.get().getRepeat().equals("all")) {
                llRepeat.setBackgroundResource(R.drawable.btn_bg_active);
                ivRepeat.setImageResource(R.drawable.player_repeat_all);
                tvRepeat.setTextColor(getResources().getColor(R.color.primary_font_light));
            }
        } else {
            llRepeat.setBackgroundResource(R.drawable.btn_bg);
            ivRepeat.setImageResource(R.drawable.player_repeat);
            tvRepeat.setTextColor(getResources().getColor(R.color.main_color));
        }
    }

    /**
     * With a track, tapping the cover opens ArtistAlbumsActivity for an AlbumInfo built from the
     * track's album fields; without one, the tap does nothing. The image loads with rounded
     * corners and a stub placeholder.
     */
    private void updateCover(final String coverUrl, final Track track) {

        if (ValidationUtils.present(track)) {
            imgCover.setOnClickListener(view -> {
                final AlbumInfo selectedAlbum = new AlbumInfo();
                selectedAlbum.id = track.albumId;
                selectedAlbum.artistId = track.artistId;
                selectedAlbum.coverUrl = track.coverUrl;
                selectedAlbum.title = track.albumTitle;

                Intent intent = ArtistAlbumsActivity.getLaunchIntent(getActivity(), selectedAlbum);
                getActivity().startActivity(intent);
            });
        } else {
            imgCover.setOnClickListener(null);
        }


        GlideUtils.loadRounded(getActivity(), coverUrl, R.drawable.cover_stub_256, imgCover, R.color.main_background, RoundCornersTransform.ALL);
    }


    /**
     * Keeps the thumb under the user's control while dragging. Progress observation stops on touch
     * and restarts after the seek, and the time label follows the thumb only for user changes.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            isDragging = true;
            endObserveProgress();
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            if (!fromUser) {
                return;
            }
            if (txtCurrentTime != null) {
                txtCurrentTime.setText(FormatHelper.formatDuration(progress, PlaybackController.get().getPlaybackSpeed()));
            }
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            isDragging = false;
            // Seeks first, so the progress and play/pause refresh read the new position before
            // observation restarts.
            seekTo(seekBar.getProgress());
            updateProgress();
            updatePausePlay();
            startObserveProgress();
        }
    };

    /**
     * The first tap favourites the track. A tap on a track that is already a favourite requests it
     * offline and redraws the control at once.
     */
    private final View.OnClickListener clickFavDownload = v -> {
        if (!lastTrack.isFavourite) {
            ChangesManager.get().favouriteTrack(lastTrack.id, true);
            FBEventManager.get().favorite("track", lastTrack.id);
        } else {
            DataProvider.get().setTrackOffline(getActivity(), lastTrack, true, null);
            FBEventManager.get().download("track", lastTrack.id);
            updateFavDownload();
        }
    };

    /**
     * Closes the sliding player if the host activity has one; otherwise the tap does nothing.
     */
    private final View.OnClickListener clickBack = v -> {
        SlidingPlayerLayout slidingPlayerLayout = (SlidingPlayerLayout) getActivity().findViewById(R.id.sliding_player);
        if (slidingPlayerLayout != null) {
            slidingPlayerLayout.close();
        }
    };

    /**
     * Opens the track bottom sheet for the track last shown by endUpdateTrackInfo.
     */
    private final View.OnClickListener clickMore = v -> {
        TrackBottomSheet gridBottomSheetDialog = new TrackBottomSheet();
        gridBottomSheetDialog.setTrack(lastTrack);
        gridBottomSheetDialog.show((AppCompatActivity) getActivity(), "BottomSheet Fragment");
    };

    /**
     * Flips the controller's shuffle flag, then redraws both buttons from the controller's state.
     */
    private final View.OnClickListener clickShuffle = v -> {
        PlaybackController.get().doShuffle(!PlaybackController.get().getShuffle());
        updateRepeatShuffle();
    };

    /**
     * Cycles repeat none → single → all → none. Afterwards, "Repeat ON" or "Repeat OFF" is sent to
     * analytics with the current track id.
     */
    private final View.OnClickListener clickRepeat = v -> {
        if (PlaybackController.get().getRepeat().equals("none")) {
            PlaybackController.get().setRepeat("single");
        } else if (PlaybackController.get().getRepeat().equals("single")) {
            PlaybackController.get().setRepeat("all");
        } else if (PlaybackController.get().getRepeat().equals("all")) {
            PlaybackController.get().setRepeat("none");
        }
        updateRepeat();
        if (PlaybackController.get().getRepeat() != null && (PlaybackController.get().getRepeat().equals("single") || PlaybackController.get().getRepeat().equals("all"))) {
            GAHelper.sendPlayer("Repeat ON", currentTrackId);
        } else {
            GAHelper.sendPlayer("Repeat OFF", currentTrackId);
        }


    };

    /**
     * Opens the queue editor with a left-in, right-out transition.
     */
    private final View.OnClickListener clickEdit = v -> {
        Intent intent = new Intent(getActivity(), QueueActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
    };

    private final View.OnClickListener clickQuality = v -> {
        ShowDialogAlertReceiver.showStreamingQualityDialog(getActivity());
    };

    /**
     * Unbinding nulls the bound views, which is why myRunnable and the pre-draw listener check for
     * null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Takes the default display size in pixels and keeps 40% of its height. For example, a 2000 px
     * tall display gives coverSize 800.
     */
    private void calculateSizes() {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        double height = p.y;

        coverSize = (int) (height * 0.4);


    }
}
