/*
 * Shows a bottom-sheet context menu for one album. It inflates the layout and binds views, then
 * fills in the title, the artist with a grey release year, and the cover. It decides which rows
 * are visible from the album's favourite, autoload and video-single state. Each row's click
 * handler runs its action, mostly only after a subscription check on the stored activity, reports
 * a click code to the optional UpdateListener, and always dismisses the sheet. Callers set the
 * album info and the listener before showing it through show(AppCompatActivity, String), which
 * shows nothing unless the activity is resumed.
 */
package no.rensavo.lib.dialog.bottomsheet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.splashmusic.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.AddToPlaylistActivity;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class AlbumBottomSheet extends BottomSheetDialogFragment {

    /**
     * Must be set before the dialog is set up; if it is null, setupDialog leaves the inflated
     * views without text or click handlers.
     */
    AlbumInfo albumInfo;
    /**
     * Optional; each callback null-checks it before calling onUpdate.
     */
    UpdateListener updateListener;

    /**
     * Codes passed as the first argument to UpdateListener.onUpdate, always with an empty string
     * as the second argument in this class.
     */
    public static final int IS_VISITOR = -1;
    public static final int CLICK_DOWNLOAD = 0;
    public static final int CLICK_DOWNLOAD_REMOVE = 1;
    public static final int CLICK_FAVOURITE = 2;
    public static final int CLICK_UNFAVOURITE = 3;
    public static final int CLICK_ADD_TO_PLAYLIST = 4;
    public static final int CLICK_GO_TO_ALBUM = 5;
    public static final int CLICK_GO_TO_ARTIST = 6;
    public static final int CLICK_SHARE = 7;
    public static final int CLICK_PLAY_NEXT = 8;
    public static final int CLICK_PLAY_LATER = 9;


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
    @BindView(R.id.rlShuffleAlbum)
    RelativeLayout rlShuffleAlbum;
    @BindView(R.id.rlAddToPlaylist)
    RelativeLayout rlAddToPlaylist;
    @BindView(R.id.rlPlayNext)
    RelativeLayout rlPlayNext;
    @BindView(R.id.rlPlayLater)
    RelativeLayout rlPlayLater;
    @BindView(R.id.rlGoToArtist)
    RelativeLayout rlGoToArtist;
    @BindView(R.id.ivRemove)
    ImageView ivRemove;
    @BindView(R.id.tvRemove)
    TextView tvRemove;
    @BindView(R.id.rlRemove)
    RelativeLayout rlRemove;

    Unbinder unbinder;

    /**
     * Set only by show(AppCompatActivity, String) and passed to every subscription check in the
     * click handlers.
     */
    private AppCompatActivity appCompatActivity;

    public void show(AppCompatActivity appCompatActivity, String TAG) {
        this.appCompatActivity = appCompatActivity;
        // When the activity is not resumed, the call returns without showing anything, though the
        // activity is still stored.
        if (appCompatActivity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED)
            show(appCompatActivity.getSupportFragmentManager(), TAG);
    }

    public void setAlbumInfo(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * Builds the whole sheet each time the dialog is set up; the views must be bound before any
     * albumInfo value is written to them.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View view = View.inflate(getContext(), R.layout.bottomsheet_album_context_menu, null);
        dialog.setContentView(view);

        // Runs on every layout pass and forces the sheet into the expanded state with zero peek
        // height.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(((FrameLayout) getDialog().findViewById(R.id.design_bottom_sheet)));
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(0);
        });

        // Fills the @BindView fields; the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        if (albumInfo != null) {

            txtTitle.setText(albumInfo.title);
            // Builds "artist (year)", where the year is getYear() plus 1900.
            SpannableString span2 = new SpannableString(albumInfo.getArtist() + " (" + (albumInfo.release_date.getYear() + 1900) + ")");

            // The grey span starts one past the artist name, at the opening parenthesis, and runs
            // to the end; for artist "Abc", characters from index 4 on are grey while the space at
            // index 3 keeps the normal colour.
            if (((albumInfo.getArtist().length() + 1) <= span2.length()) && (span2.length() <= span2.length())) {
                span2.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.gray)),
                        albumInfo.getArtist().length() + 1, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            txtArtist.setText(span2);

            int placeholder;
            // API 11 and later get the 128 stub placeholder, and older versions get the 48 stub.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                placeholder = R.drawable.cover_stub_128;
            } else {
                placeholder = R.drawable.cover_stub_48;
            }

            // Without a cover URL nothing is loaded, and imgCover keeps its layout content.
            if (ValidationUtils.present(albumInfo.coverUrl))

                GlideUtils.loadRounded(getContext(), albumInfo.coverUrl, placeholder,
                        imgCover, R.color.main_background, RoundCornersTransform.ALL);

            // Download starts out hidden only for video singles, but the favourite branch below
            // can still hide it.
            rlDownload.setVisibility(albumInfo.isVideoSingle() ? View.GONE : View.VISIBLE);

            // For an album that is not a favourite, only the favourite row remains of the three
            // library rows, so neither remove nor download can be chosen.
            if (!albumInfo.isFavourite) {
                rlRemove.setVisibility(View.GONE);
                rlDownload.setVisibility(View.GONE);
            } else {
                rlFavourite.setVisibility(View.GONE);
                // For a favourite with autoload on, download is hidden; remove calls
                // useAlbumAutoload, the same call the download row uses, and then unfavourites the
                // album.
                if (BeatDB.get().hasAlbumAutoload(albumInfo.id)) {
                    rlDownload.setVisibility(View.GONE);
                    rlRemove.setOnClickListener(view1 -> {
                        if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                            DataProvider.get().useAlbumAutoload(albumInfo.id);
                            if (updateListener != null) {
                                // For this one click the listener gets CLICK_DOWNLOAD_REMOVE
                                // before CLICK_UNFAVOURITE.
                                updateListener.onUpdate(CLICK_DOWNLOAD_REMOVE, "");
                            }
                            // isFavourite is true in this branch, so false is passed to
                            // favouriteRelease.
                            ChangesManager.get().favouriteRelease(albumInfo.id, !albumInfo.isFavourite);
                            FBEventManager.get().downloadRemove("release", albumInfo.id);
                            FBEventManager.get().favoriteRemove("release", albumInfo.id);
                            if (updateListener != null) {
                                updateListener.onUpdate(CLICK_UNFAVOURITE, "");
                            }
                        }
                        dismiss();
                    });
                } else {
                    // For a favourite without autoload, the row is relabelled as removal from the
                    // library and only unfavourites, while download keeps the visibility set
                    // above.
                    tvRemove.setText(getResources().getString(R.string.cm_remove_from_my_library));
                    rlRemove.setOnClickListener(view1 -> {
                        if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                            ChangesManager.get().favouriteRelease(albumInfo.id, !albumInfo.isFavourite);
                            FBEventManager.get().favoriteRemove("release", albumInfo.id);
                            if (updateListener != null) {
                                updateListener.onUpdate(CLICK_UNFAVOURITE, "");
                            }
                        }
                        dismiss();
                    });
                }
            }

            // Registered even when the row is hidden; it can only fire for a favourite album
            // without autoload that is not a video single.
            rlDownload.setOnClickListener(view1 -> {
                if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                    DataProvider.get().useAlbumAutoload(albumInfo.id);
                    FBEventManager.get().download("release", albumInfo.id);
                    if (updateListener != null) {
                        updateListener.onUpdate(CLICK_DOWNLOAD, "");
                    }
                }
                dismiss();
            });

            // This row is visible only for non-favourites, so !isFavourite passes true here.
            rlFavourite.setOnClickListener(view1 -> {
                if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                    ChangesManager.get().favouriteRelease(albumInfo.id, !albumInfo.isFavourite);
                    FBEventManager.get().favorite("release", albumInfo.id);
                    if (updateListener != null) {
                        updateListener.onUpdate(CLICK_FAVOURITE, "");
                    }
                }
                dismiss();
            });

            // The only action here that runs without a subscription check; the artist id goes in
            // the "ArtistId" extra.
            rlGoToArtist.setOnClickListener(view1 -> {
                Intent intent = new Intent(getActivity(), ArtistActivity.class);
                intent.putExtra("ArtistId", albumInfo.artistId);
                getActivity().startActivity(intent);
                if (updateListener != null) {
                    updateListener.onUpdate(CLICK_GO_TO_ARTIST, "");
                }
                dismiss();
            });

            // Play next, play later and shuffle all queue the album by id with the source
            // "network" and differ only in the custom action.
            rlPlayNext.setOnClickListener(view1 -> {
                if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                    PlaybackController.get().addAlbumToQueue(albumInfo.id, "network", BroadcastAction.CustomAction.PLAY_NEXT);
                    if (updateListener != null) {
                        updateListener.onUpdate(CLICK_PLAY_NEXT, "");
                    }
                }
                dismiss();
            });

            rlPlayLater.setOnClickListener(view1 -> {
                if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                    PlaybackController.get().addAlbumToQueue(albumInfo.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
                    if (updateListener != null) {
                        updateListener.onUpdate(CLICK_PLAY_LATER, "");
                    }
                }
                dismiss();
            });

            rlShuffleAlbum.setOnClickListener(view1 -> {
                if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                    PlaybackController.get().addAlbumToQueue(albumInfo.id, "network", BroadcastAction.CustomAction.SHUFFLE_PLAY);
                    if (updateListener != null) {
                        updateListener.onUpdate(CLICK_PLAY_LATER, "");
                    }
                }
                dismiss();
            });

            rlAddToPlaylist.setOnClickListener(view1 -> {
                if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                    getActivity().startActivity(AddToPlaylistActivity
                            .getLaunchIntentForAlbum(getActivity(), albumInfo.id));
                    if (updateListener != null) {
                        updateListener.onUpdate(CLICK_ADD_TO_PLAYLIST, "");
                    }
                }
                dismiss();
            });

            // Sharing goes through a DataProvider album request rather than an intent built here,
            // plus an analytics event.
            ivShare.setOnClickListener(view12 -> {
                if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                    DataProvider.get().requestAlbum(albumInfo.id, "db", "GetAlbumV2Share");
                    FBEventManager.get().share("release", albumInfo.id);
                    if (updateListener != null) {
                        updateListener.onUpdate(CLICK_SHARE, "");
                    }
                }
                dismiss();
            });
            // Video singles offer add to playlist but no shuffle or queue rows, and other albums
            // get the reverse.
            rlAddToPlaylist.setVisibility(albumInfo.isVideoSingle() ? View.VISIBLE : View.GONE);
            rlShuffleAlbum.setVisibility(albumInfo.isVideoSingle() ? View.GONE : View.VISIBLE);
            rlPlayNext.setVisibility(albumInfo.isVideoSingle() ? View.GONE : View.VISIBLE);
            rlPlayLater.setVisibility(albumInfo.isVideoSingle() ? View.GONE : View.VISIBLE);

            // All text views get the regular face first, so the medium face set on the title and
            // artist afterwards is not overwritten.
            TypefaceUtils.overrideTextFonts(view, TextView.class, TypefaceUtils.FontType.RobotoRegular);
            TypefaceUtils.applyTypeFont(txtTitle, TypefaceUtils.FontType.RobotoMedium);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.RobotoMedium);
        }
    }

    /**
     * Releases the bound view fields when the sheet's view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
