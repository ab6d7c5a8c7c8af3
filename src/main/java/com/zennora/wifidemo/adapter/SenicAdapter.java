/*
 * Binds Senic model objects to activity_senic rows showing a logo, a bracketed name, price,
 * distance, address and type text, building each row in the base Adapter's ourView hook.
 * onItemClick opens SenicDetailActivity for the tapped entry. Its parameters match the AdapterView
 * item-click signature, so the owning list can route taps to it.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.SenicDetailActivity;
import com.zennora.wifidemo.model.Senic;

import java.util.List;

public class SenicAdapter extends Adapter<Senic> {
	public SenicAdapter(Context context, List<Senic> list) {
		super(context, list);
	}

	@Override
	protected View ourView(int position, View convertView, ViewGroup parent) {
		Senic senic = list.get(position);
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_senic, null);
			viewholder = new ViewHolder();
			viewholder.titleImageView = (RoundedImageView) convertView.findViewById(R.id.senic_cell_title_image);
			viewholder.addressTextView = (TextView) convertView.findViewById(R.id.senic_cell_address_text);
			viewholder.titleTextView = (TextView) convertView.findViewById(R.id.senic_cell_title_text);
			viewholder.priceTextView = (TextView) convertView.findViewById(R.id.senic_cell_price_text);
			viewholder.distanceTextView = (TextView) convertView.findViewById(R.id.senic_cell_distance_text);
			viewholder.typeTextView = (TextView) convertView.findViewById(R.id.senic_cell_type_text);
			convertView.setTag(viewholder);
		} else {
			// A recycled row reuses the holder from its tag, and every field below is rebound, so
			// no value from the previous entry remains.
			viewholder = (ViewHolder) convertView.getTag();
			convertView.setTag(viewholder);
		}
		// The name is shown inside angle brackets and the price after a yuan sign; for example, a
		// price of 80 shows as ￥80.
		viewholder.titleTextView.setText("<" + senic.getSenicName() + ">");
		viewholder.priceTextView.setText("￥" + senic.getPrice());
		// getDistanceNear is shown as it is, so its formatting is decided by the Senic model.
		viewholder.distanceTextView.setText(senic.getDistanceNear());
		viewholder.addressTextView.setText(senic.getDetailedAddress());
		viewholder.typeTextView.setText(senic.getSenicTypeText());
		{
			WifiApplication.getInstance().display(senic.getSenicLogo(), viewholder.titleImageView);
		}
		return convertView;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Senic senic = list.get(position);
		Bundle bundle = new Bundle();
		// senicId is converted with Integer.valueOf and stored as an int, so the detail screen
		// must read it with getInt under the key senicId.
		bundle.putInt("senicId", Integer.valueOf(senic.getSenicId()));
		Intent intent = new Intent(context, SenicDetailActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	static class ViewHolder {
		RoundedImageView titleImageView;
		TextView addressTextView;
		TextView titleTextView;
		TextView priceTextView;
		TextView distanceTextView;
		TextView typeTextView;
	}
}
