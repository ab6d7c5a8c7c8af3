/*
 * Shows an advert carousel above a pull-to-refresh list of adverts fetched page by page from the
 * server. Each refresh or load-more sends the phone details plus page and ad type as an
 * AES-encrypted, MD5-signed request. The response callback decrypts the reply, replaces or extends
 * the shared adInfos list and posts a message to myHandler, which binds the list adapter or shows
 * a toast. The page counter is shared between the pull callbacks and finishLoading, which rolls it
 * back when a load-more fails.
 */
package com.zennora.wifidemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.TaskDetail;
import com.zennora.wifidemo.adapter.AdListAdapter;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.model.PageBean;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.model.TelePhoneInfo;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;
import com.zennora.wifidemo.util.images.AbImageLoader;
import com.zennora.wifidemo.util.play.AbSlidingPlayView;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

public class TaskFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	private static final String TAG = "TaskFragment";
	/**
	 * Filled once with three fixed pages by testImasge.
	 */
	AbSlidingPlayView mSlidingPlayView = null;// 轮播图
	private PullToRefreshLayout refreshLayout;// 刷新view
	private ListView lv_Ad;
	private AdListAdapter adapter;
	private List<AdInfo> adInfos;
	private PageBean pageBean;
	private AbImageLoader abImageLoader = null;
	public LayoutInflater mInflater;
	/**
	 * Number of the page last requested; onRefresh resets it to 1 and onLoadMore increments it
	 * before the request is sent.
	 */
	private int page = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView because getView() only returns the
		// inflated layout after onCreateView has run.
		mSlidingPlayView = (AbSlidingPlayView) getView().findViewById(
				R.id.task_play);
		refreshLayout = (PullToRefreshLayout) getView().findViewById(
				R.id.taskrefresh_view);
		lv_Ad = (ListView) getView().findViewById(R.id.taskcontent_view);
		refreshLayout.setOnRefreshListener(this);
		testImasge();
		// Starts the first fetch of page 1 straight away, so the list is loaded without the user
		// pulling.
		onRefresh(refreshLayout);
		lv_Ad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, is used as the index into adInfos, so the
				// adapter's ids must match list indexes.
				AdInfo bean = adInfos.get((int) id);
				Bundle bundle = new Bundle();
				bundle.putSerializable("adinfo", bean);
				// 跳转
				Intent intent = new Intent(getActivity(), TaskDetail.class);
				intent.putExtras(bundle);
				TaskFragment.this.startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.activity_taskmain, container, false);
	}

	/**
	 * 轮播图测试方法
	 */
	private void testImasge() {
		// Inflates three copies of play_view_item for the carousel: the first two get a local
		// drawable and the third gets an image loaded asynchronously by AbImageLoader.
		abImageLoader = AbImageLoader.getInstance(getActivity());
		mInflater = LayoutInflater.from(getActivity());
		View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
		ImageView mPlayImage = (ImageView) mPlayView
				.findViewById(R.id.mPlayImage);
		TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);
		mPlayText.setText("广告来了广告大发好啊");
		mPlayImage.setBackgroundResource(R.drawable.testuserimg);

		View mPlayView1 = mInflater.inflate(R.layout.play_view_item, null);
		ImageView mPlayImage1 = (ImageView) mPlayView1
				.findViewById(R.id.mPlayImage);
		TextView mPlayText1 = (TextView) mPlayView1.findViewById(R.id.mPlayText);
		mPlayText1.setText("呃呃呃呃");
		mPlayImage1.setBackgroundResource(R.drawable.testuserimg);

		View mPlayView2 = mInflater.inflate(R.layout.play_view_item, null);
		ImageView mPlayImage2 = (ImageView) mPlayView2
				.findViewById(R.id.mPlayImage);
		TextView mPlayText2 = (TextView) mPlayView2.findViewById(R.id.mPlayText);
		mPlayText2.setText("这是在哪里啊");
		abImageLoader
				.display(mPlayImage2,
						"http://10.10.1.16/dev/120x120/2015-07/14/14368379891297848.png");
		mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);
		// 添加页面视图
		mSlidingPlayView.addView(mPlayView);
		mSlidingPlayView.addView(mPlayView1);
		mSlidingPlayView.addView(mPlayView2);
	}

	/**
	 * 获取广告列表
	 */
	private void getAdList(TelePhoneInfo phoneInfo, String page,String adType) {

		RequestParams params = new RequestParams();
		// Builds the body by hand as {click:<phone json>,data:{page,adType}}; the two pieces are
		// joined below, which supplies the closing brace of the outer object.
		String json = "{click:" + JsonUtil.getJson(phoneInfo) + ",";
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("page", page);
		map2.put("adType", adType);
		String json2 = "data:" + JsonUtil.getJson(map2)+"}";
		AbLogUtil.d(TAG, "-----------------------" + json2);
		json = json + json2;
		Log.d(TAG, "================" + json);
		// The request time is the device clock plus the offset held by WifiApplication, both
		// parsed as longs and added numerically.
		Long time = Long.parseLong(TimeUtil.getCurrentTimeMillis() + "")
				+ Long.parseLong(WifiApplication.getInstance().getTime());
		// The AES key is the decimal text of time plus the plain body length, e.g. time 1000 and a
		// 40-character body give the key "1040"; the server can rebuild it from the time and dl
		// parameters.
		String key1 = String.valueOf(time + json.length());
		String result = AESUtil.encode(json, key1);
		// Here time + result is string concatenation, so the signature is the MD5 of the time
		// digits followed by the ciphertext, taken before URL-encoding.
		String key = MD5Util.MD5(time + result);
		// If URL-encoding fails the raw ciphertext is sent unchanged.
		try {
			result = URLEncoder.encode(result, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("data", result);
		params.put("time", time + "");
		params.put("key", key);
		params.put("dl", json.length() + "");

		HttpClientUtils.get(UrlUtil.getAdlist, params,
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
						Log.d(TAG, "服务器端返回的数据为：" + content);
						ResultBean result = JSON
								.parseObject(content, ResultBean.class);
						// State 11001 and any other non-zero state are reported as errors; only 0
						// carries data.
						int state = result.getState();
						Message msg = new Message();
						switch (state) {
						case 11001:
							msg.what = 11;
							msg.obj = "参数传递错误";
							finishLoading(page);
							myHandler.sendMessage(msg);
							break;
						case 0:
							long time = result.getTime();
							int len = result.getDl();
							// len + time is numeric addition, mirroring how the request key was
							// built from the response's own time and dl fields.
							String key = String.valueOf(len + time);
							String data = result.getData();
							String jsonStr = AESUtil.decode(data, key);
							// The decrypted text is nested: its "data" field is itself a JSON
							// string whose "data" holds the advert array and whose "page" holds
							// the paging info.
							String resultJson = JSON.parseObject(jsonStr).getString(
									"data");
							AbLogUtil.d(TAG, "解密结果为:" + resultJson);
							JSONObject jsonRe = JSON.parseObject(resultJson);
							// Page 1 replaces the whole list; later pages are appended, or become
							// the list if none was loaded yet.
							if (Integer.parseInt(page) == 1) {
								adInfos = JSON.parseArray(jsonRe.getString("data"),
										AdInfo.class);
								refreshLayout.refreshFinish(0);
							} else {
								List<AdInfo> ads = JSON.parseArray(
										jsonRe.getString("data"), AdInfo.class);
								if (adInfos == null) {
									adInfos = ads;
								} else {
									adInfos.addAll(ads);
								}
								refreshLayout.loadmoreFinish(0);
							}
							// pageBean is set before the message is posted, because the handler
							// reads it for the "no more data" check.
							pageBean = JSON.parseObject(jsonRe.getString("page"),
									PageBean.class);
							msg.what = 10;
							msg.obj = jsonRe.getString("message");
							myHandler.sendMessage(msg);
							break;
						default:
							msg.what = 11;
							msg.obj = "未知错误";
							finishLoading(page);
							myHandler.sendMessage(msg);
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
						finishLoading(page);
						myHandler.sendMessage(msg);
					}
				});
	}


	/**
	 * Ends the spinner with result code 1. For a failed load-more the page counter is stepped
	 * back, so that if page 3 fails it returns to 2 and the next pull asks for page 3 again.
	 */
	private void finishLoading(String page) {
		if (Integer.parseInt(page) == 1) {
			refreshLayout.refreshFinish(1);
		} else {
			this.page--;
			refreshLayout.loadmoreFinish(1);
		}
	}

	/**
	 * Runs on the main thread, so every adapter and toast change happens here rather than in the
	 * HTTP callback.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.removeDialog(getActivity());
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				// A new adapter is needed on refresh or when none exists; otherwise the existing
				// one is notified and the list jumps to its last row to show the appended items.
				if (page == 1 || adapter == null) {
					adapter = new AdListAdapter(getActivity(), adInfos);
					lv_Ad.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
					lv_Ad.setAdapter(adapter);
					lv_Ad.setSelection(lv_Ad.getCount() - 1);
				}
				// Both values come from the server as strings; the toast shows only past page 1
				// and when the total is below 10.
				if (Integer.parseInt(pageBean.getTotal()) < 10 &&Integer.parseInt(pageBean.getPageNo()) > 1) {
					ToastUtil.showToast(getActivity(), "没有更多数据了！");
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

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(getActivity(),"");
		// A missing phone info only raises a toast; the request is still sent with a null value.
		if (phoneInfo == null) {
			ToastUtil.showToast(getActivity(), "手机信息获取失败！");
		}
		getAdList(phoneInfo, String.valueOf(page),"1");
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page++;
		TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(getActivity(),"");
		if (phoneInfo == null) {
			ToastUtil.showToast(getActivity(), "手机信息获取失败！");
		}
		getAdList(phoneInfo, String.valueOf(page),"1");
	}
}
