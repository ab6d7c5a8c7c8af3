/*
 * Binds SenicDetailItem models to senic_detail_item rows with a logo, name, starting price and
 * item type, through the base Adapter's ourView hook. onItemClick copies the tapped item's fields
 * into a Bundle of strings and opens SenicItemDetailActivity with it. That screen therefore works
 * from those extras rather than from the model object.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.SenicItemDetailActivity;
import com.zennora.wifidemo.model.SenicDetailItem;

import java.util.List;

public class SenicDetailItemAdapter extends Adapter<SenicDetailItem> {
	public SenicDetailItemAdapter(Context context, List<SenicDetailItem> list) {
		super(context, list);
	}

	@Override
	protected View ourView(int position, View convertView, ViewGroup parent) {
		SenicDetailItem senicItem = list.get(position);
		if (convertView == null) {
			// A new row looks up its views and binds the item in one pass, then stores the holder
			// in the tag.
			convertView = View.inflate(context, R.layout.senic_detail_item, null);
			ViewHolder viewholder = new ViewHolder();
			viewholder.titleImageView = (ImageView) convertView.findViewById(R.id.senic_detial_cell_title_image);
			viewholder.titleTextView = (TextView) convertView.findViewById(R.id.senic_detial_cell_title_text);
			viewholder.titleTextView.setText(senicItem.getItemName());
			viewholder.priceTextView = (TextView) convertView.findViewById(R.id.senic_detial_cell_price_text);
			// The price is shown as a yuan sign, the price and a fixed suffix; for example, a
			// price of 50 gives ￥50元起.
			viewholder.priceTextView.setText("￥" + senicItem.getPrice() + "元起");
			viewholder.addressTextView = (TextView) convertView.findViewById(R.id.senic_detial_cell_address_text);
			// addressTextView is filled with the item type text from getItemTypeText.
			viewholder.addressTextView.setText(senicItem.getItemTypeText());
			{
				WifiApplication.getInstance().display(senicItem.getItemLogo(), viewholder.titleImageView);
			}
			convertView.setTag(viewholder);
		} else {
			// A recycled row looks up every view again through findViewById and stores the fresh
			// references back in its holder before rebinding, so the cached holder is refreshed on
			// each reuse.
			ViewHolder viewholder = (ViewHolder) convertView.getTag();
			viewholder.titleImageView = (ImageView) convertView.findViewById(R.id.senic_detial_cell_title_image);
			viewholder.titleTextView = (TextView) convertView.findViewById(R.id.senic_detial_cell_title_text);
			viewholder.titleTextView.setText(senicItem.getItemName());
			viewholder.priceTextView = (TextView) convertView.findViewById(R.id.senic_detial_cell_price_text);
			viewholder.priceTextView.setText("￥" + senicItem.getPrice() + "元起");
			viewholder.addressTextView = (TextView) convertView.findViewById(R.id.senic_detial_cell_address_text);
			viewholder.addressTextView.setText(senicItem.getItemTypeText());
			{
				WifiApplication.getInstance().display(senicItem.getItemLogo(), viewholder.titleImageView);
			}
			convertView.setTag(viewholder);
		}

		return convertView;
	}

	/**
	 * Eight fields are passed as string extras under fixed keys. The content text goes under html
	 * and the coordinates under lat and lon, so the receiving screen must read those exact keys.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SenicDetailItem senicItem = list.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("itemName", senicItem.getItemName());
		bundle.putString("itemTypeText", senicItem.getItemTypeText());
		bundle.putString("voiceUrl", senicItem.getVoiceUrl());
		bundle.putString("price", senicItem.getPrice());
		bundle.putString("logoUrl", senicItem.getItemLogo());
		bundle.putString("html", senicItem.getSenicItemContentText());
		bundle.putString("lat", senicItem.getLat());
		bundle.putString("lon", senicItem.getLon());
		Intent intent = new Intent(context, SenicItemDetailActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	static class ViewHolder {
		ImageView titleImageView;
		TextView addressTextView;
		TextView titleTextView;
		TextView priceTextView;
	}
}
