/*
 * Callback pair marking the start and the end of a WheelView scroll.
 */
package com.zennora.wifidemo.dialog.DatePickerWheel;

public interface OnWheelScrollListener {

    public void onScrollingStarted(WheelView wheel);

    public void onScrollingFinished(WheelView wheel);
}
