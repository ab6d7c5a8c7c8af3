/*
 * Fills a popup list with scenic items held as JSONObject. Each row shows the item's name, logo, a
 * busy-level badge and its straight-line distance from the device location. Rows are built in the
 * ourView hook, using the context and list handed to the base Adapter. Each row has two actions:
 * the detail icon opens SenicItemDetailActivity with the item's JSON, and the nav icon asks the
 * TravelFragment to show that item and then closes the SelectSenicItemPopWindow.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.SelectSenicItemPopWindow;
import com.zennora.wifidemo.activity.SenicItemDetailActivity;
import com.zennora.wifidemo.fragment.TravelFragment;

import java.util.List;

public class SelectSenicItemPopAdapter extends Adapter<JSONObject> {
	private SelectSenicItemPopWindow mSelectSenicItemPopWindow;
	private TravelFragment mTravelFragment;

	public SelectSenicItemPopAdapter(Context context, List<JSONObject> list, TravelFragment travelFragment, SelectSenicItemPopWindow selectSenicItemPopWindow) {
		super(context, list);
		mTravelFragment = travelFragment;
		mSelectSenicItemPopWindow = selectSenicItemPopWindow;
	}

	@Override
	protected View ourView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.select_senic_item_pop_cell, null);
			viewholder = new ViewHolder();
			viewholder.selectSenicItemPopCellImage = (RoundedImageView) convertView.findViewById(R.id.select_senic_item_pop_cell_image);
			viewholder.selectSenicItemPopCellText = (TextView) convertView.findViewById(R.id.select_senic_item_pop_cell_text);
			viewholder.selectSenicItemPopCellDistanceText = (TextView) convertView.findViewById(R.id.select_senic_item_pop_cell_destance_text);
			viewholder.select_senic_item_pop_cell_detail = (ImageView) convertView.findViewById(R.id.select_senic_item_pop_cell_detail);
			viewholder.select_senic_item_pop_cell_image_busy = (ImageView) convertView.findViewById(R.id.select_senic_item_pop_cell_image_busy);
			viewholder.select_senic_item_pop_cell_nav = (ImageView) convertView.findViewById(R.id.select_senic_item_pop_cell_nav);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
			// A recycled row first gets the default image and an empty badge, so the previous
			// item's logo and busy state are not left in place.
			viewholder.selectSenicItemPopCellImage.setImageResource(R.drawable.image_default);
			viewholder.select_senic_item_pop_cell_image_busy.setImageBitmap(null);
		}

		final JSONObject data = list.get(position);
		viewholder.selectSenicItemPopCellText.setText(data.getString("itemName"));
		// The logo URL from itemLogo is passed to the application-wide display helper along with
		// the target view.
		WifiApplication.getInstance().display(data.getString("itemLogo"), viewholder.selectSenicItemPopCellImage);
		viewholder.select_senic_item_pop_cell_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Bundle bundle = new Bundle();
				// The item travels as its JSON text under the key data, so the detail screen has
				// to parse that string back.
				bundle.putSerializable("data", data.toJSONString());
				Intent intent = new Intent(context, SenicItemDetailActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		viewholder.select_senic_item_pop_cell_nav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The fragment is told which item to show by its index in this popup's list, and
				// only then is the popup closed.
				mTravelFragment.showItem(position, true);
				mSelectSenicItemPopWindow.dismiss();
			}
		});
		// isFree is read as a string and parsed, so a non-numeric value throws
		// NumberFormatException. When the key is absent, the badge keeps the visibility from the
		// row's last bind, with its image already cleared above.
		String isFree = data.getString("isFree");
		if (isFree != null) {
			switch (Integer.parseInt(isFree)) {
			case 0:
				// The values 0, 1 and 2 select the idle, normal and busy drawables. For example,
				// "2" shows travel_senic_item_busy, while any other number such as "3" hides the
				// badge with GONE.
				viewholder.select_senic_item_pop_cell_image_busy.setVisibility(View.VISIBLE);
				viewholder.select_senic_item_pop_cell_image_busy.setImageResource(R.drawable.travel_senic_item_idle);
				break;
			case 1:
				viewholder.select_senic_item_pop_cell_image_busy.setVisibility(View.VISIBLE);
				viewholder.select_senic_item_pop_cell_image_busy.setImageResource(R.drawable.travel_senic_item_normal);
				break;
			case 2:
				viewholder.select_senic_item_pop_cell_image_busy.setVisibility(View.VISIBLE);
				viewholder.select_senic_item_pop_cell_image_busy.setImageResource(R.drawable.travel_senic_item_busy);
				break;
			default:
				viewholder.select_senic_item_pop_cell_image_busy.setVisibility(View.GONE);
				break;
			}
		}
		// The distance is computed by CYWXTools from the item's lat and lon fields and appended to
		// a fixed label.
		viewholder.selectSenicItemPopCellDistanceText.setText("直线距离约:" + CYWXTools.getDistanceFromMyocation(data.getDouble("lat"), data.getDouble("lon")));
		return convertView;
	}

	private class ViewHolder {
		RoundedImageView selectSenicItemPopCellImage;
		TextView selectSenicItemPopCellText;
		TextView selectSenicItemPopCellDistanceText;
		ImageView select_senic_item_pop_cell_detail;
		ImageView select_senic_item_pop_cell_nav;
		ImageView select_senic_item_pop_cell_image_busy;
	}

}
