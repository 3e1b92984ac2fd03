package no.rensavo.lib.utils;

import android.util.TypedValue;

import no.rensavo.lib.BeatApp;

/**
 * Converts density-independent pixels to pixels of the app's display.
 */
public class DimenUtils {

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                BeatApp.getAppContext().getResources().getDisplayMetrics());
    }
}
