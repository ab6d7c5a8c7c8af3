/*
 * Binds a list of ScenicListDataSet entries to list_scenic_ticket_item rows, showing each entry's
 * icon, name, distance and sale price. Rows are recycled through a ViewHolder cached in each row's
 * tag. A tap on a row's buy-ticket image is not handled here; it is forwarded to the owning screen
 * as a Handler message that carries the row position.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.ScenicTicketListActivity;
import com.zennora.wifidemo.entity.ScenicListDataSet;
import com.zennora.wifidemo.util.ImageLoader;

import java.util.List;

public class ScenicTicketListAdapter extends BaseAdapter {

	private List<ScenicListDataSet> dataList;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Holder of the row most recently bound. It is reassigned at the start of every getView call,
	 * so it only has meaning within that call.
	 */
	private ViewHolder holder;
	
	private Handler handler;

	public ScenicTicketListAdapter(Context context,
			List<ScenicListDataSet> dataList, Handler handler,
			ImageLoader imageLoader) {
		this.dataList = dataList;
		this.handler = handler;
		this.imageLoader = imageLoader;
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
		// The id is just the position, so it identifies a place in dataList and not a particular
		// entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available. The layout is then inflated, its
		// views are looked up once, and they are cached in the tag so a recycled row can reuse
		// those references.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_scenic_ticket_item,
					null);
			holder.imageView_scenicIcon = (ImageView) convertView
					.findViewById(R.id.imageView_scenicIcon);
			holder.textView_scenicName = (TextView) convertView
					.findViewById(R.id.textView_scenicName);
			holder.textView_scenicDistance = (TextView) convertView
					.findViewById(R.id.textView_scenicDistance);
			holder.textView_salePrice = (TextView) convertView
					.findViewById(R.id.textView_salePrice);
			holder.imageView_buyTicket = (ImageView) convertView
					.findViewById(R.id.imageView_buyTicket);
			holder.imageView_detail = (ImageView)convertView
					.findViewById(R.id.imageView_detail);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The icon URL and target view go to the shared ImageLoader, and the text fields are
		// filled with fixed label prefixes followed by the entry's values.
		imageLoader.displayImage(dataList.get(position).getIconUrl(),
				holder.imageView_scenicIcon);
		holder.textView_scenicName.setText(dataList.get(position)
				.getScenicName());
		holder.textView_scenicDistance.setText("直线距离约："
				+ dataList.get(position).getDistance());
		holder.textView_salePrice.setText("票价：¥"
				+ dataList.get(position).getSalePrice());

		// A new listener is set on every bind so that a recycled row reports its current position
		// rather than the position it was first built for.
		holder.imageView_buyTicket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = ScenicTicketListActivity.BUY_TICKET_NOTIFACATION;
				// position is autoboxed to an Integer, so the receiver must read obj as one. For
				// example, a tap on the third row sends what BUY_TICKET_NOTIFACATION with obj 2.
				message.obj = position;
				handler.sendMessage(message);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		ImageView imageView_scenicIcon;
		TextView textView_scenicName;
		TextView textView_scenicDistance;
		TextView textView_salePrice;
		ImageView imageView_buyTicket;
		ImageView imageView_detail;
	}
}
