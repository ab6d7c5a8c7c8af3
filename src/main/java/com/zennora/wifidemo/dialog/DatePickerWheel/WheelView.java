/*
 * Custom View that draws a vertical wheel of adapter items around a current index and changes that
 * index as the finger drags. onTouchEvent turns drag distance into whole item steps and passes
 * them to setCurrentItem. setCurrentItem is the one place that range-checks, wraps when cyclic,
 * notifies change listeners and redraws. Scroll listeners hear only touch start and end. Row
 * height comes from the center text size, and both measuring and drawing depend on it.
 */
package com.zennora.wifidemo.dialog.DatePickerWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：显示WheelAdapter的若干项，中间一项为当前项，上下拖动换项
 */
public class WheelView extends View {

    /**
     * While null, the view measures zero width, draws nothing and ignores touches.
     */
    private WheelAdapter adapter;
    /**
     * Kept inside 0..count-1 by setAdapter and setCurrentItem.
     */
    private int currentItem = 0;
    /**
     * onDraw covers visibleItems/2 rows on each side of the center. An even count therefore draws
     * one row more than requested: 4 gives offsets -2..2, which is five rows.
     */
    private int visibleItems = 5;
    private boolean cyclic = false;
    private String label;
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Y of the last point consumed by a whole step. It moves only by whole row heights, so any
     * leftover drag carries into the next move.
     */
    private float lastY;
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text sizes are given in dp and scaled by density. On a density-2 screen, 18 becomes 36
        // px.
        float density = context.getResources().getDisplayMetrics().density;
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextSize(16 * density);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextSize(18 * density);
        centerPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Pulls a now out-of-range index back to the last item, or to 0 for an empty adapter. No
        // change listener is told about this adjustment.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        // A new layout pass is needed because the measured width depends on the adapter's maximum
        // length.
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or no items, the request is ignored.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // The double modulo keeps the result non-negative. With 12 items, -1 becomes 11 and 13
            // becomes 1.
            index = ((index % count) + count) % count;
        }
        // Listeners fire only on a real change, after currentItem is updated, and get the old and
        // new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private float itemHeight() {
        // Row height is twice the center text size, so 36 px text gives 72 px rows.
        return centerPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (adapter != null) {
            // Width fits the longest item plus two extra digit widths, each measured as the glyph
            // "0".
            width = (int) (centerPaint.measureText("0") * (adapter.getMaximumLength() + 2));
        }
        int height = (int) (itemHeight() * visibleItems);
        // resolveSize lets the parent's exact or at-most constraint override these preferred
        // sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // Offsets are relative to the center row. With 5 visible items, i runs from -2 to 2.
        for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // Cyclic wheels wrap neighbours around the ends. Non-cyclic wheels leave blank
                // rows past the first and last items.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            // The label is appended only to the center row.
            if (i == 0 && label != null) {
                text = text + label;
            }
            // The baseline is lowered by a third of the text size so the text sits near the middle
            // of its row.
            canvas.drawText(text == null ? "" : text, x, centerY + i * itemHeight() + centerPaint.getTextSize() / 3,
                    i == 0 ? centerPaint : itemPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the rest of this gesture is not delivered to the view.
        if (adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives positive steps and a higher index. The cast truncates
                // toward zero, so only whole rows count: with 72 px rows, a 150 px upward drag
                // gives 2 steps and leaves 6 px pending.
                int steps = (int) ((lastY - event.getY()) / itemHeight());
                if (steps != 0) {
                    lastY -= steps * itemHeight();
                    int target = currentItem + steps;
                    if (!cyclic) {
                        // Clamping lets a long drag stop at the first or last item. Otherwise
                        // setCurrentItem would reject the out-of-range target and the wheel would
                        // not move at all.
                        target = Math.max(0, Math.min(adapter.getItemsCount() - 1, target));
                    }
                    setCurrentItem(target);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                break;
        }
        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }
}
