/*
 * Shows a Banner in the round artist-style row, with a cover image and title, and routes taps to
 * BannerClickUtil. A missing or empty cover URL skips GlideUtils and puts the artist stub on the
 * cover directly.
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
import no.rensavo.lib.utils.BannerClickUtil;
import no.rensavo.lib.utils.GlideUtils;

public class RoundBannerHolder extends BaseSectionHolder<Banner> {
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(butterknife.R.id.text)
    TextView text;


    public static RoundBannerHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        View view = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new RoundBannerHolder(view, appCompatActivity);
    }

    public static int getLayoutRes() {
        return R.layout.item_explore_artist;
    }

    public RoundBannerHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    @Override
    public void bind(Banner item) {
        // Null and "" both take the stub path, so GlideUtils never receives an empty URL here.
        if (item.coverUrl != null && !"".equals(item.coverUrl)) {
            GlideUtils.load(appCompatActivity, item.coverUrl, R.drawable.cover_stub_artist, cover);
        } else {
            cover.setImageResource(R.drawable.cover_stub_artist);
        }
        text.setText(item.title);
        itemView.setOnClickListener(v -> {
            // The tap is dropped when doubleClick() returns true; otherwise the banner is handed
            // to BannerClickUtil.clickOnBanner.
            if (doubleClick()) return;
            BannerClickUtil.clickOnBanner(appCompatActivity, item);
        });
    }
}
