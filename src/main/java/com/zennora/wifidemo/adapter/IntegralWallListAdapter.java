/*
 * Lists IntegralWallDataSet items, each as an icon, a platform name and a row of heart images
 * whose count comes from the item's index value. Row views are recycled via a ViewHolder in the
 * view tag, while the heart row is rebuilt from scratch on every bind since its number of children
 * varies between items.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.entity.IntegralWallDataSet;
import com.zennora.wifidemo.util.DensityUtil;

import java.util.List;

public class IntegralWallListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<IntegralWallDataSet> dataList;
	private ViewHolder holder;

	public IntegralWallListAdapter(Context context,
			List<IntegralWallDataSet> dataList) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_integral_wall_item, null);
			holder.imageView_icon = (ImageView) convertView.findViewById(R.id.imageView_icon);
			holder.textView_name = (TextView) convertView.findViewById(R.id.textView_name);
			holder.linearLayout_stars = (LinearLayout) convertView.findViewById(R.id.linearLayout_stars);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WifiApplication.getInstance().getImageLoader().displayImage(dataList.get(position).getIconUrl(), holder.imageView_icon);
		holder.textView_name.setText(dataList.get(position).getPlatformName());
		// Clearing first matters because a recycled row still holds the previous item's hearts;
		// without it the counts would pile up.
		holder.linearLayout_stars.removeAllViews();
        // One heart, 20dp square, per unit of getIndex(); e.g. index 3 adds three hearts, and zero
        // or a negative index leaves the row empty. Sizes pass through DensityUtil.dip2px so they
        // follow screen density.
        for (int i = 0; i < dataList.get(position).getIndex(); i++) {
            ImageView star = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
            star.setLayoutParams(layoutParams);
            star.setImageResource(R.drawable.heart_icon);
            holder.linearLayout_stars.addView(star);
        }
		return convertView;
	}

	class ViewHolder {
		ImageView imageView_icon;
		TextView textView_name;
        LinearLayout linearLayout_stars;
	}
}
