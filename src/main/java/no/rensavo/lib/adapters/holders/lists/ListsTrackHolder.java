/*
 * Binds one track row of a list: a title colored by whether it is the current track, the cover, a
 * video badge, drag and delete handles, and a download indicator. Taps play the list from this
 * row, open a track bottom sheet, or open the track's album screen. The holder observes the
 * activity lifecycle, so a local broadcast receiver is registered on resume and removed on pause;
 * while registered, broadcasts about the held track re-run updateTrackStatus. currentTrack is the
 * state shared between bind and the receiver.
 */
package no.rensavo.lib.adapters.holders.lists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MotionEventCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import co.splashmusic.R;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.VideoPlayerActivity;
import no.rensavo.lib.adapters.holders.BaseViewHolder;
import no.rensavo.lib.api.DownloadProgressManager;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
import no.rensavo.lib.interfaces.OnDragDeleteListener;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FormatHelper;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;
import no.rensavo.lib.utils.ValidationUtils;

public class ListsTrackHolder extends BaseViewHolder implements LifecycleObserver {
    @BindView(R.id.imgCover)
    ImageView imgCover;
    @BindView(R.id.txtTrackName)
    TextView txtTrackName;
    @BindView(R.id.txtArtist)
    TextView txtArtist;
    @BindView(R.id.ibContextMenu)
    ImageButton ibContextMenu;
    @BindView(R.id.ibDelete)
    ImageButton ibDelete;
    @BindView(R.id.rpbDownload)
    RingProgressBar rpbDownload;
    @BindView(R.id.llDownload)
    LinearLayout llDownload;
    @BindView(R.id.ivDownload)
    ImageView ivDownload;
    @BindView(R.id.ivDrag)
    ImageView ivDrag;
    @BindView(R.id.ic_video_play)
    View  playVideo;

    /**
     * Track from the last successful bind; the receiver compares broadcast ids against it. It is
     * set before the holder is added as an observer, so the receiver never sees it null.
     */
    private Track currentTrack;

    public static ListsTrackHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        return new ListsTrackHolder(LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(),
                parent, false), appCompatActivity);
    }

    public ListsTrackHolder(View v, AppCompatActivity activity) {
        super(v, activity);
    }

    public static int getLayoutRes() {
        return R.layout.listitem_simple_track_search;
    }


    /**
     * Returns itemView in every case; with an empty list or a negative position nothing is bound
     * and the row keeps its earlier values. The position must also be below the list size.
     */
    public View bind(List<Track> trackList, int position, boolean showDragHandle, OnDragDeleteListener mDragStartListener) {
        if (trackList.size() == 0 || position < 0) {
            return itemView;
        }
        Track track = trackList.get(position);
        currentTrack = track;

        // LifecycleRegistry ignores an observer that is already added, so repeated binds register
        // the holder once; an observer added while the activity is already resumed gets ON_RESUME
        // right away, which registers the receiver.
        appCompatActivity.getLifecycle().addObserver(this);
        updateTrackStatus(currentTrack);


        itemView.setOnClickListener(view -> {
            if(doubleClick()){
                return;
            }
            if(track.isVideoSingle()){
                VideoPlayerActivity.startVideoFromTrack(appCompatActivity, track.id);
            } else {
               // The whole list and this row's index are passed rather than the single track.
               PlaybackController.get().playTrackConfig(trackList, PlaybackController.HowPlay.PLAY_NOW, position, -1L, null);
            }

        });


        ibContextMenu.setOnClickListener((view) -> {
            if(doubleClick()){
                return;
            }
            TrackBottomSheet trackBottomSheetDialogFragment = new TrackBottomSheet();
            // The list is read again at tap time instead of using the captured track, so the list
            // contents at that moment decide which track the sheet shows.
            trackBottomSheetDialogFragment.setTrack(trackList.get(position));
            trackBottomSheetDialogFragment.show(appCompatActivity, "BottomSheet Fragment");
        });

        imgCover.setOnClickListener(view -> {
            // Inside ArtistAlbumsActivity, a cover tap on a track from the album already shown is
            // ignored so the same screen is not opened again; album ids are compared ignoring
            // case.
            if(appCompatActivity instanceof ArtistAlbumsActivity){
                if(((ArtistAlbumsActivity) appCompatActivity).getArtistAlbumAdapterModel().getAlbumType().getId().equalsIgnoreCase(track.albumId)){
                    return;
                }

            }

            Intent i = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), track);
            appCompatActivity.startActivity(i);
        });


        txtTrackName.setText(track.title);
        // "-1" marks that there is no current track, and a track whose own id is "-1" is never
        // highlighted. Example: current id "42" and track id "42" give selected_track, any other
        // pair gives primary_font.
        String currentTrackId;
        if(PlaybackController.get().getCurrentTrackInfo()!=null){
            currentTrackId = PlaybackController.get().getCurrentTrackInfoId();
        } else
            currentTrackId = "-1";

        if (!"-1".equals(currentTrackId) && !"-1".equals(track.getId()) && track.getId().equals(currentTrackId)) {
            txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.selected_track));
        } else {
            txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.primary_font));
        }

        // All three views are set in both branches because a recycled row keeps the visibility of
        // its previous bind.
        if(showDragHandle){
            ibContextMenu.setVisibility(View.GONE);
            ivDrag.setVisibility(View.VISIBLE);
            ibDelete.setVisibility(View.VISIBLE);
        } else {
            ibContextMenu.setVisibility(View.VISIBLE);
            ivDrag.setVisibility(View.GONE);
            ibDelete.setVisibility(View.GONE);
        }

        ivDrag.setOnTouchListener((v, event) -> {
            // Dragging starts on touch down on the handle; returning false leaves the event
            // unconsumed.
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN && mDragStartListener != null) {
                mDragStartListener.onStartDrag(this);
            }
            return false;
        });
        ibDelete.setOnClickListener(view -> {
            if(mDragStartListener!=null){
                mDragStartListener.onDelete(this);
            }
        });


        // The stub is set first so a recycled row does not keep the previous track's cover while
        // loading, and it remains when there is no cover URL.
        imgCover.setImageResource(R.drawable.cover_stub_track);
        if (ValidationUtils.present(track.coverUrl)) {

            // The cover is requested at cover_xs in both dimensions, with all corners rounded over
            // main_background.
            int mCoverSize = (int) itemView.getContext().getResources().getDimension(R.dimen.cover_xs);
            GlideUtils.loadRounded(appCompatActivity , track.coverUrl,
                    mCoverSize, mCoverSize, R.drawable.cover_stub_track,
                    imgCover, R.color.main_background, RoundCornersTransform.ALL);
        }

        if(track.isVideoSingle()){
            playVideo.setVisibility(View.VISIBLE);
        } else {
            playVideo.setVisibility(View.GONE);
        }


        // Tags the row view with its holder so code that has only the view can reach it.
        itemView.setTag(this);
        return itemView;
    }

    /**
     * Refreshes the row only for broadcasts about currentTrack: data-modified and progress
     * broadcasts carry a TrackId extra, while offline sync carries an OfflineSyncEvent parcelable.
     */
    private BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null action is skipped, since a switch on a null String throws.
            if (action == null) {
                return;
            }

            switch (action) {
                case "no.rensavo.DATA_MODIFIED":
                case "no.rensavo.UPDATE_TRACK_DOWNLOAD_PROGRESS":
                    String trackId = intent.getStringExtra("TrackId");
                    if (trackId != null && trackId.equals(currentTrack.id)) {
                        updateTrackStatus(currentTrack);
                    }
                    break;
                case "no.rensavo.OFFLINE_SYNC":
                    OfflineSyncEvent offsync = intent.getParcelableExtra("OfflineSyncEvent");
                    // Requires an event whose trackId matches ignoring case and whose type is 2;
                    // any other sync type leaves the row unchanged.
                    if (offsync != null && offsync.trackId != null && offsync.trackId.equalsIgnoreCase(currentTrack.id) && offsync.type == 2) {
                        updateTrackStatus(currentTrack);
                    }
                    break;
            }
        }
    };

    /**
     * Statuses 1 and 2 show the progress ring and put the percentage in the subtitle, for example
     * progress 40 gives the artist with "40%". Statuses 0 and 3 show the duration formatted for
     * the current playback speed, and 3 also shows the downloaded icon. Other values change
     * nothing.
     */
    private void updateTrackStatus(Track track) {
        // status: 0 not downloaded, 1 and 2 downloading, 3 downloaded
        switch (TrackStatusInformer.getStatus(track.id)) {
            case 0:
                ivDownload.setVisibility(View.GONE);
                rpbDownload.setVisibility(View.GONE);
                txtArtist.setText(
                        String.format(
                                appCompatActivity.getResources().getString(R.string.track_artist_subtitle),
                                track.artistTitle,
                                FormatHelper.formatDuration(track.duration, PlaybackController.get().getPlaybackSpeed())
                        )
                );
                break;

            case 1:
                ivDownload.setVisibility(View.GONE);
                rpbDownload.setVisibility(View.VISIBLE);
                rpbDownload.setProgress(DownloadProgressManager.get().getTrackProgress(track.id));
                txtArtist.setText(
                        String.format(
                                appCompatActivity.getResources().getString(R.string.track_artist_subtitle),
                                track.artistTitle,
                                DownloadProgressManager.get().getTrackProgress(track.id) + "%"
                        )
                );
                break;

            case 2:
                ivDownload.setVisibility(View.GONE);
                rpbDownload.setVisibility(View.VISIBLE);
                rpbDownload.setProgress(DownloadProgressManager.get().getTrackProgress(track.id));
                txtArtist.setText(
                        String.format(
                                appCompatActivity.getResources().getString(R.string.track_artist_subtitle),
                                track.artistTitle,
                                DownloadProgressManager.get().getTrackProgress(track.id) + "%"
                        )
                );
                break;

            case 3:
                ivDownload.setVisibility(View.VISIBLE);
                rpbDownload.setVisibility(View.GONE);
                ivDownload.setImageResource(R.drawable.ic_downloaded_small);

                txtArtist.setText(
                        String.format(
                                appCompatActivity.getResources().getString(R.string.track_artist_subtitle),
                                track.artistTitle,
                                FormatHelper.formatDuration(track.duration, PlaybackController.get().getPlaybackSpeed())
                        )
                );
                break;

            default:
                break;
        }
    }

    /**
     * Registration follows each resume and pause, so while the activity is paused the row gets no
     * updates and only catches up at the next matching broadcast or bind.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void attach() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.rensavo.DATA_MODIFIED");
        intentFilter.addAction("no.rensavo.OFFLINE_SYNC");
        intentFilter.addAction("no.rensavo.UPDATE_TRACK_DOWNLOAD_PROGRESS");

        // Uses the application context's LocalBroadcastManager, the same instance detach
        // unregisters from.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(downloadProgressReceiver, intentFilter);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void detach() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(downloadProgressReceiver);
    }
}
