/*
 * Builds a popup that lists the "value" text of each object in a JSONArray and, when a row is
 * tapped, passes that object's "key" to HomePanel.showDistanceSenics and closes. The popup is half
 * the screen width less 50 pixels, wraps its content in height, and is focusable. When the array
 * is null only a toast is shown and no content view is set.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DistancePopupWindow extends PopupWindow  {

	private View mMenuView;

	public DistancePopupWindow(final HomePanel context , View.OnClickListener itemsOnClick, final JSONArray jsonArray) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.distance_pop_window, null);
		ListView distanceList = (ListView) mMenuView
				.findViewById(R.id.distance_pop_list);
		
		if(jsonArray == null){
			ToastUtil.showToast(context, "距离范围获取失败");
		}else{
			List<String> distanceLabels = new ArrayList<String>();
			// Labels are collected in array order, so list position i maps back to jsonArray
			// element i in the click handler.
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				distanceLabels.add(jsonObject.getString("value"));
			}
			
			distanceList.setAdapter(new ArrayAdapter<String>(context,
					R.layout.distance_pop_cell,
					R.id.distance_pop_text_view,
					distanceLabels));
			
			int height = context.getWindowManager().getDefaultDisplay()
					.getHeight();
			int w = context.getWindowManager().getDefaultDisplay()
					.getWidth();
			
			distanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(arg2);
					context.showDistanceSenics(jsonObject.getString("key"));
					dismiss();
				}
			});
			this.setContentView(mMenuView);
			// For example, on a display 1080 pixels wide the popup is 1080/2-50 = 490 pixels wide.
			this.setWidth(w/2-50);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					int height = mMenuView.findViewById(R.id.distance_pop_list)
							.getTop();
					int y = (int) event.getY();
					// A touch released above the top of the list inside the popup's view closes
					// it; every touch is consumed by returning true.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}
	}
}
