/*
 * Wraps ViewPager so that finger swipes can be switched off while setCurrentItem keeps working.
 * One flag, true by default, gates both touch hooks. Once it is false, the pager neither steals
 * touches from its children nor consumes any of its own.
 */
package com.zennora.wifidemo.viewpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手指滑动翻页的ViewPager：setScanScroll(false)后只能由setCurrentItem翻页
 */
public class NonScrollViewPager extends ViewPager {

    /**
     * Swiping is allowed until setScanScroll(false) is called.
     */
    private boolean isCanScroll = true;

    public NonScrollViewPager(Context context) {
        super(context);
    }

    public NonScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when swiping is off the parent ViewPager never sees the event
        // and keeps no drag state from it.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }
}
