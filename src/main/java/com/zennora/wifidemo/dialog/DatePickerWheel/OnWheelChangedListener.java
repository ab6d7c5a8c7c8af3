/*
 * Callback for a WheelView whose value changes from oldValue to newValue.
 */
package com.zennora.wifidemo.dialog.DatePickerWheel;

public interface OnWheelChangedListener {

    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
