/*
 * Shows a podcast as an explore card, with the logo loaded through GlideUtils and the name as the
 * title. No click listener is set here.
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

import no.rensavo.lib.model.PodcastInfo;
import no.rensavo.lib.utils.GlideUtils;

public class PodcastHolder extends BaseSectionHolder<PodcastInfo> {
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(butterknife.R.id.text)
    TextView text;


    public static PodcastHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new PodcastHolder(view, appCompatActivity);
    }

    public static int getLayoutRes() {
        return R.layout.item_explore_podcast;
    }

    public PodcastHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    @Override
    public void bind(PodcastInfo item) {
        // Passes the artist 512 stub drawable to GlideUtils.load along with the logo URL and the
        // cover view.
        GlideUtils.load(itemView.getContext(), item.logo, R.drawable.artist_stub_512, cover);
        text.setText(item.name);
    }
}
