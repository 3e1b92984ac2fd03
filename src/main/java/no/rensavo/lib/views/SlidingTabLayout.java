/*
 * Builds one bold, all-caps tab per page of a ViewPager's adapter inside an inner LinearLayout and
 * keeps that row in step with the pager through a page change listener. Paging callbacks move the
 * painted indicator by position plus fractional offset, scroll the row to centre the tab and mark
 * the selected tab. When the adapter is a CacheFragmentStatePagerAdapter, its selected icons are
 * swapped in. The titleShow and distributeEvenly flags are read only while tabs are built, so they
 * must be set before setViewPager.
 */
package no.rensavo.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable tab strip for a ViewPager: one tab per page, titled from the adapter's
 * getPageTitle (and with the icons of a CacheFragmentStatePagerAdapter), and an indicator under the
 * selected tab that follows the paging.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Sizes in dp or sp, turned into pixels with the display density where the tabs and indicator
     * are made.
     */
    private static final int TAB_PADDING_DP = 16;
    private static final int TEXT_SIZE_SP = 14;
    private static final int INDICATOR_HEIGHT_DP = 3;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean titleShow = true;
    private boolean distributeEvenly = false;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Last state reported by onPageScrollStateChanged; its default 0 is
        // ViewPager.SCROLL_STATE_IDLE.
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips positions the strip has no tab for, such as pages added after the strip was
            // filled without a new setViewPager call.
            if (position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.onPageScrolled(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            // Turns the page offset into pixels of the current tab, e.g. offset 0.5 on a 120 px
            // tab scrolls 60 px further.
            int extra = tab != null ? (int) (positionOffset * tab.getWidth()) : 0;
            scrollToTab(position, extra);
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled keeps moving the indicator
            // and the scroll, so they are set here only when it is idle.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0);
            }
            updateSelection(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the visible width, which gives weighted
        // tabs room to share.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Whether the tabs show the page titles (otherwise only the adapter's icons).
     */
    public void isTitleShow(boolean titleShow) {
        // Read only in populateTabStrip, so a change after setViewPager shows only once the tabs
        // are rebuilt.
        this.titleShow = titleShow;
    }

    /**
     * Whether the tabs share the strip's width equally instead of taking their own width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Indicator colours, used in turn for tab 0, 1, ... (one colour for all tabs when only one is
     * given).
     */
    public void setSelectedIndicatorColors(int... colors) {
        // A null or empty array keeps the colours already set but still redraws.
        tabStrip.setIndicatorColors(colors);
    }

    /**
     * Fills the strip from the pager's current adapter. Call it again after the pager gets another
     * adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Detaches the old pager so it no longer drives this strip.
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        // Clearing first keeps repeated calls from stacking duplicate tabs; a null pager leaves
        // the strip empty.
        tabStrip.removeAllViews();
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager still without an adapter gets no tabs; setViewPager must be called again once it
        // has one.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView(getContext());
            if (titleShow) {
                tab.setText(adapter.getPageTitle(i));
            }
            if (distributeEvenly) {
                // The cast holds because createTabView gives every tab LinearLayout params. Width
                // 0 with weight 1 splits the strip equally, e.g. three tabs on a 360 px strip get
                // 120 px each.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            // Copied per loop pass so each tab's click goes to its own page.
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tab);
        }
        // Filling raises no page event, so the indicator and selection are placed on the pager's
        // current page here.
        int current = viewPager.getCurrentItem();
        tabStrip.onPageScrolled(current, 0f);
        updateSelection(current);
    }

    private TextView createTabView(Context context) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        // 16 dp at density 2.0 gives 32 px of padding on each side.
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable background to a resource id, following references, for
        // each tab's touch feedback.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        tab.setBackgroundResource(outValue.resourceId);
        tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return tab;
    }

    /**
     * Marks the selected tab and gives every tab its (selected) icon from the adapter.
     */
    private void updateSelection(int selected) {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == selected);
            if (adapter instanceof CacheFragmentStatePagerAdapter) {
                CacheFragmentStatePagerAdapter cacheAdapter = (CacheFragmentStatePagerAdapter) adapter;
                // The icon goes above the text; a 0 id puts no drawable there.
                int icon = i == selected ? cacheAdapter.getItemIconSelected(i) : cacheAdapter.getItemIcon(i);
                tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }
        }
    }

    private void scrollToTab(int position, int offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Keeps the selected tab centred as far as the strip allows.
        int target = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        // Example: a 100 px tab at left 400 in a 360 px view gives 400 - 130 = 270; a tab at left
        // 0 gives -130, held at 0 by Math.max.
        scrollTo(Math.max(0, target), 0);
    }

    /**
     * The row of tabs; draws the indicator under the selected tab, moving with the page offset.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        /**
         * Used until setSelectedIndicatorColors supplies others; that method ignores null or empty
         * input, so this never becomes empty.
         */
        private int[] indicatorColors = {0xFF33B5E5};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; this turns drawing on so the indicator is
            // painted.
            setWillNotDraw(false);
            indicatorHeight = (int) (INDICATOR_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        }

        void setIndicatorColors(int... colors) {
            if (colors != null && colors.length > 0) {
                indicatorColors = colors;
            }
            invalidate();
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // After removeAllViews or a smaller adapter, the stored position can point past the
            // last tab.
            if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            // Colours repeat by position, e.g. with two colours tab 3 uses colours[1].
            int color = indicatorColors[selectedPosition % indicatorColors.length];
            // The last tab has no neighbour to slide toward, so its indicator stays where it is.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                // Linear interpolation of both edges, e.g. offset 0.5 from a tab at 0-100 to one
                // at 100-250 gives 50-175.
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
                int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                // The offset is nextColor's share, so the colour turns fully into the next tab's
                // as the offset nears 1.
                color = blend(nextColor, color, selectionOffset);
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }

        /** Mixes color1 with color2, ratio being color1's share. */
        private static int blend(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            // Each channel, alpha included, is mixed on its own, e.g. ratio 0.25 with 200 and 100
            // gives 50 + 75 = 125.
            int a = (int) (((color1 >> 24) & 0xFF) * ratio + ((color2 >> 24) & 0xFF) * inverse);
            int r = (int) (((color1 >> 16) & 0xFF) * ratio + ((color2 >> 16) & 0xFF) * inverse);
            int g = (int) (((color1 >> 8) & 0xFF) * ratio + ((color2 >> 8) & 0xFF) * inverse);
            int b = (int) ((color1 & 0xFF) * ratio + (color2 & 0xFF) * inverse);
            return (a << 24) | (r << 16) | (g << 8) | b;
        }
    }
}
