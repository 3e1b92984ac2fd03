/*
 * Binds an artist card with its section title, cover image, name and favourite count. Tapping the
 * card opens ArtistActivity with the artist's id; the base holder's doubleClick check can cancel
 * the tap.
 */
package no.rensavo.lib.adapters.holders;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.utils.GlideUtils;

public class SingleArtistHolder extends BaseViewHolder {
    @BindView(R.id.section_title)
    TextView sectionTitle;
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.sub_title)
    TextView subTitle;

    public static SingleArtistHolder getHolder(@NonNull AppCompatActivity activity, @NonNull ViewGroup parent) {
        return new SingleArtistHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), parent, false), activity);
    }

    public SingleArtistHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    public void bind(@NonNull final Artist artist, String sectionName) {
        // Returns early when doubleClick() reports true, so no activity is started for that tap.
        itemView.setOnClickListener(v -> {
            if (doubleClick()) return;
            Intent intent = new Intent(appCompatActivity, ArtistActivity.class);
            // The receiving screen reads the id from the "ArtistId" extra.
            intent.putExtra("ArtistId", artist.id);
            appCompatActivity.startActivity(intent);
        });

        // Loads the cover into the image view, with the artist stub drawable as the placeholder.
        GlideUtils.load(itemView.getContext(), artist.coverUrl, R.drawable.cover_stub_artist, cover);
        sectionTitle.setText(sectionName);
        title.setText(artist.title);
        // Concatenating with "" turns the number into text, so the TextView never reads it as a
        // resource id.
        subTitle.setText("" + artist.favouritees_count);
    }

    public static int getLayoutRes() {
        return R.layout.item_week_artist;
    }
}
