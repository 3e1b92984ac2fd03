/*
 * Base for playlist rows whose artwork is either one rounded cover or a 2x2 grid of covers.
 * bindImages splits a comma-separated list of image URLs and loads each into a view with the
 * matching rounded corner. flipCovers then switches which set of views is visible.
 */
package no.rensavo.lib.adapters.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;

public abstract class BasePlaylistHolder extends BaseViewHolder {

    /**
     * bindImages reads coverSize as the load size of the single cover, coverSizeHalf as the size
     * of each grid cell and coverStub as the placeholder. Nothing in this class assigns them, so
     * they stay 0 unless a subclass does.
     */
    protected int coverSize;
    protected int coverSizeHalf;
    protected int coverStub;

    @BindView(R.id.coverTL) ImageView coverTL;
    @BindView(R.id.coverTR) ImageView coverTR;
    @BindView(R.id.coverBL) ImageView coverBL;
    @BindView(R.id.coverBR) ImageView coverBR;
    @SuppressWarnings("unused")
    @BindView(R.id.play_frame) public FrameLayout playFrame;
    @BindView(R.id.cover) ImageView cover;

    public BasePlaylistHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    protected void bindImages(String imageUrls) {
        if (!TextUtils.isEmpty(imageUrls)) {
            String[] imagesArray = imageUrls.split(",");

            // Four or more URLs fill the grid from the first four: "a,b,c,d,e" uses a to d and
            // drops e.
            if (imagesArray.length >= 4) {
                GlideUtils.loadRounded(appCompatActivity, imagesArray[0], coverSizeHalf, coverSizeHalf, coverStub, coverTL, R.color.main_background, RoundCornersTransform.TOP_LEFT);
                GlideUtils.loadRounded(appCompatActivity, imagesArray[1], coverSizeHalf, coverSizeHalf, coverStub, coverTR, R.color.main_background, RoundCornersTransform.TOP_RIGHT);
                GlideUtils.loadRounded(appCompatActivity, imagesArray[2], coverSizeHalf, coverSizeHalf, coverStub, coverBL, R.color.main_background, RoundCornersTransform.BOT_LEFT);
                // coverBR is bound as optional, so layouts without a bottom-right cell skip it
                // here and in flipCovers.
                if (coverBR != null) {
                    GlideUtils.loadRounded(appCompatActivity, imagesArray[3], coverSizeHalf, coverSizeHalf, coverStub, coverBR, R.color.main_background, RoundCornersTransform.BOT_RIGHT);
                }
                flipCovers(false);
            } else {
                // One to three URLs use only the single cover with the first URL: "a,b,c" shows a.
                flipCovers(true);
                GlideUtils.loadRounded(appCompatActivity, imagesArray[0], coverSize, coverSize, coverStub, cover, R.color.main_background, RoundCornersTransform.ALL);
            }
        } else {
            // Null or empty input draws the large stub drawable directly and rounds its corners
            // locally, without going through Glide.
            flipCovers(true);
            RoundCornersTransform transform = new RoundCornersTransform(appCompatActivity, R.dimen.corner_radius, R.color.main_background, RoundCornersTransform.ALL);
            cover.setImageBitmap(transform.getRoundedCornerBitmap(GlideUtils.drawableToBitmap(appCompatActivity.getResources().getDrawable(R.drawable.cover_stub_512))));
        }
    }

    /**
     * Passing true shows only the single cover and hides the grid; passing false does the reverse.
     */
    private void flipCovers(boolean single) {
        cover.setVisibility(single ? View.VISIBLE : View.GONE);
        coverTL.setVisibility(single ? View.GONE : View.VISIBLE);
        coverTR.setVisibility(single ? View.GONE : View.VISIBLE);
        coverBL.setVisibility(single ? View.GONE : View.VISIBLE);
        if (coverBR != null) {
            coverBR.setVisibility(single ? View.GONE : View.VISIBLE);
        }
    }
}
