/*
 * ButterKnife binding for ReviewHolder: finds the dice image, score, name and description views in
 * the item view and assigns them to the holder's fields. unbind nulls them all and can run only
 * once.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class ReviewHolder_ViewBinding implements Unbinder {
    private ReviewHolder target;

    @UiThread
    public ReviewHolder_ViewBinding(ReviewHolder target, View source) {
        this.target = target;

        target.diceImage = Utils.findRequiredViewAsType(source, R.id.diceImage, "field 'diceImage'", ImageView.class);
        target.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        // Optional lookup: if the layout has no description view, the field is null, which is why
        // bind checks it before use.
        target.description = Utils.findOptionalViewAsType(source, R.id.description, "field 'description'", TextView.class);
    }

    @Override
    public void unbind() {
        ReviewHolder target = this.target;
        // The stored target is cleared first, so a repeated unbind throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.diceImage = null;
        target.score = null;
        target.name = null;
        target.description = null;
    }
}
