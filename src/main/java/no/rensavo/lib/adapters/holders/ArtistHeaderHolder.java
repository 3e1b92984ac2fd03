/*
 * Builds and fills the header row of an artist screen: a static factory inflates the row layout
 * and wraps it in a holder, and bind sets the artist title and loads the cover through two chained
 * Glide requests. The cover, title and sub-title fields are assigned by the matching binding class
 * before bind uses them.
 */
package no.rensavo.lib.adapters.holders;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import no.rensavo.lib.model.Artist;
import no.rensavo.lib.utils.GlideApp;

public class ArtistHeaderHolder extends BaseViewHolder {

    @BindView(R.id.cover) ImageView cover;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.sub_title) TextView subtTitle;

    public ArtistHeaderHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    public static ArtistHeaderHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        // Inflates with attachToRoot false so that the list, not the inflater, adds the row to
        // parent.
        final View v = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new ArtistHeaderHolder(v, appCompatActivity);
    }

    public void bind(Artist artist, String imageUrl) {
        // A null artist returns early and leaves whatever the recycled views showed before.
        if (artist == null) return;

        // These options are shared by both requests, so the cover is centre-cropped and shows the
        // artist stub while loading and on failure.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop())
                .placeholder(R.drawable.cover_stub_artist)
                .error(R.drawable.cover_stub_artist);

        RequestBuilder<Drawable> thumbnailRequest = Glide.with(appCompatActivity).asDrawable();

        thumbnailRequest
                .load(imageUrl)
                .apply(options)
                .into(cover);

        // The main request loads artist.coverUrl with the ALL disk cache strategy and, on error,
        // falls back to thumbnailRequest, the builder loaded with imageUrl, before the stub. It
        // targets the same cover view, so Glide clears the request started just above.
        GlideApp.with(appCompatActivity)
                .load(artist.coverUrl)
                .apply(options)
                .error(thumbnailRequest)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(cover);

        title.setText(artist.title);
        // Cleared on every bind so that a recycled row never keeps an older sub-title.
        subtTitle.setText("");
    }

    public static int getLayoutRes() {
        return R.layout.item_artist_header;
    }
}
