/*
 * Shows the user's followed goods with name, price and icon, each row with a pay button that opens
 * OrderConfirmActivity for that item. Rows are built in ourView using the list and context fields
 * inherited from Adapter. The GoodsInfo is passed as a serializable extra under the key "bean",
 * which the receiving activity must read with the same key.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.OrderConfirmActivity;
import com.zennora.wifidemo.model.GoodsInfo;

import java.util.List;

public class MyAttentionGoodsAdapter extends Adapter<GoodsInfo> {
	public MyAttentionGoodsAdapter(Context context, List<GoodsInfo> list) {
		super(context, list);
	}

	@Override
	protected View ourView(int position, View v, ViewGroup container) {
		final GoodsInfo info = list.get(position);
		ViewHolder holder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.activity_myattentionitem, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) v.findViewById(R.id.myattentionitem_name);
			holder.tvPrice = (TextView) v.findViewById(R.id.myattentionitem_price);
			holder.ivGoods = (ImageView) v.findViewById(R.id.myattentionitem_img);
			holder.btn = (Button) v.findViewById(R.id.myattentionitem_pay);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
			// Clears the previous item's text and picture from a recycled row before the new
			// values are bound.
			resetViewHolder(holder);
		}
		holder.tvName.setText(info.getGoodsName());
		holder.tvPrice.setText(info.getSalePrice());
		// The icon is loaded through the application singleton's display method into the row's
		// ImageView.
		WifiApplication.getInstance().display(info.getIconUrl(), holder.ivGoods);
		holder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle= new Bundle();
				// putSerializable requires GoodsInfo to be Serializable; the final local info is
				// captured so each button opens its own row's item.
				bundle.putSerializable("bean", info);
				Intent intent= new Intent(context, OrderConfirmActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return v;

	}

	/**
	 * Sets both texts and the image drawable to null.
	 */
	protected void resetViewHolder(ViewHolder holder) {
		holder.tvName.setText(null);
		holder.tvPrice.setText(null);
		holder.ivGoods.setImageDrawable(null);
	}

	/**
	 * 缓存类
	 */
	private static class ViewHolder {
		private TextView tvName;
		private TextView tvPrice;
		private ImageView ivGoods;
		private Button btn;
	}
}
