/*
 * Links AlbumHolder's seven view fields to the views in its item layout and clears them again. Six
 * lookups are required and fail if the view is missing or of the wrong type. unbind nulls every
 * field and may run only once per binding.
 */
package no.rensavo.lib.adapters.holders.section;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class AlbumHolder_ViewBinding implements Unbinder {
    private AlbumHolder target;

    public AlbumHolder_ViewBinding(AlbumHolder target, View source) {
        this.target = target;

        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
        target.subText = Utils.findRequiredViewAsType(source, R.id.subText, "field 'subText'", TextView.class);
        target.playFrame = Utils.findRequiredViewAsType(source, R.id.play_frame, "field 'playFrame'", FrameLayout.class);
        // play_ic is looked up as optional, so ivPlay is null when the layout lacks that view.
        // This is why AlbumHolder checks it before each use.
        target.ivPlay = Utils.findOptionalViewAsType(source, R.id.play_ic, "field 'ivPlay'", ImageView.class);
        // playVideo is looked up as a plain View, so no type check applies to it.
        target.playVideo = Utils.findRequiredView(source, R.id.ic_video_play, "field 'playVideo'");
        target.coverContainer = Utils.findRequiredViewAsType(source, R.id.cover_container, "field 'coverContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        AlbumHolder target = this.target;
        // target is cleared before the fields, so a second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cover = null;
        target.text = null;
        target.subText = null;
        target.playFrame = null;
        target.ivPlay = null;
        target.playVideo = null;
        target.coverContainer = null;
    }
}
