/*
 * Shows a bottom-sheet context menu for one playlist. A caller sets `playlistInfo` and an optional
 * `updateListener`, then calls `show(activity, tag)`. `setupDialog` inflates and binds the layout,
 * fills in the title and cover, and picks which rows to show from write permission, the id "1",
 * favourite state and autoload state. Each row's click handler runs its action only after a
 * subscription check, reports a `CLICK_` code to the listener, and dismisses the sheet whether or
 * not the check passed. `onDestroyView` releases the view binding and `onDestroy` shuts down the
 * cover-loading executor.
 */
package no.rensavo.lib.dialog.bottomsheet;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.splashmusic.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.AddToPlaylistActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.LoadFourImagesCallable;
import no.rensavo.lib.utils.RoundCornersTransform;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class PlaylistBottomSheet extends BottomSheetDialogFragment {

    public static final int IS_VISITOR = -1;
    /**
     * Action codes sent as the first argument of `UpdateListener.onUpdate`; the second argument is
     * always an empty string in this class.
     */
    public static final int CLICK_DOWNLOAD = 0;
    public static final int CLICK_DOWNLOAD_REMOVE = 1;
    public static final int CLICK_FAVOURITE = 2;
    public static final int CLICK_UNFAVOURITE = 3;
    public static final int CLICK_ADD_TO_PLAYLIST = 4;
    public static final int CLICK_GO_TO_Playlist = 5;
    public static final int CLICK_GO_TO_ARTIST = 6;
    public static final int CLICK_SHARE = 7;
    public static final int CLICK_PLAY_NEXT = 8;
    public static final int CLICK_PLAY_LATER = 9;
    public static final int CLICK_EDIT = 10;
    public static final int CLICK_DELETE_PLAYLIST = 11;
    @BindView(R.id.imgCover)
    ImageView imgCover;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.txtArtist)
    TextView txtArtist;
    @BindView(R.id.ivShare)
    ImageView ivShare;
    @BindView(R.id.rlDownload)
    RelativeLayout rlDownload;
    @BindView(R.id.rlFavourite)
    RelativeLayout rlFavourite;
    @BindView(R.id.rlShuffle)
    RelativeLayout rlShuffle;
    @BindView(R.id.rlAddToPlaylist)
    RelativeLayout rlAddToPlaylist;
    @BindView(R.id.rlPlayNext)
    RelativeLayout rlPlayNext;
    @BindView(R.id.rlPlayLater)
    RelativeLayout rlPlayLater;
    @BindView(R.id.rlRemove)
    RelativeLayout rlRemove;
    @BindView(R.id.rlUnfavourite)
    RelativeLayout rlUnfavourite;
    @BindView(R.id.rlEdit)
    RelativeLayout rlEdit;
    @BindView(R.id.rlDeletePlaylist)
    RelativeLayout rlDeletePlaylist;
    /**
     * Must be set before the dialog is set up; if it is null, `setupDialog` stops after binding
     * and no row gets a click listener.
     */
    PlaylistInfo playlistInfo;
    /**
     * Holds the binding made in `setupDialog`; `onDestroyView` releases it.
     */
    Unbinder unbinder;
    UpdateListener updateListener;
    /**
     * Assigned only by `show(AppCompatActivity, String)`; most handlers pass it to the
     * subscription check.
     */
    private AppCompatActivity appCompatActivity;
    /**
     * Three worker threads load the combined cover image off the main thread; the pool is shut
     * down in `onDestroy`.
     */
    private ExecutorService service = Executors.newFixedThreadPool(3);
    /**
     * Incremented after each cover task is submitted, so the first task gets 0 and the next gets
     * 1.
     */
    private long taskId = 0;

    /**
     * The framework recreates fragments through a public no-arg constructor. State arrives through
     * setters, not arguments, so a recreated sheet has a null `playlistInfo`.
     */
    public PlaylistBottomSheet() {
        super();
    }

    public void setPlaylistInfo(PlaylistInfo playlistInfo) {
        this.playlistInfo = playlistInfo;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Showing a fragment after the activity has saved its state throws. Here the call is skipped
     * unless the activity is `RESUMED`, and nothing is shown.
     */
    public void show(AppCompatActivity activity, String tag) {

        appCompatActivity = activity;
        if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            show(activity.getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent because the dialog itself hosts the view.
        View contentView = View.inflate(getContext(), R.layout.bottomsheet_playlist_context_menu, null);
        dialog.setContentView(contentView);
        // Binding must come before any view field is touched; those fields stay null until now.
        unbinder = ButterKnife.bind(this, contentView);

        // Returning after the bind keeps `unbinder` set, so `onDestroyView` still has a binding to
        // release.
        if (playlistInfo == null)
            return;
        txtTitle.setText(playlistInfo.title);
        txtArtist.setVisibility(View.GONE);

        // The dimension is given in pixels as a float and is truncated to an int.
        int roundRadius = (int) getResources().getDimension(R.dimen.corner_radius);
        // When cover URLs exist, the image is built on the executor; otherwise a stub drawable is
        // rounded and set right away on this thread.
        if (playlistInfo.uniqueAlbumCoverUrls != null) {

            service.submit(new LoadFourImagesCallable(taskId++, imgCover,
                    playlistInfo.uniqueAlbumCoverUrls, roundRadius));
        } else {
            RoundCornersTransform targetTransform = new RoundCornersTransform(getContext(), R.dimen.corner_radius,
                    R.color.main_background, RoundCornersTransform.ALL);
            imgCover.setImageBitmap(targetTransform.getRoundedCornerBitmap(GlideUtils.drawableToBitmap(
                    getResources().getDrawable(R.drawable.cover_stub_512))));
        }

        // `id` must be non-null here. With write permission and id "5", edit and delete stay
        // visible and both favourite rows are hidden. Without permission, id "5" and `isFavourite`
        // true, edit, delete and `rlFavourite` are hidden, leaving `rlUnfavourite`. With id "1",
        // edit, delete and both favourite rows are hidden whatever the permission.
        if(playlistInfo.writePermission && !playlistInfo.id.equals("1")) {
            rlFavourite.setVisibility(View.GONE);
            rlUnfavourite.setVisibility(View.GONE);
        } else {
            rlEdit.setVisibility(View.GONE);
            rlDeletePlaylist.setVisibility(View.GONE);
            if (playlistInfo.id.equals("1")) {
                rlFavourite.setVisibility(View.GONE);
                rlUnfavourite.setVisibility(View.GONE);
            } else if (!playlistInfo.isFavourite) {
                rlUnfavourite.setVisibility(View.GONE);
            } else {
                rlFavourite.setVisibility(View.GONE);
            }
        }

        // Exactly one of the download and remove rows stays visible, chosen by whether autoload is
        // already recorded for this id.
        if (BeatDB.get().hasPlaylistAutoload(playlistInfo.id)) {
            rlDownload.setVisibility(View.GONE);
        } else {
            rlRemove.setVisibility(View.GONE);
        }

        // This handler casts `getActivity()` for the subscription check, where most others use
        // `appCompatActivity`.
        rlDownload.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription((AppCompatActivity) getActivity())) {
                DataProvider.get().usePlaylistAutoload(playlistInfo.id, null);
                FBEventManager.get().download("playlist", playlistInfo.id);
                if (updateListener != null)
                    updateListener.onUpdate(CLICK_DOWNLOAD, "");
            }
            dismiss();
        });

        rlRemove.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription((AppCompatActivity) getActivity())) {
                DataProvider.get().usePlaylistAutoload(playlistInfo.id, null);
                FBEventManager.get().downloadRemove("playlist", playlistInfo.id);
                if (updateListener != null)
                    updateListener.onUpdate(CLICK_DOWNLOAD_REMOVE, "");
            }
            dismiss();
        });

        rlFavourite.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription((AppCompatActivity) getActivity())) {
                ChangesManager.get().favouritePlaylist(playlistInfo.id, true);
                FBEventManager.get().favorite("playlist", playlistInfo.id);
                // Flips the shared `PlaylistInfo` flag so the caller's object reflects the new
                // state without reloading.
                playlistInfo.isFavourite = !playlistInfo.isFavourite;
                if (updateListener != null)
                    updateListener.onUpdate(CLICK_FAVOURITE, "");
            }
            dismiss();

        });

        rlUnfavourite.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                ChangesManager.get().favouritePlaylist(playlistInfo.id, false);
                playlistInfo.isFavourite = !playlistInfo.isFavourite;
                FBEventManager.get().favoriteRemove("playlist", playlistInfo.id);
                if (updateListener != null)
                    updateListener.onUpdate(CLICK_UNFAVOURITE, "");
            }
            dismiss();
        });

        rlPlayNext.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                // Queues the playlist by id with the source "network"; only the custom action
                // differs between play next, play later and shuffle.
                PlaybackController.get().addPlaylistToQueue(playlistInfo.id,"network", BroadcastAction.CustomAction.PLAY_NEXT);
                if (updateListener != null)
                    updateListener.onUpdate(CLICK_PLAY_NEXT, "");
            }
            dismiss();
        });

        rlPlayLater.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                PlaybackController.get().addPlaylistToQueue(playlistInfo.id,"network", BroadcastAction.CustomAction.PLAY_LATER);
                if (updateListener != null)
                    updateListener.onUpdate(CLICK_PLAY_LATER, "");
            }
            dismiss();

        });

        rlShuffle.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                PlaybackController.get().addPlaylistToQueue(playlistInfo.id,"network", BroadcastAction.CustomAction.SHUFFLE_PLAY);
                if (updateListener != null)
                    updateListener.onUpdate(CLICK_PLAY_LATER, "");
            }
            dismiss();

        });

        rlAddToPlaylist.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                // `getActivity()` must be non-null, which holds while the sheet is attached.
                getActivity().startActivity(AddToPlaylistActivity.getLaunchIntentForPlaylist(getActivity(), playlistInfo.id));
                if (updateListener != null)
                    updateListener.onUpdate(CLICK_ADD_TO_PLAYLIST, "");
            }
            dismiss();

        });

        ivShare.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                // Share only requests the playlist under the "GetPlaylistV2Share" key; no share
                // intent is built in this class.
                DataProvider.get().requestPlaylist(playlistInfo.id, "network", "GetPlaylistV2Share");

                FBEventManager.get().share("playlist", playlistInfo.id);
                if (updateListener != null)
                    updateListener.onUpdate(CLICK_SHARE, "");
            }
            dismiss();

        });

        rlDeletePlaylist.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                // The confirmation dialog belongs to the activity, so it stays up when the sheet
                // is dismissed just after. Deletion and the listener call happen only when the
                // user presses OK.
                AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                        .setTitle(R.string.warning)
                        .setMessage(R.string.delete_playlist_confirm)
                        .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                            DataProvider.get().deletePlaylist(playlistInfo.id);
                            if (updateListener != null)
                                updateListener.onUpdate(CLICK_DELETE_PLAYLIST, "");
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show());
            }
            dismiss();

        });

        rlEdit.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {

                // The target activity reads the "PlaylistId" and "Edit" extras to open this
                // playlist in edit mode.
                Intent intent = new Intent(getActivity(),PlaylistActivity.class);
                intent.putExtra("PlaylistId",playlistInfo.id);
                intent.putExtra("Edit",true);
                startActivity(intent);

                if (updateListener != null)
                    updateListener.onUpdate(CLICK_EDIT, "");
            }
            dismiss();

        });

        // Regular weight goes to every `TextView` first; the two medium-weight calls must follow,
        // or they would be overwritten.
        TypefaceUtils.overrideTextFonts(contentView, TextView.class,
                TypefaceUtils.FontType.RobotoRegular);

        TypefaceUtils.applyTypeFont(txtTitle, TypefaceUtils.FontType.RobotoMedium);
        TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.RobotoMedium);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; calling `unbind` a second time throws
        // `IllegalStateException`.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Already submitted cover tasks may still finish, but no new ones are accepted.
        service.shutdown();
    }


}
