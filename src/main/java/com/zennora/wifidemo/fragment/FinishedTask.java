/*
 * Shows a pull-to-refresh, paged list of ad tasks fetched from the server and opens a detail
 * screen for a tapped row. Pulling down resets page to 1 and pulling up increments it; both then
 * call getAdList. The network callbacks post message 10 (data) or 11 (failure state) to myHandler.
 * The handler shares page, adInfos and adapter with those paths: it replaces the list on page 1 or
 * appends on later pages, then finishes the matching indicator.
 */
package com.zennora.wifidemo.fragment;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.TaskDetail;
import com.zennora.wifidemo.adapter.AdListAdapter;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.play.AbSlidingPlayView;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;

import java.util.HashMap;
import java.util.List;

public class FinishedTask extends Fragment implements PullToRefreshLayout.OnRefreshListener{
	private static final String TAG = "FinishedTask";
	private ListView lv_Ad;
	private LocationManager locationManager;
	private String lut, lat;
	private String taskState;
	private PullToRefreshLayout refreshLayout;
	AbSlidingPlayView mSlidingPlayView = null;
	
	private List<AdInfo> adInfos;
	private AdListAdapter adapter;

	private int page = 1;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here because onCreateView only inflates the layout; getView()
		// already returns that layout at this point.
		refreshLayout = ((PullToRefreshLayout) getView().findViewById(R.id.taskrefresh_view));
		lv_Ad = ((ListView) getView().findViewById(R.id.taskcontent_view));
		mSlidingPlayView = (AbSlidingPlayView) getView().findViewById(R.id.task_play);
		mSlidingPlayView.setVisibility(View.GONE);
		refreshLayout.setOnRefreshListener(this);
		// taskState is read from the arguments and only logged, so the fragment must be created
		// with an arguments Bundle or getArguments() is null.
		taskState = getArguments().getString("taskState");
		Log.d(TAG, "taskState : " + taskState);
		// The first page is loaded at once through the pull-down path, which sets page to 1.
		onRefresh(refreshLayout);
		lv_Ad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as the index into adInfos, and the chosen AdInfo travels to
				// TaskDetail as a Serializable extra under "adinfo".
				AdInfo bean = adInfos.get((int) id);
				Bundle bundle = new Bundle();
				bundle.putSerializable("adinfo", bean);
				Intent intent = new Intent(getActivity(), TaskDetail.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_taskmain, container, false);
	}
	
	private void getAdList(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The current user id is combined with fixed publishType, state and taskState values,
		// asking the server for ten rows per page.
		map.put("userId", WifiApplication.getInstance().getUserId_2());
		map.put("pageSize", "10");
		// This is 1 after a refresh and grows by one per load-more. It is decreased again when the
		// server refuses a load-more (message 11).
		map.put("pageNo", page);
		map.put("publishType", 3);
		map.put("state", 3);
		map.put("taskState", 2);
		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
		baseNetworkAction.TAG = TAG;
		// The progress dialog requested here is dismissed by myHandler on every message it
		// handles.
		baseNetworkAction.isShowDialog = true;
		baseNetworkAction.commonGetRequest(map, UrlUtil.cpaList,
				new BaseHandler(null) {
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
						message.obj = String.valueOf(state);
						myHandler.sendMessage(message);
					}
				});
	}
	
	/**
	 * Built without an explicit Looper, so it runs on the thread that constructed the fragment.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.removeDialog(getActivity());
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				JSONObject jsonObject = (JSONObject) msg.obj;
				// Page 1 replaces the list and adapter outright, so a refresh drops all earlier
				// pages.
				if (page == 1) {
					adInfos = JSON.parseArray(jsonObject.getString("data"),
							AdInfo.class);
					adapter = new AdListAdapter(getActivity(),
							FinishedTask.this.adInfos);
					lv_Ad.setAdapter(adapter);
					refreshLayout.refreshFinish(0);// 刷新成功
				} else {
					List<AdInfo> list = JSON.parseArray(
							jsonObject.getString("data"), AdInfo.class);
					// On a later page with no list yet, the received rows become the list and a
					// new adapter wraps them.
					if (adInfos == null) {
						adInfos = list;
						adapter = new AdListAdapter(getActivity(),
								FinishedTask.this.adInfos);
					} else {
						adInfos.addAll(list);
					}
					adapter.notifyDataSetChanged();
					lv_Ad.setAdapter(adapter);
					// Jumping to the last row shows the newly appended items.
					lv_Ad.setSelection(lv_Ad.getCount() - 1);
					refreshLayout.loadmoreFinish(0);// 加载成功
				}
				break;
			// A failure toast shows only the numeric state. The refresh or load-more indicator
			// is finished on this path.
			case 11:
				ToastUtil.showToast(getActivity(), (String)msg.obj);
				if (page > 1) {
					page--;
					refreshLayout.loadmoreFinish(1);
				} else {
					refreshLayout.refreshFinish(1);
				}
				break;
			// Message 12 only shows its text and leaves page and both indicators untouched.
			case 12:
				ToastUtil.showToast(getActivity(), (String)msg.obj);
				break;
			}

		}

	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Resetting to 1 makes the handler replace rather than append.
		page = 1;
		getAdList();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// For example, after two load-mores page is 3; if that request fails, message 11 brings it
		// back to 2.
		page ++;
		getAdList();
	}

}
