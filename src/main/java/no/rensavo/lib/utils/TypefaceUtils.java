package no.rensavo.lib.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import no.rensavo.lib.BeatApp;

/**
 * Applies the app's fonts, loaded once each from assets/fonts.
 */
public class TypefaceUtils {

    public enum FontType {
        RobotoRegular("fonts/Roboto-Regular.ttf"),
        RobotoMedium("fonts/Roboto-Medium.ttf"),
        RobotoBold("fonts/Roboto-Bold.ttf"),
        RobotoLight("fonts/Roboto-Light.ttf"),
        // Akzidenz-Grotesk BE may not be redistributed, so Roboto Regular stands in for it.
        AkzidenzGroteskBERegular("fonts/Roboto-Regular.ttf");

        private final String assetPath;

        FontType(String assetPath) {
            this.assetPath = assetPath;
        }
    }

    private static final Map<FontType, Typeface> typefaces = new EnumMap<>(FontType.class);

    private static synchronized Typeface getTypeface(FontType type) {
        Typeface typeface = typefaces.get(type);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(BeatApp.getAppContext().getAssets(), type.assetPath);
            typefaces.put(type, typeface);
        }
        return typeface;
    }

    public static void applyTypeFont(TextView textView, FontType type) {
        textView.setTypeface(getTypeface(type));
    }

    /**
     * Sets the font on root and every descendant that is an instance of viewClass. A null root
     * (a fragment without a view) does nothing.
     */
    public static void overrideTextFonts(View root, Class<? extends TextView> viewClass, FontType type) {
        if (root == null) {
            return;
        }
        if (viewClass.isInstance(root)) {
            ((TextView) root).setTypeface(getTypeface(type));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideTextFonts(group.getChildAt(i), viewClass, type);
            }
        }
    }
}
