/*
 * Shows a Banner as a radio card with a cover and title, and turns a tap into radio playback of
 * the playlist the banner links to. The tap does nothing when the banner's link data is not a
 * PlaylistInfo.
 */
package no.rensavo.lib.adapters.holders.section;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;

public class RadioBannerPlaylistHolder extends BaseSectionHolder<Banner> {
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(butterknife.R.id.text)
    TextView text;

    public static RadioBannerPlaylistHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        View view = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new RadioBannerPlaylistHolder(view, appCompatActivity);
    }

    public static int getLayoutRes() {
        // Shares the radio row layout with RadioRawHolder.
        return R.layout.item_explore_radio;
    }

    public RadioBannerPlaylistHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    @Override
    public void bind(Banner item) {
        GlideUtils.load(itemView.getContext(), item.coverUrl, R.drawable.cover_stub_radio, cover);
        text.setText(item.title);
        // Each bind replaces the listener, so a recycled row plays the banner it was last bound
        // to.
        itemView.setOnClickListener(v -> {
            // instanceof is also false for null link data, so such banners ignore taps. Otherwise
            // the whole banner goes to playRadioPlaylist along with the playlist id.
            if (item.link.data instanceof PlaylistInfo) {
                String playlistId = ((PlaylistInfo) item.link.data).id;
                PlaybackController.get().playRadioPlaylist(playlistId, item);
            }
        });
    }
}
