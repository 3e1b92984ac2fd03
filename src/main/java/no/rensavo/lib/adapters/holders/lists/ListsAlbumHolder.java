/*
 * Binds an album to a list row: title, artist with release year, a rounded cover, a context menu,
 * and either a play/pause control or a video marker. Row taps open the video player for video
 * singles and the album screen for other albums. The play control acts on the shared
 * PlaybackController. The end of bind reads that controller to pick the icon and set isPlay, which
 * decides what the next tap on the control does, so that action reflects the playback state at the
 * last bind.
 */
package no.rensavo.lib.adapters.holders.lists;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.VideoPlayerActivity;
import no.rensavo.lib.adapters.holders.BaseViewHolder;
import no.rensavo.lib.dialog.bottomsheet.AlbumBottomSheet;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;
import no.rensavo.lib.utils.TypefaceUtils;

/**
 * In this view:
 *  1. you can open the album (or the video player for a video single),
 *  2. you can open bottom fragment with context menu,
 *  3. you can start the album,
 *  4. you can pause the album.
 * */
public class ListsAlbumHolder extends BaseViewHolder {
    @BindView(R.id.imgCover)
    ImageView imgCover;
    @BindView(R.id.ibContextMenu)
    ImageButton ibContextMenu;
    @BindView(R.id.imgOfflineIndicator)
    ImageView imgOfflineIndicator;
    @BindView(R.id.txtAlbum)
    TextView txtAlbum;
    @BindView(R.id.txtArtist)
    TextView txtArtist;
    @BindView(R.id.play_frame)
    FrameLayout playFrame;
    @BindView(R.id.play_ic)
    ImageView ivPlay;
    @BindView(R.id.ic_video_play)
    View playVideo;
    /**
     * True makes a tap on playFrame play or resume this album, and false makes it pause playback.
     */
    private boolean isPlay = true;

    public ListsAlbumHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    public static ListsAlbumHolder getHolder(AppCompatActivity mainActivity, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        View view = inflater.inflate(getLayoutRes(), parent, false);
        return new ListsAlbumHolder(view, mainActivity);
    }

    public void bind(AlbumInfo albumInfo) {
        // A video single opens the player by album id, and any other album launches
        // ArtistAlbumsActivity with the full AlbumInfo through the row's context.
        itemView.setOnClickListener(v -> {
            if (doubleClick()) {
                return;
            }
            if (albumInfo.isVideoSingle()) {
                VideoPlayerActivity.startVideoFromAlbumInfo(appCompatActivity, albumInfo.id);
            } else {
                Intent launchIntent = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), albumInfo);
                itemView.getContext().startActivity(launchIntent);
            }
        });
        txtAlbum.setText(albumInfo.title);
        // artist name followed by the release year in gray
        SpannableString ss = new SpannableString(albumInfo.artist + " (" + (albumInfo.release_date.getYear() + 1900) + ")");
        // The gray span starts one past the artist name, skipping the space. For a 3-letter artist
        // the text reads "Abc (year)", and indices 4 to the end, the parenthesised year, turn
        // gray.
        if (albumInfo.getArtist().length() + 1 <= ss.length() && ss.length() <= ss.length()) {
            ss.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.gray)), albumInfo.getArtist().length() + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        txtArtist.setText(ss);

        TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.RobotoMedium);
        TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.RobotoMedium);

        ibContextMenu.setOnClickListener(v -> {
                if (doubleClick()) {
                    return;
                }
                // Each menu tap builds a new AlbumBottomSheet that receives the whole AlbumInfo.
                AlbumBottomSheet albumBottomSheet = new AlbumBottomSheet();
                albumBottomSheet.setAlbumInfo(albumInfo);
                albumBottomSheet.show(appCompatActivity, "BottomSheet Fragment");
        }
        );

        // Width and height both come from cover_l, so the requested cover is square. loadRounded
        // also gets the album stub drawable, the main_background color and
        // RoundCornersTransform.ALL.
        int coverWidth = (int) itemView.getContext().getResources().getDimension(R.dimen.cover_l);
        int coverHeight = (int) itemView.getContext().getResources().getDimension(R.dimen.cover_l);
        GlideUtils.loadRounded(appCompatActivity, albumInfo.coverUrl,
                coverWidth,
                coverHeight
                , R.drawable.cover_stub_album,
                imgCover, R.color.main_background,RoundCornersTransform.ALL);
        // Video singles hide the play control and show the video marker, so only other albums can
        // be started from the row.
        if (albumInfo.isVideoSingle()) {
            playFrame.setVisibility(View.GONE);
            playVideo.setVisibility(View.VISIBLE);
        } else {
            playFrame.setVisibility(View.VISIBLE);
            playVideo.setVisibility(View.GONE);
        }

        playFrame.setOnClickListener(v -> {
                    PlaybackController controller = PlaybackController.get();
                    if (isPlay) {
                        // Resume applies only when the current stream context is an album with
                        // this id (case ignored) and the controller is pausing. A null anywhere in
                        // that chain, another entity type or another album falls through to
                        // queueing this album by id with "network" and PLAY_NOW. Both paths log
                        // the same playAudio event.
                        if (controller.getCurrentTrackInfo() != null && controller.getCurrentTrackInfo().getStreamContext() != null && controller.getCurrentTrackInfo().getStreamContext().getEntityType() == StreamContext.EntityType.ALBUM && controller.isPausing() && controller.getCurrentTrackInfo().getStreamContext().getEntityId().equalsIgnoreCase(albumInfo.id)) {
                            // means we are trying to run current album but that is paused at the moment.
                            // so we call play on playback controller to just continue
                            PlaybackController.get().resume();
                            FBEventManager.get().playAudio("ui_item", "release", albumInfo.id);
                        } else {
                            // normal behaviour. just build queue and play!
                            PlaybackController.get().addAlbumToQueue(albumInfo.id, "network", BroadcastAction.CustomAction.PLAY_NOW);
                            FBEventManager.get().playAudio("ui_item", "release", albumInfo.id);
                        }
                    } else {
                        // paused
                        PlaybackController.get().pause();
                        FBEventManager.get().pauseAudio("ui_item", "release", albumInfo.id);
                    }
                }
        );

        // ui state (whether is playing or pausing)
        if (PlaybackController.get().getCurrentTrackInfo() != null && PlaybackController.get().getCurrentTrackInfo().getStreamContext() != null && PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityType() == StreamContext.EntityType.ALBUM) {
            if (PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityId().equalsIgnoreCase(albumInfo.id)) {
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
        } else {
            if (ivPlay != null) {
                ivPlay.setImageResource(R.drawable.player_play_small);
                isPlay = true;
            }
        }
    }


    public static int getLayoutRes() {
        return R.layout.listitem_search_album_lists;
    }
}
