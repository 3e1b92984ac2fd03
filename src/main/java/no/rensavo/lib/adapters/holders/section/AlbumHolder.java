/*
 * Binds one album into an explore tile with cover, title and artist, and wires three actions. A
 * tap opens a video player for video singles and the album screen for everything else. A long
 * press opens AlbumBottomSheet, and the play overlay starts, resumes or pauses playback through
 * PlaybackController. At the end of bind, the overlay's icon and the isPlay flag are set from the
 * controller's current track, so its click handler acts on the state seen when the holder was last
 * bound.
 */
package no.rensavo.lib.adapters.holders.section;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.VideoPlayerActivity;
import no.rensavo.lib.dialog.bottomsheet.AlbumBottomSheet;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.LoginManagerDialogHelper;
import no.rensavo.lib.utils.RoundCornersTransform;

public class AlbumHolder extends BaseSectionHolder<AlbumInfo> {
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(R.id.play_frame)
    FrameLayout playFrame;
    @BindView(R.id.play_ic)
    ImageView ivPlay;
    @BindView(R.id.ic_video_play)
    View playVideo;
    @BindView(R.id.subText)
    TextView subText;
    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.cover_container)
    RelativeLayout coverContainer;
    /**
     * Read by the play overlay's click handler. True means a click starts or resumes playback,
     * false means it pauses. It is set at the end of bind.
     */
    private boolean isPlay = true;

    /**
     * Holds the item from the latest bind. The listeners read album state and write isFavourite
     * here, which points at the same AlbumInfo object as item.
     */
    private AlbumInfo info;

    public AlbumHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    public static AlbumHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        View view = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new AlbumHolder(view, appCompatActivity);
    }

    @Override
    public void bind(AlbumInfo item) {
        int defaultImageWidth = (int) appCompatActivity.getResources().getDimension(R.dimen.cover_ls);
        info = item;
        GlideUtils.loadRounded(appCompatActivity, item.coverUrl,
                defaultImageWidth, defaultImageWidth, R.drawable.cover_stub_album,
                cover, R.color.main_background, RoundCornersTransform.ALL);

        // Visibility is set on every bind, so a recycled holder shows the title whatever state it
        // was left in before.
        text.setVisibility(View.VISIBLE);
        text.setText(item.title);
        subText.setText(item.artist);


        itemView.setOnClickListener(v -> {
            // Video singles go to the video player by album id. Every other album opens the album
            // screen through an Intent built from the whole AlbumInfo.
            if (info.isVideoSingle()) {
                VideoPlayerActivity.startVideoFromAlbumInfo(appCompatActivity, item.id);
            } else {
                Intent getIntent = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), item);
                itemView.getContext().startActivity(getIntent);
            }
        });

        itemView.setOnLongClickListener(view -> {
            final AlbumBottomSheet bottomSheet = new AlbumBottomSheet();
            bottomSheet.setAlbumInfo(info);
            // Action -1 shows the sign-in dialog, 2 marks the album as a favourite and 3 clears
            // that mark. Any other action code is ignored.
            bottomSheet.setUpdateListener((action, message) -> {
                if (action == -1) {
                    LoginManagerDialogHelper.get().createSignInDialog(appCompatActivity);
                } else if (action == 2)
                    info.isFavourite = true;
                else if (action == 3)
                    info.isFavourite = false;
            });
            bottomSheet.show(appCompatActivity, "BottomSheet Fragment");
            return true;
        });

        // Exactly one of the two overlays is visible. Video singles show only the video icon, and
        // all other albums show only the audio play frame.
        if (item.isVideoSingle()) {
            playFrame.setVisibility(View.GONE);
            playVideo.setVisibility(View.VISIBLE);
        } else {
            playFrame.setVisibility(View.VISIBLE);
            playVideo.setVisibility(View.GONE);
        }
        playFrame.setOnClickListener(v -> {
            PlaybackController playbackController = PlaybackController.get();
            if (isPlay) {
                // Playback resumes only when the current stream is an ALBUM, the controller is
                // paused, and the album id matches this item ignoring case. Any other case queues
                // this album with PLAY_NOW, for example when a different album is paused or
                // nothing is loaded.
                if (playbackController.getCurrentTrackInfo() != null && playbackController.getCurrentTrackInfo().getStreamContext() != null && playbackController.getCurrentTrackInfo().getStreamContext().getEntityType() == StreamContext.EntityType.ALBUM) {
                    if (playbackController.isPausing() && playbackController.getCurrentTrackInfo().getStreamContext().getEntityId().equalsIgnoreCase(item.id)) {
                        PlaybackController.get().resume();
                        FBEventManager.get().playAudio("ui_item", "release", info.id);
                    } else {
                        PlaybackController.get().addAlbumToQueue(item.id, "network", BroadcastAction.CustomAction.PLAY_NOW);
                        FBEventManager.get().playAudio("ui_item", "release", info.id);
                    }
                } else {
                    PlaybackController.get().addAlbumToQueue(item.id, "network", BroadcastAction.CustomAction.PLAY_NOW);
                    FBEventManager.get().playAudio("ui_item", "release", info.id);
                }
            } else {
                PlaybackController.get().pause();
                FBEventManager.get().pauseAudio("ui_item", "release", info.id);
            }
        });

        // This uses the same ALBUM and id test as the click handler. The pause icon and isPlay
        // false appear only when this album is playing or its URL is still being fetched.
        // Otherwise the play icon is shown.
        if (PlaybackController.get().getCurrentTrackInfo() != null && PlaybackController.get().getCurrentTrackInfo().getStreamContext() != null && PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityType() == StreamContext.EntityType.ALBUM) {
            if (PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityId().equalsIgnoreCase(item.id)) {
                if (PlaybackController.get().isPlaying() || PlaybackController.get().isFetchingUrl()) {
                    // ivPlay is bound as optional and may be null. In the two branches below,
                    // isPlay is only assigned when ivPlay exists.
                    if (ivPlay != null) ivPlay.setImageResource(R.drawable.player_pause_small);
                    isPlay = false;
                } else {
                    if (ivPlay != null) ivPlay.setImageResource(R.drawable.player_play_small);
                    isPlay = true;
                }
            } else {
                if (ivPlay != null) {
                    ivPlay.setImageResource(R.drawable.player_play_small);
                    isPlay = true;
                }
            }
        } else {
            if (ivPlay != null) {
                ivPlay.setImageResource(R.drawable.player_play_small);
                isPlay = true;
            }
        }
    }

    public static int getLayoutRes() {
        return R.layout.item_explore_album;
    }
}
