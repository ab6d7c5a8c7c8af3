/*
 * Loads a list of provinces from the server and shows each name in a list; tapping a row opens
 * CityActivity with the chosen CityBean. The network callbacks do not touch views; they pass
 * Messages to myHandler, with what 10 carrying the JSON reply and what 11 the failure state. On
 * state 0 the handler parses the reply's "list" array into citys and builds the adapter. The row
 * click listener is attached only in drawView, which runs only once citys holds at least one
 * entry.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.adapter.Adapter;
import com.zennora.wifidemo.model.CityBean;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

/**
 * 类名：AddressSelectActivity
 * 功能：选择地区页面的Activity，由一个ListView组成，有省份组成，点击状态转到市的Activity中
 */
public class AddressSelectActivity extends TitleWhiteActivity{

	private static final  String TAG = "AddressSelectActivity";
	private Context context = AddressSelectActivity.this;
	private ListView lv_Address;
	private MyAdapter adapter;
	/**
	 * Null until a reply is parsed; the adapter and the row click listener read the same list, so
	 * positions line up.
	 */
	private List<CityBean> citys;
	
	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_address, null));
		lv_Address = (ListView)findViewById(R.id.province_list_view);
	}

	@Override
	protected void initView() {
		
		setTitle("设置地区");
		ivLeft.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected void initData() {
		getProvinceList();
	}

	@Override
	protected void setListener() {
		
	}
	
	/**
	 * name:getProvinceList
	 * discription:获取全部的省份(用于显示),并加载到ListView中
	 */
	private void getProvinceList(){
		
		RequestParams params = new RequestParams();
		HashMap<String,Object> parameter = new HashMap<String, Object>();
		// The request body holds only parentId; the reply is read as an object with "state" and
		// "list".
		parameter.put("parentId",101);
		BaseNetworkAction action = new BaseNetworkAction();
		action.TAG = TAG;
		// Asks the action to show a progress dialog; myHandler removes it first thing on every
		// message it handles.
		action.isShowDialog = true;
		action.commonPostRequest(parameter, UrlUtil.getAllProvince, new BaseHandler(context) {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Passes the raw reply to myHandler; what 10 only means a reply arrived, and its
				// state is checked there.
				Message message = new Message();
				message.obj = jsonObject;
				message.what = 10;
				myHandler.sendMessage(message);
			}
			
			@Override
			public void onFail(int state) {
				// The int state is autoboxed into msg.obj, so case 11 turns it into text with
				// String.valueOf rather than a String cast.
				Message message = new Message();
				message.what = 11;
				message.obj = state;
				myHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * name:handleProvinceData
	 * discription:处理城市数据，得到城市List，绘制View
	 * @param result
	 */
	private void handleProvinceData(JSONArray result){
		// An empty array gives an empty list and ends in the toast below, leaving the list view
		// without an adapter or click listener.
		citys = JSON.parseArray(result.toString(), CityBean.class);
		if (citys != null && citys.size()>0){
			drawView(citys);
		}else {
			ToastUtil.showToast(this, "获取数据失败 ！");
		}
	}
	
	/**
	 * name:drawView
	 * discription:根据得到的数据绘制View
	 * @param cityList 城市数据，用于构造Adapter
	 */
	private void drawView(List<CityBean> cityList) {
		
		adapter = new MyAdapter(AddressSelectActivity.this, cityList);
		lv_Address.setAdapter(adapter);
		
		lv_Address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes citys, the same list the adapter draws from, so the bean
				// matches the tapped row.
				CityBean bean = citys.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("province", bean);
				Intent intent = new Intent(AddressSelectActivity.this , CityActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code: CityActivity returning 101 also closes this province
		// screen, while any other result keeps it open.
		switch (resultCode) {
		case 101:
			finish();
			break;

		default:
			break;
		}
	}
	
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch so the progress dialog closes on success, failure and unknown
			// messages alike.
			DialogUtil.removeDialog(AddressSelectActivity.this);
			switch (msg.what) {
			case 10:
				JSONObject returnObject = (JSONObject) msg.obj;	
				// Only 0 and 11008 are handled; any other state closes the dialog without a toast.
				int state = returnObject.getInteger("state");
				switch (state) {
				case 0:	// 获取数据成功
					JSONArray list = returnObject.getJSONArray("list");
					// 处理数据
					handleProvinceData(list);
					break;
				case 11008 :	// 参数传递错误
					String error = "参数传递错误！";
					ToastUtil.showToast(context, error);
					break;
				}
				break;
			case 11:
				// onFail delivers the state code as an Integer
				ToastUtil.showToast(AddressSelectActivity.this, String.valueOf(msg.obj));
				break;
			// what 12 and any other code must carry a String in obj, or the cast fails.
			case 12:
				ToastUtil.showToast(AddressSelectActivity.this, (String) msg.obj);
				break;
			default:
				ToastUtil.showToast(AddressSelectActivity.this, (String) msg.obj);
				break;
			}
		};
	};
	
	private class MyAdapter extends Adapter<CityBean>{

		public MyAdapter(Context context,List<CityBean> list) {
			super(context, list);
		}

		@Override
		protected View ourView(final int position, View convertView,ViewGroup parent) {
			CityBean bean = list.get(position);
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as its tag, so only a fresh row
			// inflates the layout and looks up the title view.
			if (convertView == null){
				convertView = View.inflate(context, R.layout.activity_cityitem, null);
				holder = new ViewHolder();
				holder.tvIndexItemValue = (TextView) convertView.findViewById(R.id.cityitem_title);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvIndexItemValue.setText(bean.getCityName());
			return convertView;
		}
		
	}
	
	/**
	 * Holds the row's title TextView, stored as the row's tag so findViewById runs once per
	 * inflated row.
	 */
	static class ViewHolder {
		TextView tvIndexItemValue;
	}
	
}
