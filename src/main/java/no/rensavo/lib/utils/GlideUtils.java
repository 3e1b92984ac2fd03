package no.rensavo.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import co.splashmusic.R;

/**
 * Glide loads of covers into image views, plain or with rounded corners.
 */
public class GlideUtils {

    public static void load(Context context, String url, @DrawableRes int placeholder, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * Loads the image scaled to width x height pixels.
     */
    public static void load(Context context, String url, int width, int height, @DrawableRes int placeholder, ImageView imageView) {
        Glide.with(context).load(url).override(width, height).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * Loads the image scaled to width x height pixels, with the corners chosen by cornerFlags
     * (RoundCornersTransform.TOP_LEFT ... ALL) rounded by R.dimen.corner_radius. The stub is shown
     * while loading and, rounded the same way, when the load fails.
     */
    public static void loadRounded(Context context, String url, int width, int height, @DrawableRes int stub,
                                   ImageView imageView, @ColorRes int bgColor, int cornerFlags) {
        RoundCornersTransform transform = new RoundCornersTransform(context, R.dimen.corner_radius, bgColor, cornerFlags);
        RequestBuilder<Drawable> error = Glide.with(context).load(stub).transform(transform);
        RequestBuilder<Drawable> request = Glide.with(context).load(url).transform(transform).placeholder(stub);
        // A size of 0 loads at the image's own size.
        if (width > 0 && height > 0) {
            error = error.override(width, height);
            request = request.override(width, height);
        }
        request.error(error).into(imageView);
    }

    /**
     * As above, at the image's own size.
     */
    public static void loadRounded(Context context, String url, @DrawableRes int stub, ImageView imageView,
                                   @ColorRes int bgColor, int cornerFlags) {
        loadRounded(context, url, 0, 0, stub, imageView, bgColor, cornerFlags);
    }

    /**
     * The drawable's bitmap, or the drawable drawn onto a bitmap of its intrinsic size (1x1 when
     * it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Shows the picture embedded in a local audio file, or the fallback when it has none or the
     * file cannot be read.
     */
    public static void getLocalFileCover(String path, ImageView imageView, @DrawableRes int fallback) {
        byte[] picture = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            picture = retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            Logger.e(".ui_action     ", "No cover read from " + path, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (picture != null) {
            Glide.with(imageView.getContext()).load(picture).placeholder(fallback).error(fallback).into(imageView);
        } else {
            imageView.setImageResource(fallback);
        }
    }
}
