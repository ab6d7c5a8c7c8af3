/*
 * Shows a two-column grid of goods for one category, fetched page by page with pull-to-refresh and
 * load-more. The category id arrives in the fragment arguments; each fetch sends catId and page as
 * an AES-encrypted, MD5-signed request, and the callback decrypts the reply, replaces or appends
 * to goodsList and posts a message to myHandler on the main thread. The page counter is shared
 * between the pull callbacks and the callback's finishLoading, which steps it back after a failed
 * load-more.
 */
package com.zennora.wifidemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.GoodsDetailActivity;
import com.zennora.wifidemo.adapter.GoodsListAdapter;
import com.zennora.wifidemo.model.GoodsInfo;
import com.zennora.wifidemo.model.PageBean;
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

public class TypeGoodsListActivity extends Fragment implements
		PullToRefreshLayout.OnRefreshListener {
	private static final String TAG = "TypeGoodsListActivity";
	private String typeId;
	private GridView goods_GD;
	private GoodsListAdapter adapter;
	private List<GoodsInfo> goodsList;
	private PullToRefreshLayout refreshLayout;
	private PageBean pageBean;
	/**
	 * Number of the page last requested; reset to 1 by onRefresh and incremented by onLoadMore.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_goodstypeitem, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		goods_GD = (GridView) getView().findViewById(R.id.goodstype_grid);
		refreshLayout = (PullToRefreshLayout) getView().findViewById(
				R.id.goodstyperefresh_view);
		refreshLayout.setOnRefreshListener(this);
		Bundle mBundle = getArguments(); // 从activity传过来的Bundle
		// The fragment must be created with an arguments Bundle; without one this line throws.
		typeId = mBundle.getString("typeId"); // 获取Bundle里面的参数值
		AbLogUtil.d(TAG, "当前类型ID为：" + typeId);
		onRefresh(refreshLayout);
		goods_GD.setNumColumns(2);
		goods_GD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid row id is used as the index into goodsList, so the adapter's ids must
				// match list indexes.
				GoodsInfo goodsInfo = goodsList.get((int) id);
				Bundle bundle = new Bundle();
				bundle.putString("goodsId", goodsInfo.getGoodsId());
				bundle.putString("title", goodsInfo.getGoodsName());
				// 跳转
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtras(bundle);
				TypeGoodsListActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * 获取商品列表
	 * 
	 * @param typeId
	 * @param page
	 */
	private void getGoodsList(String typeId, String page) {

		RequestParams params = new RequestParams();
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("catId", typeId);
		map2.put("page", page);
		// The body is {data:{catId,page}}; the key is the decimal text of time plus this body's
		// length, and dl sends that length so the server can rebuild it.
		String json2 = "{data:" + JsonUtil.getJson(map2) + "}";
		Long time = Long.parseLong(TimeUtil.getCurrentTimeMillis() + "")
				+ Long.parseLong(WifiApplication.getInstance().getTime());
		String key1 = String.valueOf(time + json2.length());
		String result = AESUtil.encode(json2, key1);
		// String concatenation, so the signature is MD5 of the time digits followed by the
		// ciphertext before URL-encoding.
		String key = MD5Util.MD5(time + result);
		try {
			result = URLEncoder.encode(result, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("data", result);
		params.put("time", time + "");
		params.put("key", key);
		params.put("dl", json2.length() + "");

		HttpClientUtils.get(UrlUtil.goodslistbyType, params,
				new ResponseHandlerInterface() {
					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtil.removeDialog(getActivity());
					}

					@Override
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(getActivity(), 0, "数据加载中...");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.d(TAG, "服务器端返回的数据为：" + content);
						ResultBean result = JSON.parseObject(content, ResultBean.class);

						long time = result.getTime();
						int len = result.getDl();
						// len + time is numeric addition, giving the decryption key from the
						// response's own fields.
						String key = String.valueOf(len + time);
						int state = result.getState();
						// Every non-zero state closes the spinner with an error result first;
						// states without a case below then post nothing.
						if (state != 0) {
							finishLoading();
						}
						Message msg = new Message();
						switch (state) {
						case 0:
							String data = result.getData();
							String jsonStr = AESUtil.decode(data, key);
							String resultJson = JSON.parseObject(jsonStr).getString("data");
							AbLogUtil.d(TAG, "最终解析结果为：" + resultJson);
							JSONObject goodsJson = JSON.parseObject(resultJson);
							// Page 1 replaces the list and leaves msg.obj null. Later pages are
							// appended, and a page with fewer than 10 items puts the marker string
							// in msg.obj that the handler checks to show "no more data".
							if (Integer.parseInt(page) == 1) {
								goodsList = JSON.parseArray(
										goodsJson.getString("data"), GoodsInfo.class);
								refreshLayout.refreshFinish(0);
							} else {
								List<GoodsInfo> gs = JSON.parseArray(
										goodsJson.getString("data"), GoodsInfo.class);
								if (goodsList == null) {
									goodsList = gs;
								} else {
									goodsList.addAll(gs);
								}
								refreshLayout.loadmoreFinish(0);
								if (gs.size() < 10) {
									msg.obj = "完毕";
								} else {
									msg.obj = goodsJson.getString("message");
								}
							}
							pageBean = JSON.parseObject(goodsJson.getString("page"),
									PageBean.class);
							// Also runs after a load-more, after loadmoreFinish.
							refreshLayout.refreshFinish(0);
							msg.what = 10;

							myHandler.sendMessage(msg);
							break;
						case 11002:
							msg.what = 11;
							msg.obj = "用户不存在！";
							myHandler.sendMessage(msg);
							break;
						case 11003:
							msg.what = 11;
							msg.obj = "密码错误！";
							myHandler.sendMessage(msg);
							break;
						case 11008:
							msg.what = 12;
							msg.obj = "参数传递错误！";
							myHandler.sendMessage(msg);
							break;

						default:
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						DialogUtil.removeDialog(getActivity());
						Message msg = new Message();
						msg.what = 11;
						msg.obj = content;
						myHandler.sendMessage(msg);
						finishLoading();
					}

					// Belongs to the callback, so page here is the page this request asked for.
					// The shared counter is stepped back only if it still equals that page: a
					// load-more for page 3 failing returns the counter to 2, but if a refresh has
					// since reset it to 1 it stays 1.
					private void finishLoading() {
						if (Integer.parseInt(page) == 1) {
							refreshLayout.refreshFinish(1);
						} else {
							refreshLayout.loadmoreFinish(1);
							if (TypeGoodsListActivity.this.page == Integer.parseInt(page)) {
								TypeGoodsListActivity.this.page--;
							}
						}
					}
				});
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply can arrive after the fragment has left its activity; every branch needs
			// getActivity(), so the message is dropped then.
			if (getActivity() == null) {
				return;
			}
			DialogUtil.removeDialog(getActivity());
			switch (msg.what) {
			case 10:
				// A new adapter is built on refresh or when none exists, sized for two columns
				// using the window manager; otherwise the existing one is notified and the grid
				// scrolls to its last cell.
				if (page == 1 || adapter == null) {
					adapter = new GoodsListAdapter(getActivity(), goodsList);
					adapter.setWindowManager(getActivity().getWindowManager());
					adapter.setNum(2);
					goods_GD.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
					goods_GD.setAdapter(adapter);
					goods_GD.setSelection(goods_GD.getCount() - 1);
				}
				// Parsed from the server's page number string, so the marker toast appears only
				// for pages after the first.
				if (Integer.parseInt(pageBean.getPageNo()) > 1) {
					if ("完毕".equals((String) msg.obj)) {
						ToastUtil.showToast(getActivity(), "没有更多数据了！");
					}
				}
				break;
			case 11:
				ToastUtil.showToast(getActivity(), (String) msg.obj);
				break;
			case 12:
				ToastUtil.showToast(getActivity(), (String) msg.obj);
				break;
			default:
				ToastUtil.showToast(getActivity(), (String) msg.obj);
				break;
			}
		}
	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		getGoodsList(typeId, String.valueOf(page));
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page++;
		getGoodsList(typeId, String.valueOf(page));
	}
}
