/*
 * Turns ViewPager's horizontal paging into vertical paging. A page transformer cancels each page's
 * horizontal offset and moves it the same fraction of a page down or up. Touch events have their
 * axes swapped, scaled to the view's size, before ViewPager sees them, so a vertical drag reads as
 * a horizontal one. Interception swaps the event back afterwards because the same event object
 * goes on to the children.
 */
package com.zennora.wifidemo.viewpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下翻页的ViewPager：页面按竖直方向排布，触摸事件交换横纵坐标后交给ViewPager处理
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing true draws the pages in reverse order. Turning off over-scroll removes the
        // horizontal edge glow, which would look wrong on a vertical pager.
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** 把横向滑动的页面移到竖直方向 */
    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page away are hidden. Visible pages get alpha 1 again because
            // views are reused as the pager scrolls.
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                // For position 0.5, translationX of -0.5×width puts the page back at x=0, and
                // translationY of 0.5×height moves it half a page down.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            }
        }
    }

    /** 交换触摸事件的横纵坐标 */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // The axes are swapped in proportion to the view's size. On a 1080×1920 view, a touch
            // at (100, 480) becomes x = 480/1920×1080 = 270 and y = 100/1080×1920 ≈ 178. A view
            // with zero width or height leaves the event as it is, so there is no division by
            // zero.
            float newX = (ev.getY() / height) * width;
            float newY = (ev.getX() / width) * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // A second swap gives back the exact original coordinates. Children that receive this
        // event after an interception that did not take it see where the finger really is.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
