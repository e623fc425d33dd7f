/*
 * Blocks user paging by refusing every touch while scrolling is off; code can still change pages
 * with setCurrentItem.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the catalog filter's levels: the user can swipe it only after setCanScroll(true).
 */
public class CustomerViewPager extends ViewPager {
    private boolean mCanScroll;

    public CustomerViewPager(Context context) {
        this(context, null);
    }

    public CustomerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves touches to the children, so taps on rows inside the pages still
        // reach them.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
