/*
 * Renders a playlist as an explore card with cover art, a title, tap and long-press actions, and
 * an optional play/pause button wired to PlaybackController. Both public bind overloads lead into
 * the private bind. For a null playlist it resets the card to an empty placeholder; otherwise it
 * shows a single cover or a three-tile mosaic, depending on how many comma-separated cover URLs it
 * gets. The isPlay flag is set from the controller's current track at the end of each bind and is
 * read later by the play button's click handler. So the button acts on the playback state as it
 * stood at the last bind.
 */
package no.rensavo.lib.adapters.holders.section;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.dialog.bottomsheet.PlaylistBottomSheet;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class PlaylistHolder extends BaseSectionHolder<PlaylistType> implements LifecycleObserver {
    @BindView(R.id.coverTL)
    ImageView coverTL;
    @BindView(R.id.coverTR)
    ImageView coverTR;
    @BindView(R.id.coverBL)
    ImageView coverBL;
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(butterknife.R.id.text)
    TextView text;
    /**
     * Optional because the inflated layout may lack the play button; every use below checks for
     * null first.
     */
    @Nullable
    @BindView(R.id.play_ic)
    ImageView ivPlay;
    @Nullable
    @BindView(R.id.play_frame)
    FrameLayout playframe;
    @BindView(R.id.cover_container)
    View coverContainer;
    /**
     * True when the next play-button click should start or resume this playlist, false when it
     * should pause; only bind changes it.
     */
    private boolean isPlay = true;

    public PlaylistHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    @Override
    public void bind(PlaylistType item) {
        // Covers come from the wrapper's own getCovers rather than from the PlaylistInfo, unlike
        // the other public overload.
        bind(item.getPlaylistInfo(), item.getCovers());
    }

    public static int getLayoutRes() {
        return R.layout.item_explore_playlist;
    }

    public static PlaylistHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new PlaylistHolder(view, appCompatActivity);
    }

    public void bind(PlaylistInfo playlist) {
        // A null playlist passes null covers, so the private bind takes its placeholder path.
        bind(playlist, playlist == null ? null : playlist.uniqueAlbumCoverUrls);
    }

    private void bind(PlaylistInfo playlist, String uniqueAlbumCoverUrls) {
        // Hidden up front; each non-null path below shows it again through flipCovers, while the
        // null path leaves it hidden.
        cover.setVisibility(View.INVISIBLE);
        // Recycled rows may still carry the previous playlist's listeners, so they are cleared
        // here, and the cover area and play button are hidden.
        if (playlist == null) {
            text.setText("  ");
            if (playframe != null) playframe.setVisibility(View.GONE);
            coverContainer.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
            // View.setElevation exists only from API 21 (Lollipop), hence the version check in
            // both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                coverContainer.setElevation(0);
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            coverContainer.setElevation(appCompatActivity.getResources().getDimension(R.dimen.playlist_elevation));
        }
        coverContainer.setVisibility(View.VISIBLE);

        // size is the edge of the full single cover; size2 is the edge of each mosaic tile.
        int size = (int) appCompatActivity.getResources().getDimension(R.dimen.cover_ls);
        int size2 = (int) appCompatActivity.getResources().getDimension(R.dimen.cover_ls_half);
        // With no cover URLs, the bundled 512 stub is rounded on all corners and shown as the
        // single cover.
        if (uniqueAlbumCoverUrls == null || "".equalsIgnoreCase(uniqueAlbumCoverUrls)) {
            flipCovers(true);
            RoundCornersTransform transform = new RoundCornersTransform(appCompatActivity, R.dimen.corner_radius, R.color.main_background, RoundCornersTransform.ALL);
            Bitmap bitmap = transform.getRoundedCornerBitmap(GlideUtils.drawableToBitmap(appCompatActivity.getResources().getDrawable(R.drawable.cover_stub_512)));
            cover.setImageBitmap(bitmap);
        } else {
            // For example "a,b,c,d" splits into four parts, so a, b and c fill the top-left,
            // top-right and bottom-left tiles, each rounded on its own corner. "a,b" splits into
            // two, so only a is loaded at full size into the single cover.
            String[] split = uniqueAlbumCoverUrls.split(",");
            if (split.length >= 4) {
                GlideUtils.loadRounded(appCompatActivity, split[0], size2, size2, R.drawable.cover_stub_128, coverTL, R.color.main_background, RoundCornersTransform.TOP_LEFT);
                GlideUtils.loadRounded(appCompatActivity, split[1], size2, size2, R.drawable.cover_stub_128, coverTR, R.color.main_background, RoundCornersTransform.TOP_RIGHT);
                GlideUtils.loadRounded(appCompatActivity, split[2], size2, size2, R.drawable.cover_stub_128, coverBL, R.color.main_background, RoundCornersTransform.BOT_LEFT);
                flipCovers(false);
            } else {
                GlideUtils.loadRounded(appCompatActivity, split[0], size, size, R.drawable.cover_stub_256, cover, R.color.main_background, RoundCornersTransform.ALL);
                flipCovers(true);
            }
        }

        text.setText(playlist.title);
        // The lambdas capture this playlist, so rebinding replaces them with ones for the new
        // item.
        itemView.setOnClickListener(v -> {
            Intent intent = new Intent(appCompatActivity, PlaylistActivity.class);
            intent.putExtra("PlaylistId", playlist.id);
            appCompatActivity.startActivity(intent);
        });
        // Returning true consumes the long press, so the click listener does not also fire.
        itemView.setOnLongClickListener(v -> {
            PlaylistBottomSheet bottomSheet = new PlaylistBottomSheet();
            bottomSheet.setPlaylistInfo(playlist);
            bottomSheet.setUpdateListener((resultCode, message) -> {
                // The blur dialog is created only when the bottom sheet reports a result code of
                // -1.
                if (resultCode == -1) {
                    AlertDialogContextMenu.createBlurDialog(appCompatActivity);
                }
            });
            bottomSheet.show(appCompatActivity, "BottomSheet Fragment");
            return true;
        });


        if (playframe != null) {
            playframe.setVisibility(View.VISIBLE);
            playframe.setOnClickListener(v -> {
                // Resumes only when three things hold: the current track comes from a playlist
                // stream context, its id equals this playlist's id ignoring case, and playback is
                // pausing. Any other case queues the whole playlist to play now. Both paths log
                // the same play event.
                if (isPlay) {
                    if (PlaybackController.get().getCurrentTrackInfo() != null && PlaybackController.get().getCurrentTrackInfo().getStreamContext() != null && PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityType() == StreamContext.EntityType.PLAYLIST && PlaybackController.get().isPausing() && PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityId().equalsIgnoreCase(playlist.id)) {
                        PlaybackController.get().resume();
                        FBEventManager.get().playAudio("ui_item", "playlist", playlist.id);
                    } else {
                        PlaybackController.get().addPlaylistToQueue(playlist.id, "network", BroadcastAction.CustomAction.PLAY_NOW);
                        FBEventManager.get().playAudio("ui_item", "playlist", playlist.id);
                    }
                } else {
                    PlaybackController.get().pause();
                    FBEventManager.get().pauseAudio("ui_item", "playlist", playlist.id);

                }

            });
            // Uses the same context test as the click handler, but here playing or fetching a URL
            // both count. Only then is the pause icon shown and isPlay set to false, so the next
            // click pauses.
            if (PlaybackController.get().getCurrentTrackInfo() != null && PlaybackController.get().getCurrentTrackInfo().getStreamContext() != null && PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityType() == StreamContext.EntityType.PLAYLIST) {
                if (PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityId().equalsIgnoreCase(playlist.id)) {
                    if (PlaybackController.get().isPlaying() || PlaybackController.get().isFetchingUrl()) {
                        if (ivPlay != null) this.ivPlay.setImageResource(R.drawable.player_pause_small);
                        isPlay = false;
                    } else {
                        if (ivPlay != null) this.ivPlay.setImageResource(R.drawable.player_play_small);
                        isPlay = true;
                    }
                } else {
                    // For another playlist, or when there is no playlist context, the play icon is
                    // shown.
                    if (ivPlay != null) {
                        this.ivPlay.setImageResource(R.drawable.player_play_small);
                        isPlay = true;
                    }
                }
            } else {
                if (ivPlay != null) {
                    this.ivPlay.setImageResource(R.drawable.player_play_small);
                    isPlay = true;
                }
            }
        }
    }

    /**
     * True shows the single cover and hides the three tiles; false does the reverse.
     */
    private void flipCovers(boolean isSingle) {
        cover.setVisibility(isSingle ? View.VISIBLE : View.GONE);
        coverTL.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        coverTR.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        coverBL.setVisibility(isSingle ? View.GONE : View.VISIBLE);
    }
}
