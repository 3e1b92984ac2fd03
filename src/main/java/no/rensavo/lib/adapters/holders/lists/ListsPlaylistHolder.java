/*
 * Binds one playlist row: cover images, title, a track-count subtitle, and three click targets
 * that open the playlist screen, open a bottom-sheet menu, or toggle playback. The play/pause icon
 * and the isPlay flag are read from PlaybackController's current track at bind time, so they show
 * playback only as it was at the last bind call. The two-argument bind reuses the first one and
 * then replaces only the row click with a listener call.
 */
package no.rensavo.lib.adapters.holders.lists;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.adapters.holders.BasePlaylistHolder;
import no.rensavo.lib.adapters.recycler.AddToPlaylistAdapter;
import no.rensavo.lib.dialog.bottomsheet.PlaylistBottomSheet;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class  ListsPlaylistHolder extends BasePlaylistHolder {
    @BindView(butterknife.R.id.title) TextView title;
    @BindView(R.id.sub_title_1) TextView subtTitle1;
    @BindView(R.id.ibContextMenu) ImageButton ibContextMenu;
    @BindView(R.id.play_ic) @Nullable ImageView ivPlay;

    /**
     * Decides what a tap on the play frame does: true starts or resumes this playlist, false
     * pauses it. It starts true and is reset by binds that have a play frame.
     */
    private boolean isPlay = true;

    /**
     * Cover sizes and the stub drawable come from resources; the float dimensions are truncated to
     * whole pixels.
     */
    public ListsPlaylistHolder(View v, AppCompatActivity activity) {
        super(v, activity);
        coverSize = (int) activity.getResources().getDimension(R.dimen.cover_m);
        coverSizeHalf = (int) activity.getResources().getDimension(R.dimen.cover_m_half);
        coverStub = R.drawable.cover_stub_256;
    }
    /**
     * Inflates without attaching to the parent, since the list itself adds item views.
     */
    public static ListsPlaylistHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        return new ListsPlaylistHolder(LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(),
                parent, false), appCompatActivity);
    }
    public static int getLayoutRes() {
        return R.layout.item_playlist_wide;
    }

    public void bind(final PlaylistInfo info) {
        bindImages(info.uniqueAlbumCoverUrls);
        title.setText(info.title);
        subtTitle1.setText(formatSubtitle(info));

        itemView.setOnClickListener(v ->{
            Intent intent = new Intent(appCompatActivity, PlaylistActivity.class);
            intent.putExtra("PlaylistId", info.id);
            appCompatActivity.startActivity(intent);
        });

        ibContextMenu.setOnClickListener(view -> {

            PlaylistBottomSheet bottomSheetDialogFragment = new PlaylistBottomSheet();
            bottomSheetDialogFragment.setPlaylistInfo(info);

            bottomSheetDialogFragment.setUpdateListener(( code, playlistId) -> {
                // Only result code -1 from the bottom sheet shows the blur dialog; other codes and
                // the playlist id are ignored.
                if(code == -1){
                    AlertDialogContextMenu.createBlurDialog(appCompatActivity);
                }
            });
            bottomSheetDialogFragment.show(appCompatActivity, "BottomSheet PlaylistBottomSheet id: " + info.id);
        });

        // When playFrame is null, neither the play toggle nor the icon state is set, and isPlay
        // keeps its earlier value.
        if(playFrame!=null){
            playFrame.setOnClickListener((view) -> {
                if(isPlay){
                    // Resume is used only when the current track is paused and its stream context
                    // is this same playlist, with ids compared ignoring case. Any other case,
                    // including nothing playing at all, queues the playlist from the network with
                    // PLAY_NOW.
                    if(PlaybackController.get().getCurrentTrackInfo() != null
                            && PlaybackController.get().getCurrentTrackInfo().getStreamContext() != null &&
                            PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityType() == StreamContext.EntityType.PLAYLIST &&
                         PlaybackController.get().isPausing() && PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityId().equalsIgnoreCase(info.id)){
                        PlaybackController.get().resume();
                        FBEventManager.get().playAudio("ui_item","playlist",info.id);
                    } else {
                        PlaybackController.get().addPlaylistToQueue(info.id, "network", BroadcastAction.CustomAction.PLAY_NOW);
                        FBEventManager.get().playAudio("ui_item","playlist",info.id);
                    }

                } else {
                    PlaybackController.get().pause();
                    FBEventManager.get().pauseAudio("ui_item","playlist",info.id);
                }

            });
            // The icon shows pause only when the current track's stream context is this playlist
            // and playback is playing or fetching its URL; otherwise it shows play. Without
            // ivPlay, the same-playlist branch still updates isPlay while the other two branches
            // leave it unchanged.
            if(PlaybackController.get().getCurrentTrackInfo() != null
                    && PlaybackController.get().getCurrentTrackInfo().getStreamContext() != null &&
                    PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityType() == StreamContext.EntityType.PLAYLIST){
                if( PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityId().equalsIgnoreCase(info.id)){
                    if(PlaybackController.get().isPlaying() || PlaybackController.get().isFetchingUrl()){
                        if(ivPlay!=null) ivPlay.setImageResource(R.drawable.player_pause_small);
                        isPlay = false;
                    } else {
                        if(ivPlay!=null) ivPlay.setImageResource(R.drawable.player_play_small);
                        isPlay = true;
                    }
                } else if(ivPlay!=null){
                    ivPlay.setImageResource(R.drawable.player_play_small);
                    isPlay = true;
                }
            } else if(ivPlay!=null){
                ivPlay.setImageResource(R.drawable.player_play_small);
                isPlay = true;
            }
        }
    }

    /**
     * Replaces the row click set by bind(info), so this variant never opens the playlist screen.
     * Taps for which doubleClick returns true are dropped, and with a null listener a tap does
     * nothing.
     */
    public void bind(final PlaylistInfo info, AddToPlaylistAdapter.OnItemClickListener listener) {
        bind(info);
        itemView.setOnClickListener((view) -> {
            if(doubleClick()){
                return;
            }
            if (listener != null)
                listener.onPlaylistClicked(info);
        });
    }

    /**
     * Count followed by the plural form chosen for the device locale, for example track_count 12
     * gives "12 " plus the songs_plural string for that quantity.
     */
    private String formatSubtitle(PlaylistInfo info) {
        Resources r = appCompatActivity.getResources();
        return info.track_count + " " + r.getQuantityString(R.plurals.songs_plural, info.track_count);
    }
}
