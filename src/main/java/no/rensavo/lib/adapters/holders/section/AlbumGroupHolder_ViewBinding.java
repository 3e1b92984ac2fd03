/*
 * Links AlbumGroupHolder's four view fields to views in its item layout, then clears them again.
 * The constructor looks up each id under source and fails if a view is missing or of another type.
 * unbind nulls every field and may run only once per binding.
 */
package no.rensavo.lib.adapters.holders.section;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class AlbumGroupHolder_ViewBinding implements Unbinder {
    private AlbumGroupHolder target;

    public AlbumGroupHolder_ViewBinding(AlbumGroupHolder target, View source) {
        this.target = target;

        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
        target.subText = Utils.findRequiredViewAsType(source, R.id.subText, "field 'subText'", TextView.class);
        target.playFrame = Utils.findRequiredViewAsType(source, R.id.play_frame, "field 'playFrame'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        AlbumGroupHolder target = this.target;
        // target is cleared before the fields, so a second unbind fails here instead of quietly
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cover = null;
        target.text = null;
        target.subText = null;
        target.playFrame = null;
    }
}
