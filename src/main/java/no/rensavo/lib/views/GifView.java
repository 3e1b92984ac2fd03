package no.rensavo.lib.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The splash logo: plays its drawable once (a frame animation, an animation-list, when the layout
 * gives one) and reports to its listener on the main looper: startTopAnim partway through with
 * the time left, then onEnd when the animation is over.
 */
public class GifView extends AppCompatImageView {

    /** Length used when the drawable is not a frame animation. */
    public static final int DEFAULT_DURATION_MS = 2000;
    /** Share of the animation after which the top animation starts. */
    private static final float TOP_ANIM_AT = 0.5f;

    public interface IStartTopAnimListener {
        /** The logos may start sliding in; delay is the time left until the end, in ms. */
        void startTopAnim(int delay);

        /** The logo animation has finished. */
        void onEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IStartTopAnimListener listener;

    private final Runnable topAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.startTopAnim(getDuration() - (int) (getDuration() * TOP_ANIM_AT));
            }
        }
    };

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onEnd();
            }
        }
    };

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(IStartTopAnimListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the logo from its first frame. Playing again drops the callbacks of a run still going.
     */
    public void play() {
        handler.removeCallbacks(topAnimRunnable);
        handler.removeCallbacks(endRunnable);

        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.setOneShot(true);
            animation.stop();
            animation.selectDrawable(0);
            animation.start();
        }

        int duration = getDuration();
        handler.postDelayed(topAnimRunnable, (long) (duration * TOP_ANIM_AT));
        handler.postDelayed(endRunnable, duration);
    }

    /**
     * The sum of the frame durations of a frame animation, otherwise DEFAULT_DURATION_MS.
     */
    private int getDuration() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            int total = 0;
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                total += animation.getDuration(i);
            }
            if (total > 0) {
                return total;
            }
        }
        return DEFAULT_DURATION_MS;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(topAnimRunnable);
        handler.removeCallbacks(endRunnable);
        super.onDetachedFromWindow();
    }
}
