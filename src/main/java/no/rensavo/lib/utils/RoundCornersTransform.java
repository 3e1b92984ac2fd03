/*
 * Glide transformation that rounds selected corners of an image. It paints a mask made of a full
 * round rect plus square quarters for the unselected corners, then draws the source with SRC_IN so
 * that only pixels inside the mask survive. equals, hashCode and updateDiskCacheKey let Glide
 * cache results per radius and flag combination.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import no.rensavo.lib.BeatApp;

public final class RoundCornersTransform extends BitmapTransformation {

    private static final String ID = "no.rensavo.lib.util.RoundCornersTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int radius;

    /**
     * The flags are separate bits one nibble apart (1, 16, 256, 4096), so their sum equals their
     * bitwise OR and ALL is 4369.
     */
    public static int TOP_LEFT = 1;
    public static int TOP_RIGHT = 1 << 4;
    public static int BOT_LEFT = 1 << 8;
    public static int BOT_RIGHT = 1 << 12;
    public static int ALL = TOP_LEFT + TOP_RIGHT + BOT_LEFT + BOT_RIGHT;

    /**
     * Only this color's alpha reaches the output, because SRC_IN keeps the source colors scaled by
     * the mask's alpha.
     */
    private int bgColor;

    /**
     * flags selects which corners are rounded (combination of TOP_LEFT, TOP_RIGHT, BOT_LEFT, BOT_RIGHT or ALL).
     */
    public RoundCornersTransform(Context context, int radius, int bgColor, int flags) {
        this.bgColor = bgColor;
        // The radius argument is a dimension resource id, converted here to pixels.
        this.radius = context.getResources().getDimensionPixelSize(radius);
        this.flags = flags;
    }

    private final int flags;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return getRoundedCornerBitmap(toTransform);
    }

    /**
     * Rounds the corners selected by flags; the other corners stay square.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB_4444 stores four bits per channel, which makes colors and anti-aliased edges
        // coarser than ARGB_8888 would.
        Bitmap sbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(sbmp);

        int color = BeatApp.getAppContext().getResources().getColor(bgColor);

        RectF rectF = new RectF(0, 0, width, height);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);

        // Clearing to fully transparent gives zero alpha outside the mask, so those pixels drop
        // out under SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // fill the quarters of corners that should stay square
        if ((flags & TOP_LEFT) != TOP_LEFT) {
            canvas.drawRect(0, 0, width / 2, height / 2, paint);
        }
        if ((flags & TOP_RIGHT) != TOP_RIGHT) {
            canvas.drawRect(width / 2, 0, width, height / 2, paint);
        }
        if ((flags & BOT_LEFT) != BOT_LEFT) {
            canvas.drawRect(0, height / 2, width / 2, height, paint);
        }
        if ((flags & BOT_RIGHT) != BOT_RIGHT) {
            canvas.drawRect(width / 2, height / 2, width, height, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return sbmp;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundCornersTransform) {
            RoundCornersTransform that = (RoundCornersTransform) o;
            // bgColor is not compared, matching the hash and the disk cache key, which leave it
            // out as well.
            return radius == that.radius && flags == that.flags;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(),
                Util.hashCode(flags));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // ByteBuffer writes big-endian by default, so each int contributes the same four bytes on
        // every device.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(flags).array());
    }

}
