// Stand-in for the FancyCoverFlow library (at.technikum.mti.fancycoverflow), which no registry
// here serves: a horizontal cover flow written from the app's calls only.
package at.technikum.mti.fancycoverflow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import us.feras.ecogallery.EcoGalleryAdapterView;

/**
 * A row of covers with the selected one centred. Dragging scrolls the row; on release it settles
 * on the cover nearest the centre (one further along after a fling); tapping a side cover selects
 * it. Covers away from the centre are scaled, faded, desaturated and rotated as set.
 */
public class FancyCoverFlow extends EcoGalleryAdapterView<FancyCoverFlowAdapter> {

    /** Covers built on each side of the selected one. */
    private static final int SIDE_ITEMS = 4;

    private FancyCoverFlowAdapter adapter;
    private final SparseArray<View> itemViews = new SparseArray<>();

    private int spacing = 0;
    /**
     * These defaults leave every cover unscaled, opaque, fully saturated and unrotated until the
     * setters are called, whereas the library's own defaults already fade, shrink, desaturate and
     * rotate the side covers.
     */
    private int maxRotation = 0;
    private float unselectedAlpha = 1f;
    private float unselectedSaturation = 1f;
    private float unselectedScale = 1f;
    private float scaleDownGravity = 0.5f;
    private int animationDuration = 400;

    /** Horizontal shift, in pixels, of the selected cover's centre from the view's centre. */
    private float offset = 0f;
    private ValueAnimator settleAnimator;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reload();
        }

        @Override
        public void onInvalidated() {
            reload();
        }
    };

    public FancyCoverFlow(Context context) {
        this(context, null);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        // attrs goes only to the ViewGroup constructor, so cover-flow XML attributes such as
        // unselectedAlpha or maxRotation have no effect here, unlike the library, which reads
        // them; reflections are never drawn either, though the library can add them below the
        // covers.
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        setChildrenDrawingOrderEnabled(true);
    }

    // ---- settings

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
        requestLayout();
    }

    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
        requestLayout();
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
        requestLayout();
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
        requestLayout();
    }

    /**
     * Where a shrunk cover sits vertically: 0 top, 0.5 centre, 1 bottom.
     */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
        requestLayout();
    }

    /**
     * Duration, in ms, of the scroll that settles on a cover.
     */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * Gap between covers in pixels.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
    }

    // ---- adapter and selection

    @Override
    public FancyCoverFlowAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(FancyCoverFlowAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        selectedPosition = adapter != null && adapter.getCount() > 0 ? 0 : INVALID_POSITION;
        reload();
    }

    /**
     * Centres the cover at position at once.
     */
    public void setSelection(int position) {
        stopSettling();
        offset = 0f;
        selectedPosition = clamp(position);
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return itemViews.get(selectedPosition);
    }

    /**
     * Drops every built cover and builds the ones around the selection again from the adapter.
     */
    private void reload() {
        if (adapter == null || adapter.getCount() == 0) {
            selectedPosition = INVALID_POSITION;
        } else {
            selectedPosition = clamp(Math.max(0, selectedPosition));
        }
        removeAllViewsInLayout();
        itemViews.clear();
        requestLayout();
        invalidate();
    }

    private int clamp(int position) {
        if (adapter == null || adapter.getCount() == 0) {
            return INVALID_POSITION;
        }
        return Math.max(0, Math.min(adapter.getCount() - 1, position));
    }

    /**
     * Builds the covers within SIDE_ITEMS of the selection and removes the others.
     */
    private void fillWindow() {
        if (selectedPosition == INVALID_POSITION) {
            return;
        }
        // Only SIDE_ITEMS covers on each side are ever built, so on a wide view with narrow covers
        // the row stops short of the edges, unlike the library's Gallery-based view, which keeps
        // adding covers until the width is filled.
        int first = Math.max(0, selectedPosition - SIDE_ITEMS);
        int last = Math.min(adapter.getCount() - 1, selectedPosition + SIDE_ITEMS);
        for (int i = itemViews.size() - 1; i >= 0; i--) {
            int position = itemViews.keyAt(i);
            if (position < first || position > last) {
                removeViewInLayout(itemViews.valueAt(i));
                itemViews.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (itemViews.get(position) == null) {
                View child = adapter.getView(position, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                addViewInLayout(child, -1, params, true);
                itemViews.put(position, child);
            }
        }
    }

    // ---- measure and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fillWindow();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxChildHeight = 0;
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.valueAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(heightSize, heightMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        int height = Math.max(getSuggestedMinimumHeight(), maxChildHeight + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutCovers();
    }

    /**
     * Places the covers around the selected one and, like a gallery, reports a changed selection
     * once it is laid out.
     */
    private void layoutCovers() {
        View selected = itemViews.get(selectedPosition);
        if (selected == null) {
            checkSelectionChanged();
            return;
        }
        float center = getWidth() / 2f;
        int selectedLeft = Math.round(center + offset - selected.getMeasuredWidth() / 2f);
        placeChild(selected, selectedLeft);

        int left = selectedLeft + selected.getMeasuredWidth() + spacing;
        for (int position = selectedPosition + 1; itemViews.get(position) != null; position++) {
            View child = itemViews.get(position);
            placeChild(child, left);
            left += child.getMeasuredWidth() + spacing;
        }
        int right = selectedLeft - spacing;
        for (int position = selectedPosition - 1; itemViews.get(position) != null; position--) {
            View child = itemViews.get(position);
            placeChild(child, right - child.getMeasuredWidth());
            right -= child.getMeasuredWidth() + spacing;
        }
        invalidate();
        checkSelectionChanged();
    }

    private void placeChild(View child, int left) {
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int top = getPaddingTop() + (contentHeight - height) / 2;
        child.layout(left, top, left + width, top + height);
        transformChild(child);
    }

    /**
     * Scales, fades, desaturates and rotates a cover by its distance from the centre, measured in
     * cover widths (0 at the centre, 1 from one cover away on).
     */
    private void transformChild(View child) {
        float step = child.getWidth() + spacing;
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        float distance = step > 0 ? (childCenter - getWidth() / 2f) / step : 0f;
        distance = Math.max(-1f, Math.min(1f, distance));
        float amount = Math.abs(distance);

        float scale = 1f - (1f - unselectedScale) * amount;
        child.setPivotX(child.getWidth() / 2f);
        child.setPivotY(child.getHeight() * scaleDownGravity);
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setAlpha(1f - (1f - unselectedAlpha) * amount);
        child.setRotationY(-maxRotation * distance);

        float saturation = 1f - (1f - unselectedSaturation) * amount;
        if (saturation < 1f) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(saturation);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            child.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            child.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * The selected cover is drawn last, on top of its neighbours.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View selected = getSelectedView();
        int selectedIndex = selected != null ? indexOfChild(selected) : -1;
        if (selectedIndex < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return selectedIndex;
        }
        return i >= selectedIndex ? i + 1 : i;
    }

    // ---- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectedPosition == INVALID_POSITION) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettling();
                downX = event.getX();
                lastX = downX;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    offset += event.getX() - lastX;
                    lastX = event.getX();
                    followDrag();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int target = selectedPosition;
                    // A fling moves the selection by at most one cover, and only above four times
                    // the system's minimum fling speed, unlike a Gallery fling, which keeps
                    // scrolling by velocity across as many covers as it carries.
                    if (Math.abs(velocity) > minFlingVelocity) {
                        target = velocity < 0 ? selectedPosition + 1 : selectedPosition - 1;
                    }
                    settleTo(clamp(target));
                } else {
                    View tapped = findCoverAt(event.getX(), event.getY());
                    int position = tapped != null ? positionOf(tapped) : INVALID_POSITION;
                    if (position != INVALID_POSITION && position != selectedPosition) {
                        settleTo(position);
                    } else {
                        settleTo(selectedPosition);
                    }
                }
                recycleVelocityTracker();
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleTo(selectedPosition);
                recycleVelocityTracker();
                dragging = false;
                return true;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * While dragging, the cover nearest the centre becomes the selected one.
     */
    private void followDrag() {
        int nearest = selectedPosition;
        float bestDistance = Float.MAX_VALUE;
        float center = getWidth() / 2f;
        layoutCovers();
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.valueAt(i);
            float distance = Math.abs(child.getLeft() + child.getWidth() / 2f - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = itemViews.keyAt(i);
            }
        }
        if (nearest != selectedPosition) {
            View child = itemViews.get(nearest);
            offset = child.getLeft() + child.getWidth() / 2f - center;
            selectedPosition = nearest;
            fillWindow();
            measureAndLayout();
        }
    }

    /**
     * Selects position and scrolls its cover to the centre.
     */
    private void settleTo(int position) {
        stopSettling();
        if (position != selectedPosition) {
            View target = itemViews.get(position);
            float center = getWidth() / 2f;
            offset = target != null ? target.getLeft() + target.getWidth() / 2f - center : 0f;
            selectedPosition = position;
            fillWindow();
            measureAndLayout();
        }
        if (offset == 0f) {
            return;
        }
        settleAnimator = ValueAnimator.ofFloat(offset, 0f);
        settleAnimator.setDuration(animationDuration);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(animation -> {
            offset = (float) animation.getAnimatedValue();
            layoutCovers();
        });
        settleAnimator.start();
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void measureAndLayout() {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layoutCovers();
    }

    private View findCoverAt(float x, float y) {
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.valueAt(i);
            if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private int positionOf(View child) {
        int index = itemViews.indexOfValue(child);
        return index >= 0 ? itemViews.keyAt(index) : INVALID_POSITION;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSettling();
        super.onDetachedFromWindow();
    }

    // ---- layout params

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    /**
     * Size of one cover.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
