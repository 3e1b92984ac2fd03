/*
 * Binds an artist into an explore tile with a center-cropped cover and the artist title, and a tap
 * opens ArtistActivity. When there is no cover URL, the stub drawable is shown without any Glide
 * request. When there is one, two requests target the same ImageView.
 */
package no.rensavo.lib.adapters.holders.section;

import android.content.Intent;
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

import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.utils.GlideApp;
import no.rensavo.lib.utils.ValidationUtils;

public class ArtistHolder extends BaseSectionHolder<Artist> {

    @BindView(R.id.cover)
    ImageView cover;
    @BindView(R.id.text)
    TextView text;

    public static ArtistHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        View view = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new ArtistHolder(view, appCompatActivity);
    }

    public ArtistHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    @Override
    public void bind(Artist item) {
        // cover_l in pixels, truncated to an int in override, which makes the requested image
        // square.
        float imageSize = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
        // The URL is checked with ValidationUtils.present before any loading. An absent cover URL
        // skips both requests and the fallback URL.
        if (ValidationUtils.present(item.coverUrl)) {

            // One options object is shared by both requests, so the fallback and the main cover
            // use the same crop, size and stub drawable.
            final RequestOptions requestOptions = new RequestOptions()
                    .transform(new CenterCrop())
                    .override((int) imageSize)
                    .placeholder(R.drawable.cover_stub_artist)
                    .error(R.drawable.cover_stub_artist);

            // Load the fallback cover first, then the main cover with the fallback as its error request
            final RequestBuilder<Drawable> error = Glide.with(appCompatActivity)
                    .asDrawable();
            error.load(item.fallbackCoverUrl)
                    .apply(requestOptions)
                    .into(cover);
            // The later into(cover) takes over the ImageView from the earlier fallback load. The
            // error(error) builder loads the fallback URL only if the main cover fails.
            GlideApp.with(appCompatActivity)
                    .load(item.coverUrl)
                    .apply(requestOptions)
                    .error(error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(cover);
        } else {
            cover.setImageResource(R.drawable.cover_stub_artist);
        }
        text.setText(item.title);

        itemView.setOnClickListener(v -> {
            // When doubleClick() returns true, the tap is ignored and no activity starts.
            if (doubleClick()) {
                return;
            }
            Intent intent = new Intent(appCompatActivity, ArtistActivity.class);
            // The artist id travels in the "ArtistId" extra.
            intent.putExtra("ArtistId", item.id);
            appCompatActivity.startActivity(intent);
        });
    }

    public static int getLayoutRes() {
        return R.layout.item_explore_artist;
    }
}
