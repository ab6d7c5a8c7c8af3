/*
 * Shows each HotelRoomListDataSet as a selectable room row and lets the user toggle selection in
 * place. The row's selector icon and its click behaviour both depend on the item's room state: 0
 * notifies the Handler passed in at construction, while 1 and 2 flip between each other on the
 * data object itself. After any click the adapter calls notifyDataSetChanged, so getView runs
 * again and redraws the icon from the updated state. Rows are recycled through a ViewHolder kept
 * in each view's tag.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.HotelRoomListActivity;
import com.zennora.wifidemo.entity.HotelRoomListDataSet;

import java.util.List;

public class HotelRoomListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HotelRoomListDataSet> dataList;
	private ViewHolder holder;
	/**
	 * Handler supplied by the caller; the adapter only sends
	 * HotelRoomListActivity.ROOM_FULL_NOTIFICATION through it.
	 */
	private Handler handler;

	public HotelRoomListAdapter(Context context,
			List<HotelRoomListDataSet> dataList, Handler handler) {
		this.context = context;
		this.dataList = dataList;
		this.handler = handler;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_hotel_room_item, null);
			holder.imageView_selected = (ImageView) convertView.findViewById(R.id.imageView_selected);
			holder.imageView_roomIcon = (ImageView) convertView.findViewById(R.id.imageView_roomIcon);
			holder.textView_roomName = (TextView) convertView.findViewById(R.id.textView_roomName);
			holder.textView_sellPrice = (TextView) convertView.findViewById(R.id.textView_sellPrice);
			holder.textView_marketPrice = (TextView) convertView.findViewById(R.id.textView_marketPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Icon per state: 0 a gray circle, 1 a gray rectangle, 2 the selected mark; any other
		// value leaves whatever icon the recycled row last showed.
		if (dataList.get(position).getRoomState() == 0) {
			holder.imageView_selected.setImageResource(R.drawable.stroke_circular_gray);
		} else if (dataList.get(position).getRoomState() == 1) {
			holder.imageView_selected.setImageResource(R.drawable.stroke_retangle_gray);
		} else if (dataList.get(position).getRoomState() == 2) {
			holder.imageView_selected.setImageResource(R.mipmap.selected_icon);
		}
		// A new listener is set on each bind, and because position is final the click acts on the
		// item at that index when tapped. Example: tapping a row in state 1 sets it to 2, the
		// refresh shows the selected mark, and a second tap returns it to 1; values outside 0 to 2
		// change nothing.
		holder.imageView_selected.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dataList.get(position).getRoomState() == 0) {
					handler.sendEmptyMessage(HotelRoomListActivity.ROOM_FULL_NOTIFICATION);
				} else if (dataList.get(position).getRoomState() == 1) {
					dataList.get(position).setRoomState(2);
				} else if (dataList.get(position).getRoomState() == 2) {
					dataList.get(position).setRoomState(1);
				}
				notifyDataSetChanged();
			}
		});
		WifiApplication.getInstance().getImageLoader().displayImage(dataList.get(position).getRoomIconUrl(), holder.imageView_roomIcon);
		holder.textView_roomName.setText(dataList.get(position).getRoomName());
		holder.textView_sellPrice.setText("¥" + dataList.get(position).getSellPrice());
		holder.textView_marketPrice.setText("¥" + dataList.get(position).getMarketPrice() + "/间");
		// setFlags replaces the paint flags with the strike-through flag alone, so anti-aliasing
		// is switched back on after it; repeating both on every bind keeps recycled rows struck
		// through.
		holder.textView_marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.textView_marketPrice.getPaint().setAntiAlias(true);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView_selected;
		ImageView imageView_roomIcon;
		TextView textView_roomName;
		TextView textView_sellPrice;
		TextView textView_marketPrice;
	}
}
