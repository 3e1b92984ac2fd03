package no.rensavo.lib.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text cut to a few lines with an ellipsis; a tap unfolds it to full length with an animation and
 * a second tap folds it again.
 */
public class EllipsizingTextView extends AppCompatTextView {

    private static final int ANIMATION_MS = 300;

    private boolean expanded = false;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lines the whole text takes at the current width; getLineCount stops at maxLines.
     */
    private int getFullLineCount() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0) {
            return getLineCount();
        }
        StaticLayout layout = new StaticLayout(getText(), getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getLineCount();
    }

    /**
     * Folds the text to maxLines lines and makes a tap toggle between folded and full length.
     */
    public static void addTextViewExpandAnimation(final EllipsizingTextView textView, final int maxLines) {
        textView.expanded = false;
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(maxLines);
        textView.setOnClickListener(v -> {
            int fullLines = Math.max(maxLines, textView.getFullLineCount());
            ObjectAnimator animator;
            if (textView.expanded) {
                animator = ObjectAnimator.ofInt(textView, "maxLines", fullLines, maxLines);
            } else {
                // While unfolded there is nothing to cut, so the ellipsis goes.
                textView.setEllipsize(null);
                animator = ObjectAnimator.ofInt(textView, "maxLines", maxLines, fullLines);
            }
            final boolean folding = textView.expanded;
            textView.expanded = !textView.expanded;
            animator.setDuration(ANIMATION_MS);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (folding) {
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            });
            animator.start();
        });
    }
}
