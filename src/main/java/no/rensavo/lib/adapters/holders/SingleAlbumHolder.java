/*
 * Binds a single featured album card: the section name, a rounded cover, title, release year, an
 * optional description, a strip of small review views, and a play button. A tap opens either the
 * video player, for video singles, or the album screen; a long press opens an album bottom sheet.
 * The play frame toggles playback through the shared PlaybackController. Its action depends on
 * isPlay, which the last block of bindList sets from the controller's current track. This means
 * the icon and the action match the player state as of the latest bind.
 */
package no.rensavo.lib.adapters.holders;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.VideoPlayerActivity;
import no.rensavo.lib.dialog.bottomsheet.AlbumBottomSheet;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Review;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class SingleAlbumHolder extends ExploreHolder {

    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.sub_title)
    TextView subTitle;
    @BindView(R.id.section_title)
    TextView sectionTitle;
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(R.id.cover_container)
    RelativeLayout coverContainer;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.review_container)
    LinearLayout reviews;
    @BindView(R.id.review_scroll)
    View reviewScroll;
    @BindView(R.id.play_frame)
    FrameLayout playFrame;
    @BindView(R.id.ic_video_play)
    View playVideo;
    @BindView(R.id.play_ic)
    ImageView ivPlay;

    /**
     * When true, a tap on the play frame starts or resumes this album; when false, it pauses.
     * bindList recomputes it at its end.
     */
    private boolean isPlay = true;

    public SingleAlbumHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    public static SingleAlbumHolder getHolder(@NonNull AppCompatActivity activity, @NonNull ViewGroup parent) {
        View v = LayoutInflater.from(activity).inflate(getLayoutRes(), parent, false);
        return new SingleAlbumHolder(v, activity);
    }

    /**
     * Wraps the album in a one-element list so the generic bindList does all the work.
     */
    public void bindList(@NonNull final AlbumType albumType, @NonNull String sectionName, boolean isKeepState,
                         @Nullable View.OnClickListener moreClickListener) {
        bindList(new ArrayList<AlbumInfo>() {{
            add(albumType.getAlbumInfo());
        }}, sectionName, isKeepState, moreClickListener);
    }

    /**
     * Same wrapping as above, for callers that already hold the AlbumInfo.
     */
    public void bindList(@NonNull final AlbumInfo albumInfo, @NonNull String sectionName, boolean isKeepState,
                         @Nullable View.OnClickListener moreClickListener) {
        bindList(new ArrayList<AlbumInfo>() {{
            add(albumInfo);
        }}, sectionName, isKeepState, moreClickListener);
    }

    /**
     * Only the first item is used and it is cast to AlbumInfo, so the list must be non-empty and
     * hold AlbumInfo.
     */
    @Override
    public <T> void bindList(@NonNull List<T> items, @NonNull String sectionName, boolean isKeepState,
                             @Nullable View.OnClickListener moreClickListener) {
        final AlbumInfo album = (AlbumInfo) items.get(0);
        sectionTitle.setText(sectionName);

        int size = (int) appCompatActivity.getResources().getDimension(R.dimen.cover_ls);
        // The cover is loaded as a square of the cover_ls dimension, with all corners rounded and
        // a stub shown in its place.
        GlideUtils.loadRounded(appCompatActivity, album.coverUrl, size, size, R.drawable.cover_stub_album, cover,
                R.color.main_background, RoundCornersTransform.ALL);
        title.setText(album.title);
        subTitle.setText(String.valueOf(album.getReleaseYear()));

        description.setText(album.description);

        // Video singles open the video player by album id; every other album opens the album
        // screen for this AlbumInfo.
        itemView.setOnClickListener(view -> {
            if (album.isVideoSingle()) {
                VideoPlayerActivity.startVideoFromAlbumInfo(appCompatActivity, album.id);
            } else {
                Intent intent = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), album);
                itemView.getContext().startActivity(intent);
            }
        });

        // Returning true consumes the long press, so the normal click does not also fire. The
        // sheet's update callback shows the blur dialog only when its first argument is -1.
        itemView.setOnLongClickListener(v -> {
            AlbumBottomSheet albumBottomSheet = new AlbumBottomSheet();
            albumBottomSheet.setAlbumInfo(album);
            albumBottomSheet.setUpdateListener((login, popup) -> {
                if (login == -1) {
                    AlertDialogContextMenu.createBlurDialog(appCompatActivity);
                }
            });
            albumBottomSheet.show(appCompatActivity, "BottomSheet Fragment");
            return true;
        });

        // A null description is not equal to "", so it takes the visible branch.
        if ("".equalsIgnoreCase(album.description)) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(album.description);
            description.setVisibility(View.VISIBLE);
        }

        // Old review views are removed before new ones are added, so a recycled holder does not
        // pile them up. Each review uses the small layout, since big is false.
        if (album.reviews == null || album.reviews.size() <= 0) {
            reviewScroll.setVisibility(View.GONE);
        } else {
            reviewScroll.setVisibility(View.VISIBLE);
            reviews.removeAllViews();

            for (Review r : album.reviews) {
                reviews.addView(ReviewHolder.getHolderView(appCompatActivity, reviews, r, false));
            }
        }

        // Video singles swap the play frame for the video icon; other albums show the play frame.
        if (album.isVideoSingle()) {
            playFrame.setVisibility(View.GONE);
            playVideo.setVisibility(View.VISIBLE);
        } else {
            playFrame.setVisibility(View.VISIBLE);
            playVideo.setVisibility(View.GONE);
        }

        // Resume is used only when the current track's stream context is an album whose id matches
        // this one, ignoring case, and the player is pausing. Any other state queues the whole
        // album with PLAY_NOW, which restarts it. Each branch logs a play or pause event.
        playFrame.setOnClickListener(view -> {
            if (isPlay) {
                if (PlaybackController.get().getCurrentTrackInfo() != null && PlaybackController.get().getCurrentTrackInfo().getStreamContext() != null
                        && PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityType() == StreamContext.EntityType.ALBUM
                        && PlaybackController.get().isPausing() && PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityId().equalsIgnoreCase(album.id)) {
                    FBEventManager.get().playAudio("ui_item", "release", album.id);
                    PlaybackController.get().resume();
                } else {
                    PlaybackController.get().addAlbumToQueue(album.id, "network", BroadcastAction.CustomAction.PLAY_NOW);
                    FBEventManager.get().playAudio("ui_item", "release", album.id);
                }
            } else {
                FBEventManager.get().pauseAudio("ui_item", "release", album.id);
                PlaybackController.get().pause();
            }
        });


        // The icon and isPlay come from the player state. If there is no track, no stream context,
        // or the context is not an album, the icon is play. If the current album is this one and
        // it is playing or fetching a URL, the icon is pause and isPlay is false. Otherwise the
        // icon is play.
        if (PlaybackController.get().getCurrentTrackInfo() == null || PlaybackController.get().getCurrentTrackInfo().getStreamContext() == null
                || PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityType() != StreamContext.EntityType.ALBUM) {
            if (ivPlay != null) {
                ivPlay.setImageResource(R.drawable.player_play_small);
                isPlay = true;
            }
        } else {
            if (PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityId().equalsIgnoreCase(album.id)) {
                if (PlaybackController.get().isPlaying() || PlaybackController.get().isFetchingUrl()) {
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
        }
    }

    /**
     * Layout used by getHolder for this card.
     */
    public static int getLayoutRes() {
        return R.layout.item_explore_week_album;
    }
}
