/*
 * Shows a bottom-sheet menu of actions for one track and reports each chosen action to an optional
 * listener as a CLICK_ code. A caller calls setTrack, optionally setUpdateListener, then
 * show(activity, tag). setupDialog then inflates the layout, binds the views through ButterKnife,
 * fills in the title, artist and cover, and decides which rows are visible from the track's
 * favourite, offline and video-single flags. Every row handler works on the shared track field and
 * ends in dismiss, whether or not its action ran. The track survives recreation through the
 * saved-state Bundle under the key "track", and onDestroyView releases the bindings.
 */
package no.rensavo.lib.dialog.bottomsheet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.splashmusic.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import no.rensavo.lib.activities.AddToPlaylistActivity;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * Bottom sheet with the context menu actions for a single track.
 */
public class TrackBottomSheet extends BottomSheetDialogFragment {
    public static final int IS_VISITOR = -1;

    /**
     * Action codes passed as the first argument of updateListener.onUpdate, one per handler kind.
     * The remove handler for a favourited offline track sends two codes, CLICK_DOWNLOAD_REMOVE and
     * then CLICK_UNFAVOURITE.
     */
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

    /**
     * ButterKnife.bind in setupDialog sets these fields from the views of
     * bottomsheet_track_context_menu, and unbinder.unbind in onDestroyView sets them back to null,
     * so they only hold views between those two calls.
     */
    @BindView(R.id.imgCover)
    ImageView imgCover;

    @BindView(R.id.txtTitle)
    TextView txtTitle;

    @BindView(R.id.txtArtist)
    TextView txtArtist;

    @BindView(R.id.ivShare)
    ImageView ivShare;

    @BindView(R.id.rootView)
    RelativeLayout rootView;

    @BindView(R.id.divider)
    View divider;

    @BindView(R.id.ivDownload)
    ImageView ivDownload;

    @BindView(R.id.tvDownload)
    TextView tvDownload;

    @BindView(R.id.rlDownload)
    RelativeLayout rlDownload;

    @BindView(R.id.ivFavourite)
    ImageView ivFavourite;

    @BindView(R.id.tvFavourite)
    TextView tvFavourite;

    @BindView(R.id.rlFavourite)
    RelativeLayout rlFavourite;

    @BindView(R.id.ivAddToPlaylist)
    ImageView ivAddToPlaylist;

    @BindView(R.id.tvAddToPlaylist)
    TextView tvAddToPlaylist;

    @BindView(R.id.rlAddToPlaylist)
    RelativeLayout rlAddToPlaylist;

    @BindView(R.id.ivPlayNext)
    ImageView ivPlayNext;

    @BindView(R.id.tvPlayNext)
    TextView tvPlayNext;

    @BindView(R.id.rlPlayNext)
    RelativeLayout rlPlayNext;

    @BindView(R.id.ivPlayLater)
    ImageView ivPlayLater;

    @BindView(R.id.tvPlayLater)
    TextView tvPlayLater;

    @BindView(R.id.rlPlayLater)
    RelativeLayout rlPlayLater;

    @BindView(R.id.ivGoToArtist)
    ImageView ivGoToArtist;

    @BindView(R.id.tvGoToArtist)
    TextView tvGoToArtist;

    @BindView(R.id.rlGoToArtist)
    RelativeLayout rlGoToArtist;

    @BindView(R.id.ivGoToAlbum)
    ImageView ivGoToAlbum;

    @BindView(R.id.tvGoToAlbum)
    TextView tvGoToAlbum;

    @BindView(R.id.rlGoToAlbum)
    RelativeLayout rlGoToAlbum;

    @BindView(R.id.ivRemove)
    ImageView ivRemove;

    @BindView(R.id.tvRemove)
    TextView tvRemove;

    @BindView(R.id.rlRemove)
    RelativeLayout rlRemove;

    /**
     * Returned by ButterKnife.bind in setupDialog and released in onDestroyView. Calling unbind a
     * second time on the same binder throws IllegalStateException.
     */
    Unbinder unbinder;

    /**
     * Optional. Every handler checks it for null before calling onUpdate, and every call passes an
     * empty string as the second argument.
     */
    UpdateListener updateListener;

    /**
     * Set only by show(AppCompatActivity, String). The gated handlers pass it to
     * LoginManager.checkForSubscription.
     */
    private AppCompatActivity appCompatActivity;

    /**
     * Set through setTrack before showing. Saved in onSaveInstanceState and read back in
     * onCreate and onViewStateRestored only while still null.
     */
    Track track;

    /**
     * Set Track, preferring the stored copy from the database if there is one.
     *
     * @param mTrack Track
     */
    public void setTrack(Track mTrack) {
        // The database lookup uses only mTrack.id. When a stored track is found, that object
        // replaces the argument entirely, so flags such as isFavourite come from the stored copy
        // and not from the caller's object.
        track = BeatDB.get().getTrack(mTrack.id);
        if (track == null) {
            track = mTrack;
        }

    }

    /**
     * Shows the sheet only while the activity's lifecycle is RESUMED. In any other state nothing
     * is shown and no error is raised, but the activity reference is still kept.
     */
    public void show(AppCompatActivity activity, String tag) {
        appCompatActivity = activity;
        if (appCompatActivity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            this.show(appCompatActivity.getSupportFragmentManager(), tag);
        }
    }

    public void setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stored under "track", the same key that onCreate and onViewStateRestored read back.
        bundle.putParcelable("track", track);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Restored here so the track is available before setupDialog builds the views.
        if (track == null && bundle != null) {
            track = bundle.getParcelable("track");
        }
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        // A second restore point. The null check keeps a track already set by setTrack or onCreate
        // from being replaced by the saved copy.
        if (track == null && bundle != null) {
            track = bundle.getParcelable("track");
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The layout is inflated with a null parent and then set as the dialog's content directly.
        View view = View.inflate(getContext(), R.layout.bottomsheet_track_context_menu, null);
        dialog.setContentView(view);
        unbinder = ButterKnife.bind(this, view);


        // track must be non-null here. It comes from setTrack or, after recreation, from the
        // Bundle read in onCreate.
        txtTitle.setText(track.title);
        txtArtist.setText(track.artistTitle);

        // Cover placeholder
        int stub = 0;
        // Picks the larger placeholder on API level 11 and above and the smaller one below it. The
        // chosen id is only used when a cover URL is present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            stub = R.drawable.cover_stub_128;
        } else {
            stub = R.drawable.cover_stub_48;
        }

        if (ValidationUtils.present(track.coverUrl)) {
            // The cover_s dimension, in pixels, is truncated to int and passed twice to
            // loadRounded, along with the placeholder, the background colour and
            // RoundCornersTransform.ALL. When coverUrl is not present, no image is loaded and
            // imgCover keeps whatever the layout gives it.
            float cornerR = getContext().getResources().getDimension(R.dimen.cover_s);
            GlideUtils.loadRounded(getContext(), track.coverUrl, (int) cornerR, (int) cornerR, stub, imgCover, R.color.main_background, RoundCornersTransform.ALL);
        }

        // Logic for different buttons
        if (track.isFavourite) {
            // There are three cases. A favourited offline track hides favourite and download, and
            // remove undoes both. A favourited track that is not offline hides favourite, shows
            // download unless it is a video single, and relabels remove so that it only
            // unfavourites. A track that is not favourited hides download and shows remove only
            // when it is offline.
            rlFavourite.setVisibility(View.GONE);
            if (track.hasOfflineStatus()) {
                rlDownload.setVisibility(View.GONE);

                // Create Action that cancels both download and favourite
                rlRemove.setOnClickListener(v -> {
                    // Removes the offline copy first and reports CLICK_DOWNLOAD_REMOVE. It then
                    // clears the favourite through ChangesManager, logs both events, and only then
                    // flips the local isFavourite flag before reporting CLICK_UNFAVOURITE.
                    if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                        DataProvider.get().setTrackOffline(getActivity(), track, false, null);
                        if (updateListener != null) {
                            updateListener.onUpdate(CLICK_DOWNLOAD_REMOVE, "");
                        }
                        ChangesManager.get().favouriteTrack(track.id, false);

                        FBEventManager.get().downloadRemove("track", track.id);
                        FBEventManager.get().favoriteRemove("track", track.id);

                        track.isFavourite = false;
                        if (updateListener != null) {
                            updateListener.onUpdate(CLICK_UNFAVOURITE, "");
                        }
                    }

                    dismiss();
                });
            } else {
                // A video single gets no download row even when it is favourited.
                rlDownload.setVisibility(track.isVideoSingle() ? View.GONE : View.VISIBLE);
                tvRemove.setText(getResources().getString(R.string.cm_remove_from_my_library));
                rlRemove.setOnClickListener(v -> {
                    if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                        ChangesManager.get().favouriteTrack(track.id, false);
                        FBEventManager.get().favoriteRemove("track", track.id);

                        track.isFavourite = false;
                        if (updateListener != null) {
                            updateListener.onUpdate(CLICK_UNFAVOURITE, "");
                        }
                    }
                    dismiss();
                });
            }
        } else {
            // For a track that is not favourited, remove only drops the offline copy and leaves
            // isFavourite unchanged.
            if (track.hasOfflineStatus()) {
                rlRemove.setVisibility(View.VISIBLE);
                rlRemove.setOnClickListener(v -> {
                    if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                        DataProvider.get().setTrackOffline(getActivity(), track, false, null);
                        if (updateListener != null) {
                            updateListener.onUpdate(CLICK_DOWNLOAD_REMOVE, "");
                        }
                    }
                    dismiss();
                });
            } else {
                rlRemove.setVisibility(View.GONE);
            }
            // Taken with the branches above, download is offered only for favourited tracks that
            // are not offline and are not video singles.
            rlDownload.setVisibility(View.GONE);
        }


        // Logic for download
        rlDownload.setOnClickListener(v -> {
            // Listeners are attached to every row, hidden ones included, and each reads the track
            // field at click time. When checkForSubscription returns false, the handler does
            // nothing but dismiss.
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                DataProvider.get().setTrackOffline(getActivity(), track, true, null);
                FBEventManager.get().download("track", track.id);
                if (updateListener != null) {
                    updateListener.onUpdate(CLICK_DOWNLOAD, "");
                }
            }
            dismiss();
        });

        // Logic for favourite button
        rlFavourite.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                ChangesManager.get().favouriteTrack(track.id, true);
                FBEventManager.get().favorite("track", track.id);

                // Only the local flag changes on this line; the favourite request itself went
                // through ChangesManager two lines above.
                track.isFavourite = true;
                if (updateListener != null) {
                    updateListener.onUpdate(CLICK_FAVOURITE, "");
                }
            }
            dismiss();
        });

        // Logic for add to playlist
        rlAddToPlaylist.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                // The playlist screen is launched through getActivity(), and the listener is told
                // CLICK_ADD_TO_PLAYLIST right after the launch is requested.
                Intent addIntent = AddToPlaylistActivity.getLaunchIntentForTrack(getActivity(), track.id);
                getActivity().startActivity(addIntent);

                if (updateListener != null) {
                    updateListener.onUpdate(CLICK_ADD_TO_PLAYLIST, "");
                }

            }
            dismiss();
        });

        // Logic for go to album
        rlGoToAlbum.setOnClickListener(v -> {
            // Album and artist navigation run without the subscription check that gates the other
            // actions.
            startActivity(ArtistAlbumsActivity.getLaunchIntent(getActivity(), track));
            if (updateListener != null) {
                updateListener.onUpdate(CLICK_GO_TO_ALBUM, "");
            }
            dismiss();
        });

        // Logic for artist
        rlGoToArtist.setOnClickListener(v -> {
            Intent i = new Intent(getActivity(), ArtistActivity.class);
            // The artist screen receives the id under the extra key "ArtistId".
            i.putExtra("ArtistId", track.artistId);
            getActivity().startActivity(i);
            if (updateListener != null) {
                updateListener.onUpdate(CLICK_GO_TO_ARTIST, "");
            }
            dismiss();

        });

        rlPlayNext.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                // Both queue actions pass the same trailing arguments (0, -1L, null) and differ
                // only in HowPlay: PLAY_NEXT here and ADD_TO_QUEUE below.
                PlaybackController.get().playTrackConfig(track, PlaybackController.HowPlay.PLAY_NEXT, 0, -1L, null);
                if (updateListener != null) {
                    updateListener.onUpdate(CLICK_PLAY_NEXT, "");
                }
            }
            dismiss();
        });

        rlPlayLater.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                PlaybackController.get().playTrackConfig(track, PlaybackController.HowPlay.ADD_TO_QUEUE, 0, -1L, null);
                if (updateListener != null) {
                    updateListener.onUpdate(CLICK_PLAY_LATER, "");
                }
            }
            dismiss();
        });

        ivShare.setOnClickListener(v -> {
            if (LoginManager.get().checkForSubscription(appCompatActivity)) {
                // The share handler only requests the track with the "network" and
                // "GetTrackV2Share" strings and logs the event; no share screen is started from
                // here.
                DataProvider.get().requestTrack(track.id, "network", "GetTrackV2Share");
                FBEventManager.get().share("track", track.id);
                if (updateListener != null) {
                    updateListener.onUpdate(CLICK_SHARE, "");
                }
            }
            dismiss();
        });


        // Runs after all listeners are set and overrides only these four rows. For a video single
        // they are hidden; otherwise they are forced visible, whatever the layout default.
        rlAddToPlaylist.setVisibility(track.isVideoSingle() ? View.GONE : View.VISIBLE);
        rlPlayNext.setVisibility(track.isVideoSingle() ? View.GONE : View.VISIBLE);
        rlPlayLater.setVisibility(track.isVideoSingle() ? View.GONE : View.VISIBLE);
        rlGoToAlbum.setVisibility(track.isVideoSingle() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every view field bound in setupDialog, so no bound view may be touched after this
        // point.
        unbinder.unbind();
    }
}
