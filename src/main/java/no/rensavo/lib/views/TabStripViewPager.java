package no.rensavo.lib.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The home banner carousel pager, placed as a row of the home list.
 */
public class TabStripViewPager extends ViewPager {

    public TabStripViewPager(Context context) {
        super(context);
    }

    public TabStripViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
