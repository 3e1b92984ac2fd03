/*
 * Binds one album group into an explore tile: a rounded cover and the group name, with a tap
 * opening GroupsOfAlbumsActivity for that group. getHolder inflates the shared album layout and
 * builds the holder. The constructor hides the play overlay and both text views once, and bind
 * only fills the cover, the name text and the click listener.
 */
package no.rensavo.lib.adapters.holders.section;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.activities.GroupsOfAlbumsActivity;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;

public class AlbumGroupHolder extends BaseSectionHolder<GroupsOfAlbums> {

    @BindView(R.id.cover)
    ImageView cover;
    @BindView(R.id.play_frame)
    FrameLayout playFrame;
    @BindView(R.id.subText)
    TextView subText;
    @BindView(R.id.text)
    TextView text;

    public static AlbumGroupHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        View view = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new AlbumGroupHolder(view, appCompatActivity);
    }

    public AlbumGroupHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
        // This runs once per holder instead of in bind, so a recycled holder keeps these
        // visibility settings through every later bind.
        playFrame.setVisibility(View.GONE);
        subText.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
    }

    @Override
    public void bind(GroupsOfAlbums item) {
        // getDimension returns pixels as a float and the cast truncates it. The one value serves
        // as both width and height, so the cover is requested square.
        int defaultImageWidth = (int) appCompatActivity.getResources().getDimension(R.dimen.cover_ls);
        GlideUtils.loadRounded(appCompatActivity, item.image,
                defaultImageWidth, defaultImageWidth, R.drawable.cover_stub_256,
                cover, R.color.main_background, RoundCornersTransform.ALL);
        text.setText(item.name);
        itemView.setOnClickListener(v -> {
            GroupsOfAlbumsActivity.launch(appCompatActivity, item.id, item.name);
        });
    }

    public static int getLayoutRes() {
        return R.layout.item_explore_album;
    }
}
