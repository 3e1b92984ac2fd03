/*
 * Shows a Radio item as a card with its logo and name, in the same row layout that
 * RadioBannerPlaylistHolder uses. It sets no click listener.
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

import no.rensavo.lib.model.Radio;
import no.rensavo.lib.utils.GlideUtils;

public class RadioRawHolder extends BaseSectionHolder<Radio> {
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(butterknife.R.id.text)
    TextView text;

    public static RadioRawHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        View view = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        return new RadioRawHolder(view, appCompatActivity);
    }

    public static int getLayoutRes() {
        return R.layout.item_explore_radio;
    }

    public RadioRawHolder(View itemView, AppCompatActivity appCompatActivityImport) {
        super(itemView, appCompatActivityImport);
    }

    @Override
    public void bind(Radio item) {
        // Passes the 512 cover stub to GlideUtils.load along with the logo URL.
        GlideUtils.load(itemView.getContext(), item.logo, R.drawable.cover_stub_512, cover);
        text.setText(item.name);
    }

}
