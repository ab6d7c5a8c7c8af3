/*
 * Shows SelectAddressDataSet entries with name and phone, address and a select icon, and leaves
 * only the tapped entry marked selected when an icon is tapped. The selection lives in the
 * entries' own selected flags inside the shared dataList, so the caller sees each change directly.
 * After a change the list is redrawn and the Handler receives SELECTED_ADDRESS. Tapping the edit
 * area opens OrderAddressActivity instead.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.OrderAddressActivity;
import com.zennora.wifidemo.activity.SelectAddressActivity;
import com.zennora.wifidemo.entity.SelectAddressDataSet;

import java.util.List;

public class SelectAddressListAdapter extends BaseAdapter {

	private Context context;
	private List<SelectAddressDataSet> dataList;
	private LayoutInflater inflater;
	private ViewHolder holder;

	private Handler handler;

	public SelectAddressListAdapter(Context context,
			List<SelectAddressDataSet> dataList, Handler handler) {
		this.context = context;
		this.dataList = dataList;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Read once and held final so that both click listeners below act on this row's entry.
		final SelectAddressDataSet selectAddressDataSet = dataList.get(position);

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_select_address_item,
					null);
			holder.textView_nameAndTel = (TextView) convertView
					.findViewById(R.id.textView_nameAndTel);
			holder.textView_address = (TextView) convertView
					.findViewById(R.id.textView_address);
			holder.linearLayout_editAddress = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_editAddress);
			holder.imageView_selectIcon = (ImageView) convertView
					.findViewById(R.id.imageView_selectIcon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView_nameAndTel.setText(selectAddressDataSet.getNameAndTel());
		holder.textView_address.setText(selectAddressDataSet.getAddress());
		// Both branches set an image because a recycled row may still show the previous entry's
		// icon.
		if (selectAddressDataSet.isSelected()) {
			holder.imageView_selectIcon.setImageResource(R.mipmap.selected_icon);
		} else {
			holder.imageView_selectIcon
					.setImageResource(R.mipmap.unselected_icon);
		}

		holder.linearLayout_editAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OrderAddressActivity.class);
				// chooseForResult is false and the screen is started with startActivity, so no
				// result comes back to this list.
				intent.putExtra("chooseForResult", false);
				context.startActivity(intent);
			}
		});

		holder.imageView_selectIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the tapped entry and clears every other one. For example, with three
				// entries and a tap on position 1, entries 0 and 2 become unselected even if one
				// of them was selected before.
				selectAddressDataSet.setSelected(true);
				for (int i = 0; i < dataList.size(); i++) {
					if (position != i) {
						dataList.get(i).setSelected(false);
					}
				}
				// The redraw happens before the message is sent, so each row's icon is rebound
				// from the updated flags. The message carries no position, so the receiver has to
				// find the selected entry in dataList itself.
				notifyDataSetChanged();
				handler.sendEmptyMessage(SelectAddressActivity.SELECTED_ADDRESS);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView textView_nameAndTel;
		TextView textView_address;
		LinearLayout linearLayout_editAddress;
		ImageView imageView_selectIcon;
	}

}
