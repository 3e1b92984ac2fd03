/*
 * ButterKnife binding for the header holder. The superclass constructor binds the inherited views
 * first, then this class finds the four title and subtitle views in the item view and assigns them
 * to the holder. unbind clears these fields and then lets the superclass clear its own.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import co.splashmusic.R;

public class PlaylistHeaderHolder_ViewBinding extends BasePlaylistHolder_ViewBinding {
    private PlaylistHeaderHolder target;

    @UiThread
    public PlaylistHeaderHolder_ViewBinding(PlaylistHeaderHolder target, View source) {
        super(target, source);

        this.target = target;

        // A missing id or a view of the wrong type throws here, so the layout must contain all
        // four views.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.etTitle = Utils.findRequiredViewAsType(source, R.id.etTitle, "field 'etTitle'", EditText.class);
        target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tvSubTitle, "field 'tvSubTitle'", TextView.class);
        target.tvSubTitle2 = Utils.findRequiredViewAsType(source, R.id.tvSubTitle2, "field 'tvSubTitle2'", TextView.class);
    }

    @Override
    public void unbind() {
        PlaylistHeaderHolder target = this.target;
        // A second unbind throws instead of running silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.etTitle = null;
        target.tvSubTitle = null;
        target.tvSubTitle2 = null;

        // The superclass unbinds last, after this class's fields are nulled.
        super.unbind();
    }
}
