/*
 * Row that shows an artist's biography summary, collapsed to a few lines with an expand animation.
 */
package no.rensavo.lib.adapters.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.model.Artist;
import no.rensavo.lib.views.EllipsizingTextView;

public class ArtistBioHolder extends BaseViewHolder {

    /**
     * The number of lines the description shows while collapsed, passed to the expand animation.
     */
    private int MAX_LINES = 3;
    @BindView(R.id.description)
    EllipsizingTextView description;

    public ArtistBioHolder(View itemView, AppCompatActivity activity) {
        super(itemView, activity);
    }

    public static ArtistBioHolder getHolder(AppCompatActivity activity, ViewGroup parent) {
        View itemView = LayoutInflater.from(activity).inflate(getLayoutRes(), parent, false);
        return new ArtistBioHolder(itemView, activity);
    }

    public void bind(Artist artist) {
        // A null artist, bio or summary, or an empty summary, leaves the view exactly as it was,
        // with no text or animation applied.
        if (artist != null && artist.bio != null && artist.bio.summary != null && !"".equalsIgnoreCase(artist.bio.summary)) {
            description.setText(artist.bio.summary);
            EllipsizingTextView.addTextViewExpandAnimation(description, MAX_LINES);
        }
    }

    public static int getLayoutRes() {
        return R.layout.item_artist_bio;
    }
}
