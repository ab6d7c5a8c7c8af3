/*
 * Binds each HotelOrderPaymentDataSet in the given list to a list_hotel_order_payment_item row
 * showing room icon, name, unit price, quantity, night count and stay dates. The first inflation
 * of a row caches its child views in a ViewHolder stored as the view's tag, and recycled rows read
 * that holder back instead of searching the layout again.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.entity.HotelOrderPaymentDataSet;

import java.util.List;

public class HotelOrderPaymentListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HotelOrderPaymentDataSet> dataList;
	/**
	 * Holder of the row most recently bound; getView reassigns it on every call before use.
	 */
	private ViewHolder holder;

	public HotelOrderPaymentListAdapter(Context context,
			List<HotelOrderPaymentDataSet> dataList) {
		this.context = context;
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id shifts if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so one is inflated and its
		// children are looked up once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_hotel_order_payment_item, null);
			holder.imageView_roomIcon = (ImageView) convertView.findViewById(R.id.imageView_roomIcon);
			holder.textView_roomName = (TextView) convertView.findViewById(R.id.textView_roomName);
			holder.textView_salePrice = (TextView) convertView.findViewById(R.id.textView_salePrice);
			holder.textView_selectedCount = (TextView) convertView.findViewById(R.id.textView_selectedCount);
			holder.textView_nightCount = (TextView) convertView.findViewById(R.id.textView_nightCount);
			holder.textView_date = (TextView) convertView.findViewById(R.id.textView_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each call because a recycled row still shows the previous
		// item's values.
		WifiApplication.getInstance().getImageLoader().displayImage(dataList.get(position).getRoomIconUrl(), holder.imageView_roomIcon);
		holder.textView_roomName.setText(dataList.get(position).getRoomName());
		// Labels are concatenated onto raw values, e.g. a sale price of 199 renders as the
		// unit-price label followed by ¥199.
		holder.textView_salePrice.setText("单价：¥" + dataList.get(position).getSalePrice());
		holder.textView_selectedCount.setText("×" + dataList.get(position).getSelectedCount());
		holder.textView_nightCount.setText("共" + dataList.get(position).getNightCount() + "晚");
		// Both dates appear exactly as the getters return them, joined by a "to" character.
		holder.textView_date.setText("时间：" + dataList.get(position).getCheckInDate() + "至" + dataList.get(position).getCheckOutDate());
		return convertView;
	}

	class ViewHolder {
		ImageView imageView_roomIcon;
		TextView textView_roomName;
		TextView textView_salePrice;
		TextView textView_selectedCount;
		TextView textView_nightCount;
		TextView textView_date;
	}
}
