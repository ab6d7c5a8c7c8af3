/*
 * Lists the user's orders with state 1 page by page in a pull-to-refresh ListView and reloads page
 * 1 each time the fragment resumes. getShippedOrders builds a JSON request, encrypts it with AES
 * under a key derived from a timestamp and the JSON length, signs it with MD5, and posts it. The
 * response is decrypted with its own time and length fields; a success replaces or extends
 * orderInfoList and posts code 10 to myHandler to bind the adapter, while failures roll back page
 * through finishLoading and post code 11 to show a toast. page is shared by the request, both
 * callbacks and the handler.
 */
package com.zennora.wifidemo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.OrderAdapter;
import com.zennora.wifidemo.model.OrderInfo;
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
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

public class ShipedOrderFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener {
	private final static String TAG = "ShipedOrderFragment";
	private ListView lv_Order;
	private OrderAdapter adapter;
	/**
	 * Orders loaded so far; replaced on page 1 and appended to on later pages.
	 */
	private List<OrderInfo> orderInfoList;
	// 分页页码
	private int page;

	private PullToRefreshLayout refreshLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_orderlist, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshLayout = (PullToRefreshLayout) getView().findViewById(
				R.id.myorderrefresh_view);
		lv_Order = (ListView) getView().findViewById(R.id.myordercontent_view);
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the first page, so returning to the fragment discards pages loaded
		// earlier.
		onRefresh(refreshLayout);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		getShippedOrders(WifiApplication.getInstance().getUserId_2());
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Incremented before the request; finishLoading subtracts it again if the page fails.
		page += 1;
		getShippedOrders(WifiApplication.getInstance().getUserId_2());
	}

	private void getShippedOrders(String userId) {
		/**
		 * 准备数据
		 */
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("page", page);
		map.put("state", 1);
		// The request body is the map's JSON wrapped under a data key, and its length feeds both
		// the key seed and the dl parameter.
		String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
		Log.d(TAG, "================" + jsonStr);

		// 数据加密
		Long time = TimeUtil.getCurrentTimeMillis()
				+ Long.parseLong(WifiApplication.getInstance().getTime());
		// Example: if time is 1000 and jsonStr is 50 characters long, the long sum gives keySeed
		// "1050". Long.parseLong throws if the application's time value is not numeric.
		String keySeed = String.valueOf(time + jsonStr.length());
		String strData = AESUtil.encode(jsonStr, keySeed);
		// The MD5 signature is taken over the timestamp followed by the ciphertext before
		// URL-encoding, so it covers the unencoded data.
		String key = MD5Util.MD5(time + strData);

		try {
			// If "utf-8" were rejected, strData would be sent unencoded.
			strData = URLEncoder.encode(strData, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("data", strData);
		params.put("time", String.valueOf(time));
		params.put("key", key);
		// dl carries the plaintext length so the server can rebuild the key seed from time plus
		// dl.
		params.put("dl", String.valueOf(jsonStr.length()));

		HttpClientUtils.post(UrlUtil.userOrders, params,
				new ResponseHandlerInterface() {
					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtil.removeDialog(getActivity());
					}

					@Override
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(getActivity(), 0,
								"数据加载中...");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						DialogUtil.removeDialog(getActivity());
						Log.d(TAG, "服务器端返回的数据为："
								+ content);
						ResultBean result = JSON.parseObject(content,
								ResultBean.class);
						// 获取发送时间戳
						long time = result.getTime();
						// The response key seed mirrors the request: the sum of dl and time,
						// written as a decimal string.
						int len = result.getDl();
						String keySeed = String.valueOf(len + time);
						int state = result.getState();
						// Any nonzero state ends the spinner and rolls back a load-more page;
						// states other than 11008 and 11009 post no message.
						if (state != 0) {
							finishLoading();
						}
						Message msg = new Message();
						switch (state) {
						case 0:
							String data = result.getData();
							String jsonStr = AESUtil.decode(data, keySeed);

							// The decrypted text nests the payload twice: the outer object's data
							// string is parsed again, and that object's data string holds the
							// order array.
							String resultJson = JSON.parseObject(jsonStr)
									.getString("data");
							JSONObject jsonObject = JSON.parseObject(resultJson);
							AbLogUtil.d(TAG, "最终解析数据为："
									+ jsonObject.getString("data"));

							if (page == 1) {
								orderInfoList = JSON.parseArray(
										jsonObject.getString("data"),
										OrderInfo.class);
								refreshLayout.refreshFinish(0);
							} else {
								List<OrderInfo> list = JSON.parseArray(
										jsonObject.getString("data"),
										OrderInfo.class);
								// Guards the case where a later page arrives before any first page
								// has filled the list.
								if (orderInfoList == null) {
									orderInfoList = list;
								} else {
									orderInfoList.addAll(list);
								}
								refreshLayout.loadmoreFinish(0);
							}
							myHandler.sendEmptyMessage(10);
							break;
						// Known error states become code 11 messages carrying the toast text.
						case 11008:
							msg.what = 11;
							msg.obj = "参数传递错误！";
							myHandler.sendMessage(msg);
							break;
						case 11009:
							msg.what = 11;
							msg.obj = "用户已存在！";
							myHandler.sendMessage(msg);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						DialogUtil.removeDialog(getActivity());
						finishLoading();
						Message msg = new Message();
						msg.what = 11;
						msg.obj = content;
						myHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * On a failed page 1 it ends the refresh with state 1; on a later page it also steps page back
	 * so the next load-more asks for the same page.
	 */
	private void finishLoading() {
		if (page == 1) {
			refreshLayout.refreshFinish(1);
		} else {
			page -= 1;
			refreshLayout.loadmoreFinish(1);
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.removeDialog(getActivity());
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				// Binds on page 1 even for an empty list; a later page only refreshes when the
				// list holds at least one order, and a null adapter gets created first.
				if (orderInfoList != null && (page == 1 || orderInfoList.size() >= 1)) {
					if (page == 1 || adapter == null) {
						adapter = new OrderAdapter(getActivity(), orderInfoList);
						lv_Order.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
						lv_Order.setAdapter(adapter);
					}
				}
				break;
			case 11:
				ToastUtil.showToast(getActivity(), (String) msg.obj);
				break;
			case 12:
				ToastUtil.showToast(getActivity(), (String) msg.obj);
				break;
			}
		}
	};
}
