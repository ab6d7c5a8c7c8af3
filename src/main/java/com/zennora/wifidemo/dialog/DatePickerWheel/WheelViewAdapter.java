/*
 * View-based source for a wheel. It builds item and empty views, possibly reusing convertView,
 * reports the item count, and registers DataSetObserver listeners for data changes.
 */
package com.zennora.wifidemo.dialog.DatePickerWheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	public View getItem(int index, View convertView, ViewGroup parent);

	public View getEmptyItem(View convertView, ViewGroup parent);

	public int getItemsCount();

	public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);
}
