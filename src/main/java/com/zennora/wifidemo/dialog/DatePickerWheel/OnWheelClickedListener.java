/*
 * Callback reporting which item index of a WheelView was clicked.
 */
package com.zennora.wifidemo.dialog.DatePickerWheel;

public interface OnWheelClickedListener {

    public void onItemClicked(WheelView wheel, int itemIndex);
}
