/*
 * Text source for a wheel: items by index, item count and maximum length.
 */
package com.zennora.wifidemo.dialog.DatePickerWheel;

public interface WheelAdapter {

    public String getItem(int index);

    public int getItemsCount();

    public int getMaximumLength();
}
