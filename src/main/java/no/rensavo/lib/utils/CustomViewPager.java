/*
 * Keeps two ViewPagers in step by forwarding each touch event and page change to a linked partner
 * set through setViewPager. The forSuper flag stops the echo. Before forwarding, a pager sets the
 * partner's flag, so the partner handles the call itself without sending it back; the flag is then
 * cleared.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private boolean forSuper;
    /**
     * Must be set before the first touch or page change reaches this pager.
     */
    CustomViewPager mCustomViewPager;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!forSuper){
            mCustomViewPager.forSuper(true);
            mCustomViewPager.onInterceptTouchEvent(ev);
            mCustomViewPager.forSuper(false);
        }
        // The partner's result is discarded; only this pager's own decision is returned.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!forSuper) {
            mCustomViewPager.forSuper(true);
            mCustomViewPager.onTouchEvent(ev);
            mCustomViewPager.forSuper(false);
        }
        return super.onTouchEvent(ev);
    }

    public void setViewPager(CustomViewPager customViewPager) {
        mCustomViewPager=customViewPager;
    }

    /**
     * Held true only around a forwarded call.
     */
    public void forSuper(boolean forSuper) {
        this.forSuper=forSuper;
    }


    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if(!forSuper) {
            mCustomViewPager.forSuper(true);
            mCustomViewPager.setCurrentItem(item,smoothScroll);
            mCustomViewPager.forSuper(false);
        }
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        if(!forSuper) {
            mCustomViewPager.forSuper(true);
            mCustomViewPager.setCurrentItem(item);
            mCustomViewPager.forSuper(false);
        }
        super.setCurrentItem(item);
    }
}
