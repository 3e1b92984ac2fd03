/*
 * ButterKnife binding for SimpleTitleHolder: finds the title and see-all views as required
 * TextViews, and nulls both again on unbind.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class SimpleTitleHolder_ViewBinding implements Unbinder {
    private SimpleTitleHolder target;

    @UiThread
    public SimpleTitleHolder_ViewBinding(SimpleTitleHolder target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.seeAll = Utils.findRequiredViewAsType(source, R.id.see_all, "field 'seeAll'", TextView.class);
    }

    @Override
    public void unbind() {
        SimpleTitleHolder target = this.target;
        // Clearing the target first makes a second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.seeAll = null;
    }
}
