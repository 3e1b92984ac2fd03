package no.rensavo.lib.utils;

import android.content.res.Resources;

import co.splashmusic.R;

import java.util.Locale;

import no.rensavo.lib.BeatApp;

/**
 * Image sizes asked from the backend in the X-*-Image-Sizes headers, as "WIDTHxHEIGHT" in pixels
 * of this display. The backend keys each entity's image object by the same string.
 */
public class ImageLoadHelper {

    /** Covers in lists and grids. */
    public static String albumListCoverSize() {
        return square(resources().getDimensionPixelSize(R.dimen.cover_l));
    }

    /** Full-width covers (album header, player). */
    public static String albumBigCoverSize() {
        return square(resources().getDisplayMetrics().widthPixels);
    }

    /** Small track thumbnails. */
    public static String trackCoverSize() {
        return square(resources().getDimensionPixelSize(R.dimen.cover_s));
    }

    /** Track thumbnails of playlist rows. */
    public static String playlistListTrackThumbCoverSize() {
        return square(resources().getDimensionPixelSize(R.dimen.cover_m));
    }

    private static Resources resources() {
        return BeatApp.getAppContext().getResources();
    }

    private static String square(int px) {
        return String.format(Locale.US, "%dx%d", px, px);
    }
}
