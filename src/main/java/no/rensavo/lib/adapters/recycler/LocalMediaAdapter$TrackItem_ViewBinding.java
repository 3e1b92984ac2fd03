/*
 * Connects a LocalMediaAdapter.TrackItem's view fields to the views in its row layout and clears
 * them again, as ButterKnife's Unbinder. The constructor looks up each id in the source view and
 * assigns it to the matching field. unbind nulls the same fields.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

public final class LocalMediaAdapter$TrackItem_ViewBinding implements Unbinder {
    /**
     * Held until unbind runs; null afterwards marks the bindings as cleared.
     */
    private LocalMediaAdapter.TrackItem target;

    public LocalMediaAdapter$TrackItem_ViewBinding(LocalMediaAdapter.TrackItem target, View source) {
        this.target = target;

        // Each lookup is required: a layout missing one of these ids, or holding a view of another
        // type, fails at construction with a message naming the field.
        target.listRowDraganddropTouchview = Utils.findRequiredViewAsType(source, R.id.list_row_draganddrop_touchview, "field 'listRowDraganddropTouchview'", GripView.class);
        target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
        // vShadow is fetched as a plain View, so only its presence is checked, not its type.
        target.vShadow = Utils.findRequiredView(source, R.id.vShadow, "field 'vShadow'");
        target.imgOfflineIndicator = Utils.findRequiredViewAsType(source, R.id.imgOfflineIndicator, "field 'imgOfflineIndicator'", ImageView.class);
        target.txtTrackName = Utils.findRequiredViewAsType(source, R.id.txtTrackName, "field 'txtTrackName'", TextView.class);
        target.txtTrackSubtitle = Utils.findRequiredViewAsType(source, R.id.txtTrackSubtitle, "field 'txtTrackSubtitle'", TextView.class);
        target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
        target.imgRemove = Utils.findRequiredViewAsType(source, R.id.imgRemove, "field 'imgRemove'", ImageView.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        LocalMediaAdapter.TrackItem target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so any later unbind sees the bindings as gone.
        this.target = null;

        target.listRowDraganddropTouchview = null;
        target.imgCover = null;
        target.vShadow = null;
        target.imgOfflineIndicator = null;
        target.txtTrackName = null;
        target.txtTrackSubtitle = null;
        target.txtArtist = null;
        target.imgRemove = null;
        target.rootView = null;
    }
}
