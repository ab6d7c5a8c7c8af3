/*
 * Lets the user drill down through three columns of places, each a ListView with its own list and
 * an EditLocationAdapter indexed 0, 1 or 2. getProvinceList requests the children of a parent id,
 * with 101 used for the top column, and fills the column named by typeTag. The request body is
 * AES-encrypted with a key derived from a timestamp and the data length and signed with an MD5 of
 * the timestamp and ciphertext; the response is decrypted the same way. myHandler only removes the
 * progress dialog and shows error toasts, while list updates are made directly in the response
 * callback.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.EditLocationAdapter;
import com.zennora.wifidemo.model.CityBeanForSelect;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

public class EditLocationActivity extends TitleActivity {
	private static final String TAG = "EditLocationActivity";
	private ListView listView0;
	private ListView listView1;
	private ListView listView2;
	private List<CityBeanForSelect> citys0;
	private List<CityBeanForSelect> citys1;
	private List<CityBeanForSelect> citys2;
	private EditLocationAdapter adapter0;
	private EditLocationAdapter adapter1;
	private EditLocationAdapter adapter2;

	/**
	 * what 10 marks a filled list and needs no toast; 11 carries the failure content and 12 a
	 * fixed error text.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DialogUtil.removeDialog(EditLocationActivity.this);
			switch (msg.what) {
			case 10:
				break;
			case 11:
				ToastUtil.showToast(EditLocationActivity.this, (String) msg.obj);
				break;
			case 12:
				ToastUtil.showToast(EditLocationActivity.this,(String) msg.obj);
				break;
			default:
				ToastUtil.showToast(EditLocationActivity.this,(String) msg.obj);
			}
		};
	};
	
	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_edit_location, null));
	}

	@Override
	protected void initView() {
		setTitle("选择区域");
		ivLeft.setVisibility(View.VISIBLE);
		// Each column starts with an empty list already attached to its adapter, so later
		// responses fill these same list objects and then notify.
		citys0 = new ArrayList<CityBeanForSelect>();
		adapter0 = new EditLocationAdapter(EditLocationActivity.this,citys0,0);
		listView0 = (ListView) findViewById(R.id.edit_location_listView0);
		listView0.setAdapter(adapter0);
		citys1 = new ArrayList<CityBeanForSelect>();
		adapter1 = new EditLocationAdapter(EditLocationActivity.this,citys1,1);
		listView1 = (ListView) findViewById(R.id.edit_location_listView1);
		listView1.setAdapter(adapter1);
		citys2 = new ArrayList<CityBeanForSelect>();
		adapter2 = new EditLocationAdapter(EditLocationActivity.this,citys2,2);
		listView2 = (ListView) findViewById(R.id.edit_location_listView2);
		listView2.setAdapter(adapter2);
	}

	

	@Override
	protected void setListener() {

	}


	@Override
	protected void initData() {
		// Set before loading, so if the activity closes without another result being set, the
		// caller receives code 1001 with empty CityName and CityId.
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("CityName", "");
		bundle.putString("CityId", "");
		mIntent.putExtras(bundle);
		setResult(1001, mIntent);
		getProvinceList(null, 0);
	}

	/**
	 * A null cityBean asks for the top level with parentId 101; otherwise the children of
	 * cityBean's cityId are requested.
	 */
	public void getProvinceList(final CityBeanForSelect cityBean, final int typeTag) {

		final RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		if(cityBean == null){
			map.put("parentId", 101);
		}else{
			map.put("parentId", cityBean.getCityId());
		}
		String forPostDate = "{data:" + JsonUtil.getJson(map) + "}";
		// The timestamp is the current millis plus the value getTime() returns, parsed as a long;
		// a non-numeric value throws NumberFormatException here.
		Long time = TimeUtil.getCurrentTimeMillis()
				+ Long.parseLong(WifiApplication.getInstance().getTime());
		// The AES key seed is the decimal text of time plus the plaintext length, e.g. time 1000
		// and a 20-character body give "1020".
		String keySeed = String.valueOf(time + forPostDate.length());
		String data = AESUtil.encode(forPostDate, keySeed);
		// Here time + data is string concatenation, so the signature covers the decimal time
		// followed by the ciphertext as produced, before URL encoding.
		String key = MD5Util.MD5(time + data);
		try {
			data = URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", key);
		// Sending time and dl lets the key seed be rebuilt as their sum.
		params.put("dl", String.valueOf(forPostDate.length()));

		HttpClientUtils.post(UrlUtil.getAllProvince, params,
				new ResponseHandlerInterface() {

					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtil.removeDialog(EditLocationActivity.this);
					}

					@Override
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(EditLocationActivity.this, 0, "数据加载中...");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						AbLogUtil.d(TAG, "服务器端返回结果为：" + content);
						ResultBean result = JSON.parseObject(content,
								ResultBean.class);
						long time = result.getTime();
						int len = result.getDl();
						// Here len + time is numeric addition of the response's dl and time before
						// conversion to text, matching how the request seed was built.
						String keySeed = String.valueOf(len + time);
						Message msg = new Message();
						int state = result.getState();
						switch (state) {
						case 0:
							String data = result.getData();
							String jsonStr = AESUtil.decode(data, keySeed);
							JSONObject json = JSON.parseObject(jsonStr);
							String resultJson = json.getString("data");
							AbLogUtil.d(TAG, "最终解析结果为：" + resultJson);
							JSONObject cityJson = JSON.parseObject(resultJson);
							AbLogUtil.d(TAG, "最终解析结果为：" + cityJson.getString("list"));
							// Each parsed entry is marked unselected before being added. Column 0
							// is appended to without clearing, while columns 1 and 2 are cleared
							// first so a new parent replaces their old children.
							ArrayList<CityBeanForSelect> tmpCitys = (ArrayList<CityBeanForSelect>) JSON.parseArray(cityJson.getString("list"), CityBeanForSelect.class);
							if(typeTag == 0){
								for(CityBeanForSelect cb:tmpCitys){
									cb.setIsSelect(false);
									citys0.add(cb);
								}
								adapter0.notifyDataSetChanged();
								// The click listener forwards taps to this column's adapter, which
								// handles selection for that column.
								listView0.setAdapter(adapter0);
								listView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int arg2, long arg3) {
										adapter0.onItemClick(arg0, arg1, arg2, arg3);
									}
								});
							}
							if(typeTag == 1){
								citys1.clear();
								for(CityBeanForSelect cb:tmpCitys){
									cb.setIsSelect(false);
									citys1.add(cb);
								}
								adapter1.notifyDataSetChanged();
								listView1.setAdapter(adapter1);
								listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int arg2, long arg3) {
										adapter1.onItemClick(arg0, arg1, arg2, arg3);
									}
								});
							}
							if(typeTag == 2){
								citys2.clear();
								for(CityBeanForSelect cb:tmpCitys){
									cb.setIsSelect(false);
									citys2.add(cb);
								}
								adapter2.notifyDataSetChanged();
								listView2.setAdapter(adapter2);
								listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int arg2, long arg3) {
										adapter2.onItemClick(arg0, arg1, arg2, arg3);
									}
								});
							}
							// Sending what 10 after the list update makes the handler remove the
							// progress dialog without a toast.
							myHandler.sendEmptyMessage(10);
							break;
						// State 11008 and any other non-zero state both end as a what 12 toast and
						// differ only in the text.
						case 11008:
							msg.what = 12;
							msg.obj = "参数传递错误！";
							myHandler.sendMessage(msg);
							break;
						default:
							msg.what = 12;
							msg.obj = "异常错误！";
							myHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// The failure content text is passed to the handler as what 11 and shown
						// as a toast.
						DialogUtil.removeDialog(EditLocationActivity.this);
						Message msg = new Message();
						msg.what = 11;
						msg.obj = content;
						myHandler.sendMessage(msg);
					}
				});
	}

}
