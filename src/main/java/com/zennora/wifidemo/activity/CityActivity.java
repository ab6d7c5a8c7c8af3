/*
 * Shows the cities under the province passed in the intent as "province", lets the user tick one,
 * and saves it to the user's profile. Each network callback wraps its result in a Message and
 * sends it to myHandler, which removes the progress dialog and acts on the what code. Load results
 * arrive as what 10, save success as 13, and failures as 11. The position the user picked is kept
 * in curSelect, which both the adapter (to draw the mark) and saveCity (to pick the cityId) read.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.Adapter;
import com.zennora.wifidemo.model.CityBean;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;
import java.util.List;

public class CityActivity extends TitleWhiteActivity {
	
	private Context context = this;
	private static final String TAG = "CityActivity";
	
	private List<CityBean> citys;
	@BindView(R.id.city_list_view)
	ListView cityListView;
	private MyAdapter adapter;
	/**
	 * Index into citys of the picked row; -1 means nothing is picked yet, and saveCity refuses to
	 * save in that case.
	 */
	private int curSelect = -1;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * messages sent here from request callbacks are handled on the UI thread, where list and toast
	 * work belong.
	 */
	private Handler myHandler = new Handler() {

	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		
		// Every message ends a request, so the progress dialog is removed first whatever the
		// outcome.
		DialogUtil.removeDialog(CityActivity.this);
		
		switch (msg.what) {
		case 10:
			JSONObject jsonObject = (JSONObject) msg.obj;
			Integer state = jsonObject.getInteger("state");
			// Only state 0 (the list) and 11008 are handled; any other state does nothing beyond
			// removing the dialog.
			switch (state) {
			case 0:
				handleCityData(jsonObject.getJSONArray("list"));
				break;
			case 11008:
				String msgStr = "参数传递错误！";
				ToastUtil.showToast(context, msgStr);
				break;
			}
			break;
		case 11:
			// failure state arrives as a boxed int
			ToastUtil.showToast(CityActivity.this, String.valueOf(msg.obj));
			break;
		case 12:
			ToastUtil.showToast(CityActivity.this, (String) msg.obj);
			break;
		case 13:
			ToastUtil.showToast(context, "地区设置成功");
			// Result code 101 is returned to the calling activity before this one closes.
			setResult(101);
			finish();
			break;
		default:
			ToastUtil.showToast(CityActivity.this, (String) msg.obj);
		}

	};
};
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViewId() {
		addView(View.inflate(context, R.layout.activity_city, null));
		// Binding must come after the layout is added, since the binder looks cityListView up by
		// id in this activity.
		ButterKnife.bind(this);
	}

	@Override
	protected void initView() {
		setTitle("设置地区");
		ivLeft.setVisibility(View.VISIBLE);
		btRight.setVisibility(View.VISIBLE);
		btRight.setText("保存");
		btRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCity();
			}
		});
	}

	/**
	 * With no pick it only shows a toast; otherwise it posts the user id and the chosen city's
	 * cityId, e.g. curSelect 2 sends citys.get(2).getCityId().
	 */
	private void saveCity(){
			if (curSelect == -1) {
				ToastUtil.showToast(context, "请选择城市");
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("userId", WifiApplication.getInstance().getUserId_2());
				map.put("cityId",citys.get(curSelect).getCityId());
				BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
				baseNetworkAction.TAG = "CityActivity";
				baseNetworkAction.isShowDialog = true;
				baseNetworkAction.commonPostRequestWithUserInfo(map
						, UrlUtil.updateUserInfo, new BaseHandler(
								context) {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								Message message = new Message();
								message.obj = jsonObject;
								message.what = 13;
								myHandler.sendMessage(message);
							}

							@Override
							public void onFail(int state) {
								Message message = new Message();
								message.what = 11;
								message.obj = state;
								myHandler.sendMessage(message);
							}
						});
			}
		
	}
	
	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		// The extra must be present; its cityId is sent as the parentId whose child cities are
		// requested.
		CityBean cityBean =  (CityBean) this.getIntent().getExtras().getSerializable("province");
		loadCityData(cityBean.getCityId());
	}
	
	private void loadCityData(String cityId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("parentId", cityId);
		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
		baseNetworkAction.TAG = "CityActivity";
		baseNetworkAction.isShowDialog = true;
		baseNetworkAction.commonPostRequest(map, UrlUtil.getAllProvince, new BaseHandler(
				context) {

			@Override
			public void onSuccess(JSONObject jsonObject) {

				Message message = new Message();
				message.obj = jsonObject;
				message.what = 10;
				myHandler.sendMessage(message);
			}

			@Override
			public void onFail(int state) {
				Message message = new Message();
				message.what = 11;
				message.obj = state;
				myHandler.sendMessage(message);
			}
		});
	}

	private void handleCityData(JSONArray list) {
		// The fastjson array is serialized back to text and parsed as a typed CityBean list; a
		// null or empty result only shows a failure toast and draws nothing.
		citys = JSON.parseArray(list.toString(), CityBean.class);
		if (citys != null && citys.size()>0) {
			drawView(citys);
		} else {
			ToastUtil.showToast(this, "获取数据失败 ！");
		}
	}

	private void drawView(List<CityBean> list) {
		adapter = new MyAdapter(this, list);
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Storing the position and refreshing makes every visible row redraw, so only the
				// tapped row shows the select image.
				curSelect = position;
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class MyAdapter extends Adapter<CityBean> {
		@Override
		protected View ourView(int position, View convertView, ViewGroup parent) {
			CityBean bean = list.get(position);
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated and its views are cached in a ViewHolder
			// set as its tag, while a reused row gets its holder back from the tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.cell_city, null);
				viewHolder = new ViewHolder();

				viewHolder.tvIndexItemValue = (TextView) convertView
						.findViewById(R.id.city_item_title);
				viewHolder.selectImageView = (ImageView) convertView
						.findViewById(R.id.city_item_select);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Both branches are needed because a recycled row may still show the mark from the
			// position it held before.
			if (position == curSelect) {
				viewHolder.selectImageView.setVisibility(View.VISIBLE);
			}else {
				viewHolder.selectImageView.setVisibility(View.INVISIBLE);
			}
			viewHolder.tvIndexItemValue.setText(bean.getCityName());
			return convertView;
		}

		public MyAdapter(Context context, List<CityBean> list) {
			super(context, list);
		}

	}

	static class ViewHolder {
		TextView tvIndexItemValue;
		ImageView selectImageView;
	}
	
	
}
