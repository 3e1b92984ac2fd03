/*
 * Base for the action-button row of the listings named in Type; it binds the play, favourite,
 * download and more controls. Subclasses report their kind through getType. The state methods
 * decide which of the favourite, download and more controls are visible and what the favourite
 * label says. The play control is bound but never shown or hidden here.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;

import butterknife.BindView;

import co.splashmusic.R;

public abstract class ButtonsHolder extends BaseViewHolder implements LifecycleObserver {

    @BindView(R.id.llPlay)
    View play;
    @BindView(R.id.llFavorite)
    View fav;
    @BindView(R.id.llDownload)
    View download;
    @BindView(R.id.llMore)
    View more;
    @BindView(R.id.ivPlay)
    ImageView ivPlay;
    @BindView(R.id.tvPlay)
    TextView tvPlay;
    @BindView(R.id.ivFavourite)
    ImageView ivFavourite;
    @BindView(R.id.tvFavourite)
    TextView tvFavourite;

    public abstract Type getType();

    public ButtonsHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    /**
     * Shows the favourite control with the unfavorite label and hides download and more.
     */
    protected void setUnfavoritedState() {
        tvFavourite.setText(appCompatActivity.getResources().getString(R.string.unfavorite));
        fav.setVisibility(View.VISIBLE);
        download.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
    }

    /**
     * An artist keeps the favourite control, labelled favorite, and hides download and more. Any
     * other type hides favourite and shows download and more instead.
     */
    protected void setFavoritedState() {
        if (getType() == Type.ARTIST) {
            fav.setVisibility(View.VISIBLE);
            tvFavourite.setText(appCompatActivity.getResources().getString(R.string.favorite));
            download.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else {
            fav.setVisibility(View.GONE);
            download.setVisibility(View.VISIBLE);
            more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves only the more control visible and does not change the favourite label.
     */
    protected void setDownloadedState() {
        fav.setVisibility(View.GONE);
        download.setVisibility(View.GONE);
        more.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the label to favorite, shows favourite and more, and hides download.
     */
    protected void setInitialState() {
        tvFavourite.setText(appCompatActivity.getResources().getString(R.string.favorite));
        fav.setVisibility(View.VISIBLE);
        download.setVisibility(View.GONE);
        more.setVisibility(View.VISIBLE);
    }

    /**
     * Only ARTIST changes behaviour here, inside setFavoritedState; PLAYLIST and ALBUM take the
     * same branch.
     */
    public enum Type {
        PLAYLIST, ALBUM, ARTIST
    }

    public static int getLayoutRes() {
        return R.layout.item_list_buttons;
    }
}
