/*
 * Shows one image per row for the inherited GoodsFileInfo list, inflating the row once and reusing
 * its ImageView through a ViewHolder tag.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.GoodsFileInfo;

import java.util.List;

/**
 * 商品文件列表适配器
 */
public class GoodsFileAdapter extends Adapter<GoodsFileInfo> {

	public GoodsFileAdapter(Context context, List<GoodsFileInfo> list) {
		super(context, list);
	}

	@Override
	protected View ourView(int position, View convertView, ViewGroup parent) {
		final GoodsFileInfo tobe = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_fileitem, null);
			holder = new ViewHolder();
			holder.ivIndexItemimg = ((ImageView) convertView
					.findViewById(R.id.fileitem_img));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image is requested from the file's path through the application's display helper on
		// every bind, so a recycled row is pointed at the current file.
		WifiApplication.getInstance().display(tobe.getFilePath(), holder.ivIndexItemimg);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivIndexItemimg;
	}
}
