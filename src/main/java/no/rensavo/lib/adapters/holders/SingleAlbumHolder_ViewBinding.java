/*
 * ButterKnife binding for SingleAlbumHolder: it looks up eleven views in the item view and assigns
 * them to the holder, and unbind sets every one of them back to null. Most lookups are required
 * and throw if the view is missing or has the wrong type. The play frame and the play icon are
 * optional and become null when the layout lacks them. The title uses the id from the ButterKnife
 * library's R class, matching the holder's annotation.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class SingleAlbumHolder_ViewBinding implements Unbinder {
    private SingleAlbumHolder target;

    @UiThread
    public SingleAlbumHolder_ViewBinding(SingleAlbumHolder target, View source) {
        this.target = target;

        target.sectionTitle = Utils.findRequiredViewAsType(source, R.id.section_title, "field 'sectionTitle'", TextView.class);
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
        target.coverContainer = Utils.findRequiredViewAsType(source, R.id.cover_container, "field 'coverContainer'", RelativeLayout.class);
        target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
        target.subTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
        target.reviews = Utils.findRequiredViewAsType(source, R.id.review_container, "field 'reviews'", LinearLayout.class);
        // findRequiredView returns a plain View without a type check, matching the View type of
        // the field.
        target.reviewScroll = Utils.findRequiredView(source, R.id.review_scroll, "field 'reviewScroll'");
        // Optional lookup: the field is null if the layout has no play_frame view.
        target.playFrame = Utils.findOptionalViewAsType(source, R.id.play_frame, "field 'playFrame'", FrameLayout.class);
        target.playVideo = Utils.findRequiredView(source, R.id.ic_video_play, "field 'playVideo'");
        // Optional lookup: the field is null if the layout has no play_ic view, which is why
        // bindList checks ivPlay before using it.
        target.ivPlay = Utils.findOptionalViewAsType(source, R.id.play_ic, "field 'ivPlay'", ImageView.class);
    }

    @Override
    public void unbind() {
        SingleAlbumHolder target = this.target;
        // A cleared target means unbind already ran, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sectionTitle = null;
        target.cover = null;
        target.coverContainer = null;
        target.title = null;
        target.subTitle = null;
        target.description = null;
        target.reviews = null;
        target.reviewScroll = null;
        target.playFrame = null;
        target.playVideo = null;
        target.ivPlay = null;
    }
}
