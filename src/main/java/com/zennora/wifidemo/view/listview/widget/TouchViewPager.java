package com.zennora.wifidemo.view.listview.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 记录手指按下位置的ViewPager：松开时的事件只带松开的坐标，滑动距离由getDownX与之相减得出
 */
public class TouchViewPager extends ViewPager {

    private float downX;

    public TouchViewPager(Context context) {
        super(context);
    }

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 先于OnTouchListener记录按下的X值
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 最近一次按下时的X坐标(相对本控件)
     */
    public float getDownX() {
        return downX;
    }
}
