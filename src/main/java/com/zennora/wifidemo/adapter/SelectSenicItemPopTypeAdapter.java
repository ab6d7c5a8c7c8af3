/*
 * Fills a popup list of JSONObject items with each item's name, distance and introduction. The
 * single row whose position equals the selectIndex given at construction is highlighted. Rows are
 * built in the base Adapter's ourView hook from its context and list. Colors are read from the
 * TravelFragment's resources.
 */
package com.zennora.wifidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.SelectSenicItemPopWindow;
import com.zennora.wifidemo.fragment.TravelFragment;

import java.util.List;

public class SelectSenicItemPopTypeAdapter extends Adapter<JSONObject> {
	private SelectSenicItemPopWindow mSelectSenicItemPopWindow;
	private TravelFragment mTravelFragment;
	/**
	 * Position of the highlighted row, where 999 means no row is highlighted. Nothing here changes
	 * it after construction.
	 */
	private int selectIndex;

	public SelectSenicItemPopTypeAdapter(Context context, List<JSONObject> list, TravelFragment travelFragment, SelectSenicItemPopWindow selectSenicItemPopWindow, int selectIndex) {
		super(context, list);
		mTravelFragment = travelFragment;
		mSelectSenicItemPopWindow = selectSenicItemPopWindow;
		this.selectIndex = selectIndex;
	}

	@Override
	protected View ourView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.select_senic_item_pop_type_cell, null);
			viewholder = new ViewHolder();

			viewholder.select_senic_item_pop_type_cell_detail_text = (TextView) convertView.findViewById(R.id.select_senic_item_pop_type_cell_detail_text);
			viewholder.selectSenicItemPopCellText = (TextView) convertView.findViewById(R.id.select_senic_item_pop_type_cell_text);
			viewholder.selectSenicItemPopCellDistanceText = (TextView) convertView.findViewById(R.id.select_senic_item_pop_type_cell_destance_text);
			viewholder.select_senic_item_pop_type_cell_bg = (RelativeLayout) convertView.findViewById(R.id.select_senic_item_pop_type_cell_bg);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		JSONObject data = list.get(position);
		viewholder.selectSenicItemPopCellText.setText(data.getString("itemName"));
		// The empty-string prefix turns the distance into a String for setText, with no label
		// added.
		viewholder.selectSenicItemPopCellDistanceText.setText("" + CYWXTools.getDistanceFromMyocation(data.getDouble("lat"), data.getDouble("lon")));
		viewholder.select_senic_item_pop_type_cell_detail_text.setText(data.getString("introduction"));
		// Both branches set the text and background colors, so a recycled row loses an earlier
		// highlight. For example, with selectIndex 2, row 2 gets team_build_text on senic_cell_bg
		// and every other row gets senic_blue on white. With 999, even a row at position 999 stays
		// unhighlighted.
		if (selectIndex == 999 || selectIndex != position) {
			viewholder.selectSenicItemPopCellText.setTextColor(mTravelFragment.getResources().getColor(R.color.senic_blue));
			viewholder.select_senic_item_pop_type_cell_bg.setBackgroundColor(mTravelFragment.getResources().getColor(R.color.white));
		} else {
			viewholder.selectSenicItemPopCellText.setTextColor(mTravelFragment.getResources().getColor(R.color.team_build_text));
			viewholder.select_senic_item_pop_type_cell_bg.setBackgroundColor(mTravelFragment.getResources().getColor(R.color.senic_cell_bg));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView selectSenicItemPopCellText;
		TextView selectSenicItemPopCellDistanceText;
		RelativeLayout select_senic_item_pop_type_cell_bg;
		TextView select_senic_item_pop_type_cell_detail_text;
	}

}
