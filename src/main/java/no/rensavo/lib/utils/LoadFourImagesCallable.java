/*
 * Loads the images named in a comma-separated URL list through Glide, tiles them into one square
 * 2x2 bitmap, rounds its corners and posts the result to the ImageView on the main thread. call()
 * blocks on each Glide future in turn, so it has to run off the main thread. It returns the id
 * given to the constructor whether or not loading succeeded.
 */
package no.rensavo.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import no.rensavo.lib.BeatApp;

public class LoadFourImagesCallable implements Callable<Long> {

    private final long id;
    private final ImageView target;
    private final String urls;
    /**
     * Used as both the x and the y corner radius in bitmapRound, in canvas pixels.
     */
    private int radius;

    public LoadFourImagesCallable(long id, ImageView target, String urls, int radius) {
        this.id = id;
        this.target = target;
        this.radius = radius;
        this.urls = urls;
        this.radius = radius;
    }

    @Override
    public Long call() {

        try {
            // Entries are not trimmed. At least three are needed, since thumbs[1] and thumbs[2]
            // are drawn unconditionally, and entries after the fourth are loaded but never drawn.
            String[] thumbUrls = urls.split(",");

            Bitmap[] thumbs = new Bitmap[thumbUrls.length];

            for (int i = 0; i < thumbs.length; i++) {
                // get() blocks until Glide has decoded the bitmap at its original size.
                thumbs[i] = GlideApp.with(BeatApp.getAppContext())
                        .asBitmap()
                        .load(thumbUrls[i])
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
            }

            // Every tile is placed on a grid sized by the first thumbnail's width, and height is
            // ignored. For example, width 100 gives a 200x200 canvas with tiles at (0,0), (100,0),
            // (0,100) and (100,100).
            int width = thumbs[0].getWidth();
            Bitmap combined = Bitmap.createBitmap(width * 2, width * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(combined);
            canvas.drawBitmap(thumbs[0], 0, 0, null);
            canvas.drawBitmap(thumbs[1], width, 0, null);
            canvas.drawBitmap(thumbs[2], 0, width, null);
            // With exactly three URLs, the bottom-right quarter stays transparent.
            if (thumbs.length > 3) {
                canvas.drawBitmap(thumbs[3], width, width, null);
            }

            // setImageBitmap must run on the UI thread. The rounding runs inside the posted
            // runnable, so it also happens on the main thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    target.setImageBitmap(bitmapRound(combined))
            );

        } catch (InterruptedException e) {
            // On failure nothing is posted and the ImageView keeps its current image.
            e.printStackTrace();

        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return id;
    }

    private Bitmap bitmapRound(Bitmap source) {
        Paint paint=new Paint();
        paint.setAntiAlias(true);

        // The CLAMP shader maps source pixels one-to-one onto the round rect drawn below.
        BitmapShader shader=new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // ARGB_8888 has an alpha channel, so the area outside the rounded rect stays
        // transparent.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(output);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // output is always a new bitmap, so the combined source is always recycled once it has
        // been drawn.
        if (source != output) source.recycle();
        return output;
    }

}
