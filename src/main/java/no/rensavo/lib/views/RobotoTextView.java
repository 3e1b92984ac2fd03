/*
 * Sets Roboto Regular on the text view. Each of the three constructors calls init once the
 * superclass has finished.
 */
package no.rensavo.lib.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import no.rensavo.lib.utils.TypefaceUtils;

/**
 * A TextView set in Roboto Regular.
 */
public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context) {
        super(context);
        init();
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // isInEditMode is true in the layout editor preview, where the typeface is not applied.
        if (!isInEditMode()) {
            TypefaceUtils.applyTypeFont(this, TypefaceUtils.FontType.RobotoRegular);
        }
    }
}
