/*
 * Lists completed orders (state 5) with paging, reloading page 1 each time the fragment starts.
 * getReceivedOrders wraps the query as JSON, encrypts it with AESUtil under a key built from a
 * time value plus the text length, signs it with MD5 and posts it together with that time and
 * length. The response callback reads a ResultBean, decrypts its data with a key built from the
 * returned dl and time, and stores or appends the orders. It then posts message 10 so myHandler
 * binds the adapter; error states and failures post 11 or 12 for a toast, and finishPull rolls
 * back the page.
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

/**
 * 已完成订单
 *
 */
public class ReceivedOrderFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	private static final String TAG = "ReceivedOrderFragment";

	private ListView lv_Order;
	private OrderAdapter adapter;
	private List<OrderInfo> orderInfoList;
	/**
	 * Starts at 0 but onRefresh sets it to 1 before any request is sent.
	 */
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
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshing in onStart reloads page 1 whenever the fragment becomes visible again, not
		// only on first creation.
		onRefresh(refreshLayout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pull listener is attached in onResume, after the first load has already begun in
		// onStart.
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		getReceivedOrders(WifiApplication.getInstance().getUserId_2());

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page++;
		getReceivedOrders(WifiApplication.getInstance().getUserId_2());
	}

	/**
	 * 获取我的订单列表
	 * 
	 * @param userId 用户ID
	 */
	private void getReceivedOrders(String userId) {

		RequestParams params = new RequestParams();

		HashMap<String, Object> _data = new HashMap<>();
		_data.put("userId", userId);
		_data.put("page", page);// 页码
		_data.put("state", 5);// 5订单已完成

		String jsonStr = "{data:" + JsonUtil.getJson(_data) + "}";// 数据格式转换
		Log.d(TAG, "================" + jsonStr);// 具体数据格式

		// Current millis plus the app's stored time offset; Long.parseLong throws if that stored
		// value is not numeric.
		Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
		// The AES key is the decimal text of time plus the plaintext length, e.g. time 1000 and
		// length 50 give "1050".
		String keyStr = String.valueOf(time + jsonStr.length());
		String data = AESUtil.encode(jsonStr, keyStr);
		// The signature covers the time digits followed by the ciphertext before URL encoding.
		String data_key = MD5Util.MD5(time + data);

		try {
			data = URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", data_key);
		// dl sends the plaintext length so the key can be rebuilt from time and dl.
		params.put("dl", String.valueOf(jsonStr.length()));

		HttpClientUtils.post(UrlUtil.userOrders, params,
				new ResponseHandlerInterface() {
					// 每次获取数据时，都会先执行该方法
					@Override
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(getActivity(), 0,
								"数据加载中...");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtil.removeDialog(getActivity());
					}

					// 请求成功时，回调
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						DialogUtil.removeDialog(getActivity());
						Log.d(TAG, "服务器端返回的数据为：" + content);

						ResultBean result = JSON.parseObject(content, ResultBean.class);

						// 下面三个参数，用于解码
						long time = result.getTime();
						int len = result.getDl();
						// Rebuilds the decoding key the same way as the request key, as the
						// numeric sum of dl and time.
						String date_key = String.valueOf(len + time);

						int state = result.getState();
						// Any non-zero state ends the pull animation and undoes a load-more
						// increment before the error message is posted.
						if (state != 0) {
							finishPull();
						}

						Message msg = new Message();
						switch (state) {
						case 0:
							// 解码
							content = result.getData();
							content = AESUtil.decode(content, date_key);

							// 将解码后的字符转转为JSON对象
							content = JSON.parseObject(content).getString("data");
							JSONObject jsonObject2 = JSON.parseObject(content);
							
							// 解码数据的最重要的一部分
							AbLogUtil.d(TAG, "最终解析数据为：" + jsonObject2.getString("data"));

							if (page == 1) { // 加载的是第一页的数据
								orderInfoList = JSON.parseArray(jsonObject2.getString("data"), OrderInfo.class);
								refreshLayout.refreshFinish(0); // 下拉刷新完成
							} else { // 不是第一页的数据
								List<OrderInfo> orderInfos = JSON.parseArray(jsonObject2.getString("data"), OrderInfo.class);
								// Later pages are dropped if no page 1 list was ever stored.
								if (orderInfoList != null && orderInfos != null) {
									orderInfoList.addAll(orderInfos);
								}
								refreshLayout.loadmoreFinish(0); // 上拉加载完成
							}
							// The list is already updated here; message 10 only makes myHandler
							// bind or refresh the adapter.
							myHandler.sendEmptyMessage(10);
							break;

						case 11008: // 参数传递错误
							msg.what = 11;
							msg.obj = "参数传递错误！";
							myHandler.sendMessage(msg);
							break;

						case 11009: // 用户已存在
							msg.what = 11;
							msg.obj = "用户已存在！";
							myHandler.sendMessage(msg);
							break;

						// Unknown states post message 12, which myHandler also shows only as a
						// toast.
						default:
							msg.what = 12;
							msg.obj = "参数传递错误！";
							myHandler.sendMessage(msg);
							break;
						}

					}

					// 请求数据失败时，回调
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						finishPull();
						DialogUtil.removeDialog(getActivity());
						Message msg = new Message();
						msg.what = 11;
						msg.obj = content;
						myHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Ends the pull animation in failure mode; for load-more it also steps page back so the same
	 * page is requested next time.
	 */
	private void finishPull() {
		if (page == 1) {
			refreshLayout.refreshFinish(1);
		} else {
			page--;
			refreshLayout.loadmoreFinish(1);
		}
	}

	/**
	 * 结果集处理
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			DialogUtil.removeDialog(getActivity());
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				// Page 1 is bound even when empty, clearing old rows; later pages refresh the view
				// only if the list has rows.
				if (orderInfoList != null && (page == 1 || orderInfoList.size() >= 1)) // 判断数据是否为空
				{
					if (page == 1) {
						adapter = new OrderAdapter(getActivity(), orderInfoList);
						lv_Order.setAdapter(adapter);
					} else {
						// Later pages reuse the adapter created for page 1, which already holds
						// orderInfoList.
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
