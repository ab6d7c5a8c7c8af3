/*
 * Shows the cities under one province, named by the fragment's "parentId" argument, in a
 * single-choice list, and stores the chosen city's name and id in shared preferences under "city"
 * and "cid". onActivityCreated reads the argument and calls getCityList, which sends an
 * AES-encrypted, MD5-signed POST. The response callback decrypts the reply into citys and passes
 * control to myHandler, which either draws the list or shows a toast. Drawing the list saves the
 * first city as the default. A later tap overwrites that choice and moves the grey highlight,
 * tracked in cur_pos, to the tapped row.
 */
package com.zennora.wifidemo.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.Adapter;
import com.zennora.wifidemo.model.CityBean;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.SharedUtil;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

public class CityFragment extends Fragment implements AdapterView.OnItemClickListener {
	private final static String TAG = "CityFragment";
	private String provinceId;
	ListView lv_City;
	private List<CityBean> citys;
	private MyAdapter adapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Records the tapped row so that ourView greys it after the notifyDataSetChanged below;
		// every other row is redrawn white.
		cur_pos = position;
		// Looks up the city by the row id the list reports, not by position.
		CityBean item = citys.get((int) id);
		SharedUtil.putString(getActivity(), "city", item.getCityName());
		SharedUtil.putString(getActivity(), "cid", item.getCityId());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv_City = (ListView) getView().findViewById(R.id.area_list);
		lv_City.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// getArguments() must be non-null, so the fragment has to be created with a Bundle holding
		// "parentId", or this line throws.
		provinceId = getArguments().getString("parentId");
		// A missing or empty id only shows a toast: no request is sent and the list stays empty.
		if (StringUtil.isNullOrEmpty(provinceId)) {
			ToastUtil.showToast(getActivity(), "城市ID为空！");
		} else {
			getCityList(provinceId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_area, container, false);
		return view;
	}

	/**
	 * 根据父ID查找省市区
	 * 
	 */
	private void getCityList(String pid) {
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("parentId", pid);
		// Wraps the map in a {data:...} envelope. Its character length is sent as "dl" and also
		// goes into the key seed.
		String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
		// Adds the value from WifiApplication.getTime() to the local clock; that string must parse
		// as a long or this throws.
		Long time = TimeUtil.getCurrentTimeMillis()
				+ Long.parseLong(WifiApplication.getInstance().getTime());
		// This is a numeric sum, not concatenation: time 1000 and a 25-character body give the
		// seed "1025".
		String keySeed = String.valueOf(time + jsonStr.length());
		String data = AESUtil.encode(jsonStr, keySeed);
		// Here + is string concatenation: the decimal time followed by the ciphertext, e.g. "1000"
		// + data, is hashed to sign the request.
		String key = MD5Util.MD5(time + data);
		try {
			data = URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", key);
		params.put("dl", String.valueOf(jsonStr.length()));
		// Results reach the UI only through messages posted to myHandler.
		HttpClientUtils.post(UrlUtil.getAllProvince, params,
				new ResponseHandlerInterface() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						AbLogUtil.d(TAG, "服务器端返回结果为：" + content);
						ResultBean result = JSON.parseObject(content,
								ResultBean.class);
						long time = result.getTime();
						int len = result.getDl();
						// Built the same way as the request seed, as the number dl + time: dl 40
						// and time 2000 give "2040".
						String keySeed = String.valueOf(len + time);
						int state = result.getState();
						Message msg = new Message();
						// State 0 is success. 11002 and 11003 show their own text under MSG, while
						// 11008 and every other code show the same parameter-error text under
						// SOCKET_TIMEOUT.
						switch (state) {
						case 0:
							/**
							 * 请求成功
							 */
							String data = result.getData();
							String jsonStr = AESUtil.decode(data, keySeed);
							// The decrypted text is nested twice: its "data" field is itself a
							// JSON string, and that string's "list" field holds the city array.
							String resultJson = JSON.parseObject(
									jsonStr).getString("data");
							AbLogUtil.d(TAG, "最终解析结果为：" + resultJson);
							JSONObject cityJson = JSON
									.parseObject(resultJson);
							AbLogUtil.d(TAG, "最终解析结果为：" + cityJson.getString("list"));
							citys = JSON.parseArray(cityJson.getString("list"),
									CityBean.class);
							myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
							break;
						case 11002:
							/**
							 * 用户不存在
							 */
							msg.what = MSG;
							msg.obj = "用户不存在！";
							myHandler.sendMessage(msg);
							break;
						case 11003:
							/**
							 * 密码错误
							 */
							msg.what = MSG;
							msg.obj = "密码错误！";
							myHandler.sendMessage(msg);
							break;
						case 11008:
							/**
							 * 参数传递错误
							 */
							msg.what = SOCKET_TIMEOUT;
							msg.obj = "参数传递错误！";
							myHandler.sendMessage(msg);
							break;
						default:
							msg.what = SOCKET_TIMEOUT;
							msg.obj = "参数传递错误！";
							myHandler.sendMessage(msg);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Dismisses any dialog on the activity before the failure content is shown
						// as a toast.
						DialogUtil.removeDialog(getActivity());
						Message msg = new Message();
						msg.what = MSG;
						msg.obj = content;
						myHandler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
	}

	/**
	 * Also installs the item listener and saves the first city as the default choice, so list must
	 * be non-empty; the handler checks this before calling.
	 */
	private void drawView(List<CityBean> list) {
		adapter = new MyAdapter(getActivity(), list);
		lv_City.setAdapter(adapter);
		lv_City.setOnItemClickListener(this);
		SharedUtil.putString(getActivity(), "cid", list.get(0).getCityId());
		SharedUtil.putString(getActivity(), "city", list.get(0)
				.getCityName());
	}

	/**
	 * Codes for the what field of messages sent to myHandler.
	 */
	private static final int GET_CITY_SUCCESS = 10;
	private static final int MSG = 11;
	private static final int SOCKET_TIMEOUT = 12;
	/**
	 * The row shown highlighted. It starts at 0 to match the first city that drawView saves as the
	 * default.
	 */
	private int cur_pos = 0;
	/**
	 * Built together with the fragment, so handleMessage runs on the looper of the thread that
	 * constructed it; that is where the views are touched.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_CITY_SUCCESS:
				// A null or empty list is refused here because drawView reads list.get(0).
				if (citys != null && citys.size() > 0) {
					drawView(citys);
				} else {
					ToastUtil.showToast(getActivity(), "获取数据失败 ！");
				}
				break;
			case MSG:
				ToastUtil.showToast(getActivity(), (String) msg.obj);
				break;
			case SOCKET_TIMEOUT:
				ToastUtil.showToast(getActivity(), (String) msg.obj);
				break;
			default:
				ToastUtil.showToast(getActivity(), (String) msg.obj);
				break;
			}
		};
	};

	private class MyAdapter extends Adapter<CityBean> {
		public MyAdapter(Context mContext, List<CityBean> list) {
			super(mContext, list);
		}

		@Override
		protected View ourView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			CityBean item = list.get(position);
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.activity_areaitem,
						null);
				holder = new ViewHolder();
				holder.tvIndexItemValue = (TextView) convertView
						.findViewById(R.id.areaitem_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvIndexItemValue.setText(item.getCityName());
			// The background is set on every bind, white branch included, because a recycled row
			// keeps the colour from its previous position.
			if (position == cur_pos) {
				convertView.setBackgroundColor(Color.rgb(214, 214, 214));
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tvIndexItemValue;
	}
}
