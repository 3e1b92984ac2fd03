/*
 * Renders one album tile in a grid and wires its clicks: tapping the tile opens a video player or
 * the album screen, a long press opens the album bottom sheet, and the play frame starts, resumes
 * or pauses album playback. bind sets the listeners, then the text and cover, then the
 * video-or-audio controls. Last, it reads the current playback state to choose the play or pause
 * icon and to set isPlay, which the play-frame listener reads on later taps.
 */
package no.rensavo.lib.adapters.holders;

import android.content.Intent;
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
import no.rensavo.lib.dialog.bottomsheet.AlbumBottomSheet;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;
import no.rensavo.lib.utils.TypefaceUtils;

public class MyAlbumHolder extends BaseViewHolder{

    public static int getLayoutRes() {
        return R.layout.listitem_data_grid;
    }


    @BindView(R.id.imgCover)
    ImageView imgCover;



    @BindView(R.id.txtAlbum)
    TextView txtAlbum;

    @BindView(R.id.txtArtist)
    TextView txtArtist;


    @BindView(R.id.ibContextMenu)
    ImageButton ibContextMenu;

    @BindView(R.id.play_frame)
    FrameLayout playFrame;

    @BindView(R.id.play_ic)
    ImageView ivPlay;

    @BindView(R.id.ic_video_play)
    View playVideo;


    /**
     * True means the next tap on the play frame starts or resumes; false means it pauses. It is
     * refreshed from PlaybackController on each bind, not when playback changes afterwards.
     */
    private boolean isPlay = true;


    public MyAlbumHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);

    }


    public static MyAlbumHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        View inflated = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new MyAlbumHolder(inflated,  appCompatActivity);
    }

    public void bind(AlbumInfo albumInfo){
        // Returns early when doubleClick() reports true. Video singles open the video player by
        // album id; all other albums launch the album screen built from albumInfo.
        itemView.setOnClickListener(v -> {
            if(doubleClick()){
                return;
            }
            if(albumInfo.isVideoSingle()){
                VideoPlayerActivity.startVideoFromAlbumInfo(appCompatActivity,albumInfo.id);
            }else{
                Intent intent = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), albumInfo);
                itemView.getContext().startActivity(intent);
            }


        });

        txtAlbum.setText(albumInfo.title);
        txtArtist.setText(albumInfo.artist);


        TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.RobotoLight);
        TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.RobotoLight);

        itemView.setOnLongClickListener(v -> {
            AlbumBottomSheet bottomSheetDialogFragment = new AlbumBottomSheet ();
            bottomSheetDialogFragment.setAlbumInfo(albumInfo);
            bottomSheetDialogFragment.show(appCompatActivity, "BottomSheet Fragment");
            return true;
        });

        ibContextMenu.setVisibility(View.GONE);



        // getDimension returns pixels as a float, and the cast truncates it; the same value is
        // used for the width and height of the square cover.
        int imgSize = (int) appCompatActivity.getResources().getDimension(R.dimen.cover_ls);

        GlideUtils.loadRounded(appCompatActivity, albumInfo.coverUrl, imgSize, imgSize, R.drawable.cover_stub_album, imgCover, R.color.main_background, RoundCornersTransform.ALL);


        // Video singles show the video badge and hide both the play frame and the context menu.
        // Other albums show the play frame and the context menu, overriding the GONE set just
        // above.
        if(albumInfo.isVideoSingle()){
            playFrame.setVisibility(View.GONE);
            ibContextMenu.setVisibility(View.GONE);

            playVideo.setVisibility(View.VISIBLE);

        }else{
            playFrame.setVisibility(View.VISIBLE);
            playVideo.setVisibility(View.GONE);
            ibContextMenu.setVisibility(View.VISIBLE);


        }

        if(albumInfo.isVideoSingle()){
            playFrame.setVisibility(View.GONE);
            ibContextMenu.setVisibility(View.GONE);

            playVideo.setVisibility(View.VISIBLE);

        }else{
            playFrame.setVisibility(View.VISIBLE);
            playVideo.setVisibility(View.GONE);
            ibContextMenu.setVisibility(View.VISIBLE);


        }
        playFrame.setOnClickListener(v -> {

            PlaybackController playBackController = PlaybackController.get();

            if (isPlay){
                // Resume is chosen only when the current track comes from an album stream whose id
                // matches this album (ignoring case) and the player is paused. Otherwise the whole
                // album is queued to play now. For example, album "a1" paused mid-track leads to
                // resume, while a paused track from album "b2" queues this album.
                if (playBackController.getCurrentTrackInfo() != null && playBackController.getCurrentTrackInfo().getStreamContext() != null
                        && playBackController.getCurrentTrackInfo().getStreamContext().getEntityType() == StreamContext.EntityType.ALBUM && playBackController.isPausing()
                        && playBackController.getCurrentTrackInfo().getStreamContext().getEntityId().equalsIgnoreCase(albumInfo.id)) {
                    PlaybackController.get().resume();
                    FBEventManager.get().playAudio("ui_item", "release", albumInfo.id);

                } else{
                    PlaybackController.get().addAlbumToQueue(albumInfo.id, "network", BroadcastAction.CustomAction.PLAY_NOW);
                    FBEventManager.get().playAudio("ui_item", "release", albumInfo.id);
                }

            } else{
                FBEventManager.get().pauseAudio("ui_item", "release", albumInfo.id);
                PlaybackController.get().pause();
            }
        });

        // The pause icon and isPlay = false are chosen only when this album is the current stream
        // and the player is playing or fetching a URL; every other case shows the play icon.
        if (PlaybackController.get().getCurrentTrackInfo() != null
                && PlaybackController.get().getCurrentTrackInfo().getStreamContext() != null) {

            if (PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityType() == StreamContext.EntityType.ALBUM){
                if (PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityId().equalsIgnoreCase(albumInfo.id)){

                    if (!PlaybackController.get().isPlaying() && !PlaybackController.get().isFetchingUrl()){
                        if (ivPlay!=null) ivPlay.setImageResource(R.drawable.player_play_small);
                        isPlay = true;
                    } else {
                        if (ivPlay!=null) ivPlay.setImageResource(R.drawable.player_pause_small);
                        isPlay = false;
                    }

                } else if (ivPlay!=null){
                    ivPlay.setImageResource(R.drawable.player_play_small);
                    isPlay = true;
                }
            } else if (ivPlay!=null){
                ivPlay.setImageResource(R.drawable.player_play_small);
                isPlay = true;
            }
        } else if (ivPlay!=null){
            ivPlay.setImageResource(R.drawable.player_play_small);
            isPlay = true;
        }
    }



}
