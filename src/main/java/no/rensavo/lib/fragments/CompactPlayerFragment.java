/*
 * A compact player bar built on BasePlayerFragment. The base class calls its hooks for track info,
 * episode info, radio state, errors and hide events. The hooks fill in the title, artist, progress
 * bar and rounded cover, and toggle the skip buttons. Tapping the cover or the info panel opens
 * the full player, either through a SlidingPlayerLayout in the host activity or by launching
 * PlayerActivity. The hooks share state with the base class: currentTrackId, currentEpisodeId,
 * isShowingErrorMessage, duration and the btnFw/btnBw buttons. They also share this class's
 * curRadio, which checkVisibility reads to show or hide the host's player area.
 */
package no.rensavo.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.splashmusic.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import no.rensavo.lib.activities.PlayerActivity;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.Radio;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RoundCornersTransform;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.SlidingPlayerLayout;

public class CompactPlayerFragment extends BasePlayerFragment {

    @BindView(R.id.indeterminateProgressBar) SmoothProgressBar indeterminateProgressBar;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.imgCover) ImageView imgCover;
    @BindView(R.id.imgBackward) ImageView imgBackward;
    @BindView(R.id.chkPlayPause) ImageView chkPlayPause;
    @BindView(R.id.imgForward) ImageView imgForward;
    @BindView(R.id.panelPlayControls) LinearLayout panelPlayControls;
    @BindView(R.id.txtTrackName) TextView txtTrackName;
    @BindView(R.id.txtArtist) TextView txtArtist;
    @BindView(R.id.panelInfo) LinearLayout panelInfo;
    @BindView(R.id.rootView) LinearLayout rootView;

    /**
     * Holds the Unbinder from the second bind call in onCreateView, released in onDestroyView.
     */
    Unbinder unbinder;

    /**
     * The radio last passed to updateUI; null means a track or episode is playing instead.
     * checkVisibility treats a non-null value as something to show.
     */
    private Radio curRadio;



    /**
     * Prefers an in-activity sliding player. Only when the host has none does it start
     * PlayerActivity, passing the current container id and the position in play order.
     */
    private View.OnClickListener toFullscreenPlayerListener = view -> {
        SlidingPlayerLayout slidingPlayer = (SlidingPlayerLayout) getActivity().findViewById(R.id.sliding_player);
        if(slidingPlayer != null) {
            slidingPlayer.open();
        } else {
            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("PlaylistId", getPlaylistId());
            intent.putExtra("TrackPosition", PlaybackController.get().getPositionInOrder());
            startActivity(intent);
            // This must follow startActivity directly so that the slide-up animation applies to
            // this transition.
            getActivity().overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.fade_out);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        View view = inflater.inflate(R.layout.fragment_compact_player, container, false);
        // Binding comes first because the listeners below are set on the bound imgCover and
        // panelInfo.
        ButterKnife.bind(this, view);


        imgCover.setOnClickListener(toFullscreenPlayerListener);
        panelInfo.setOnClickListener(toFullscreenPlayerListener);


        initPlayerControls(view);

        // The Unbinder from this bind call is the one kept, and it clears the fields when the view
        // is destroyed.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Brings the title and play/pause state up to date after the fragment returns to the
        // foreground.
        updateInfo(true);
        updatePausePlay();

        // checkVisibility reads the host activity's views, so it is skipped when this fragment has
        // no view.
        if(getView()==null) return;
        checkVisibility();
    }


    @Override
    void handlePlaybackEvent(int eventType) {
    }

    @Override
    void endUpdateTrackInfo(Track track) {

        // A null track is only logged, and the previous info stays on screen.
        if(track==null) {
            Logger.e(".playback      ","ERROR: endUpdateTrackInfo - track is NULL");
            return;
        }

        if(getView()==null) return;

        checkVisibility();

        // While the stream URL is being fetched, the title shows a fetching text and progress is
        // zeroed. If an error message is already showing, it is left in place.
        if (PlaybackController.get().isFetchingUrl()) {
            if (!isShowingErrorMessage) {
                txtTrackName.setText(R.string.playback_fetching);
                txtArtist.setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
            }
        } else {
            txtTrackName.setText(track.title);
            txtArtist.setVisibility(View.VISIBLE);
            txtArtist.setText(track.artistTitle);
            // Showing a real title clears the error flag, so the next fetch can display the
            // fetching text again.
            isShowingErrorMessage = false;
        }

        // Tracks show the skip buttons; the episode path hides them.
        btnFw.setVisibility(View.VISIBLE);
        btnBw.setVisibility(View.VISIBLE);

        // The duration is stored before setMax, so updateProgress scales against the new item
        // rather than the previous one.
        duration = track.duration;
        progressBar.setMax((int) getDuration());
        updateProgress();

        updateAlbumCover(track.coverUrl);

    }


    @Override
    void endUpdateEpisodeInfo(Episode episode) {

        if(episode==null) {
            Logger.e(".playback      ","ERROR: endUpdateEpisodeInfo - episode is NULL");
            return;
        }

        if(getView()==null) return;

        checkVisibility();

        if (PlaybackController.get().isFetchingUrl()) {
            if (!isShowingErrorMessage) {
                txtTrackName.setText(R.string.playback_fetching);
                // Episodes have no artist line, so it is hidden in both branches.
                getView().findViewById(R.id.txtArtist).setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
            }
        } else {
            txtTrackName.setText(episode.title);
            getView().findViewById(R.id.txtArtist).setVisibility(View.INVISIBLE);
            isShowingErrorMessage = false;
        }

        // Skip buttons are removed entirely for episodes, unlike tracks.
        btnFw.setVisibility(View.GONE);
        btnBw.setVisibility(View.GONE);

        duration = episode.duration;
        progressBar.setMax((int) getDuration());
        updateProgress();

        updateAlbumCover(episode.coverUrl);

    }




    @Override
    void hidePlayerEvent(int eventType) {

        // Hides the host's sliding player on a hide event; hosts without one are left unchanged.
        if(getView()==null) return;

        View slidingPlayer = getActivity().findViewById(R.id.sliding_player);
        if (slidingPlayer != null)
            slidingPlayer.setVisibility(View.GONE);

    }

    @Override
    void updateNextTrack(Track t) {

    }

    @Override
    void updatePreviousTrack(Track t) {
    }

    /**
     * Replaces the title with the error text and hides the artist. It does not set
     * isShowingErrorMessage itself.
     */
    @Override
    void updateError() {

        if(getView()==null) return;

        txtTrackName.setText(R.string.playback_error);
        txtArtist.setVisibility(View.INVISIBLE);
    }


    @Override
    void updateUI(Radio radio) {

        if(getView()==null) return;

        curRadio = radio;

        // No radio means track or episode mode. A present currentEpisodeId selects the episode
        // layout, which has no skip buttons and a hidden artist line.
        if (radio == null) {

            progressBar.setVisibility(View.VISIBLE);

            if (!ValidationUtils.present(currentEpisodeId)) {
                btnBw.setVisibility(View.VISIBLE);
                btnFw.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.txtArtist).setVisibility(View.VISIBLE);
            } else {
                btnBw.setVisibility(View.GONE);
                btnFw.setVisibility(View.GONE);
                txtArtist.setVisibility(View.INVISIBLE);
            }

            txtTrackName.setVisibility(View.VISIBLE);
        } else {
            // Radio mode shows only the cover, filled with the station logo; the texts, buttons
            // and progress bar are hidden.
            progressBar.setVisibility(View.INVISIBLE);
            btnBw.setVisibility(View.GONE);
            btnFw.setVisibility(View.GONE);
            txtArtist.setVisibility(View.GONE);
            txtTrackName.setVisibility(View.GONE);

            updateAlbumCover(radio.logo);
        }
        // This runs after curRadio is updated, so a radio just set counts toward keeping the
        // player visible.
        checkVisibility();
    }

    /**
     * Shows both the sliding player and the content space if a track id, an episode id or a radio
     * is present, and hides both otherwise. Either lookup may return null when the host lacks that
     * view, and that view is then skipped.
     */
    private void checkVisibility() {
        if (getActivity() != null) {
            View slidingPlayer = getActivity().findViewById(R.id.sliding_player);
            View contentSpace = getActivity().findViewById(R.id.content_space);
            if (ValidationUtils.present(currentTrackId) || ValidationUtils.present(currentEpisodeId) || ValidationUtils.present(curRadio)) {
                if (slidingPlayer != null)
                    slidingPlayer.setVisibility(View.VISIBLE);
                if (contentSpace != null)
                    contentSpace.setVisibility(View.VISIBLE);
            } else {
                if (slidingPlayer != null)
                    slidingPlayer.setVisibility(View.GONE);
                if (contentSpace != null)
                    contentSpace.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Skipped once the view is destroyed, because imgCover would no longer be attached.
     */
    private void updateAlbumCover(String url) {

        if(getView()==null) {
            return;
        }
        GlideUtils.loadRounded(this.getContext(), url, R.drawable.cover_stub_256, imgCover,
                R.color.main_background, RoundCornersTransform.ALL);

    }


    /**
     * The playlist id is whatever container PlaybackController reports for the current track.
     */
    private String getPlaylistId() {
            return PlaybackController.get().getCurrentTrackContainerId();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears all bound view fields once the view is gone.
        unbinder.unbind();
    }

}
