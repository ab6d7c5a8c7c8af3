/*
 * Shows two paged lists of contribution earnings in one ListView, a ranking and a detail list, and
 * switches between them with two tab headers. A tab click, pull-to-refresh or load-more sets
 * pageNum and calls getListData, which posts a 20-row page request for whichever tab
 * isShowRankList selects. Each success callback stores the page's array in a field and posts code
 * 13 to myHandler, which appends the rows to that tab's list and binds or refreshes its adapter.
 * pageNum and the tab flag are shared by the requests, callbacks and handler, so a page is tied to
 * whichever tab is showing when it arrives.
 */
package com.zennora.wifidemo.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.EarningShareDetailApapter;
import com.zennora.wifidemo.adapter.EarningShareRankApapter;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareEarningFragment extends Fragment implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {
	private PullToRefreshLayout refreshLayout;
	private ListView shareEarningListView;
	private RelativeLayout earningListRL, earningDetailRL;
	private View earningFlag, earningDetailFlag;
	/**
	 * 1-based page number sent as pageNo; it is reset to 1 on a tab switch or refresh, raised by
	 * load-more, and lowered again when a later page fails.
	 */
	private int pageNum = 1;
	/**
	 * Rows of the most recent page only; myHandler copies them into earningListList or
	 * earningDetailList.
	 */
	private JSONArray listArray, detailArray;
	private List<JSONObject> earningListList, earningDetailList;

	private EarningShareRankApapter rankAdapter;
	private EarningShareDetailApapter detailAdapter;
	/**
	 * Picks the tab that getListData requests and that myHandler fills; true means the ranking
	 * tab.
	 */
	private boolean isShowRankList = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		earningListRL = (RelativeLayout) getView().findViewById(
				R.id.share_earning_list_rl);
		earningDetailRL = (RelativeLayout) getView().findViewById(
				R.id.share_earning_detail_rl);
		shareEarningListView = (ListView) getView().findViewById(
				R.id.share_earning_list_view);
		refreshLayout = ((PullToRefreshLayout) getView().findViewById(
				R.id.share_earning_list_refresh));
		earningFlag = getView().findViewById(R.id.share_earning_list_flag);
		earningDetailFlag = getView().findViewById(
				R.id.share_earning_detail_flag);
		refreshLayout.setOnRefreshListener(this);
		earningListRL.setOnClickListener(this);
		earningDetailRL.setOnClickListener(this);
		// Loads the first ranking page at startup, matching the default isShowRankList of true.
		getShareEarningList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_share_earning, container,
				false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_earning_list_rl:
			isShowRankList = true;
			earningFlag.setVisibility(View.VISIBLE);
			earningDetailFlag.setVisibility(View.INVISIBLE);
			// Switching tabs always restarts at page 1, so the success callback creates a new list
			// instead of appending to the other tab's rows.
			pageNum = 1;
			getShareEarningList();
			break;
		case R.id.share_earning_detail_rl:
			isShowRankList = false;
			earningFlag.setVisibility(View.INVISIBLE);
			earningDetailFlag.setVisibility(View.VISIBLE);
			pageNum = 1;
			getShareEarningDetail();
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pageNum = 1;
		getListData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Example: after pages 1 and 2 have loaded, pageNum becomes 3 and getListData asks for
		// rows 41 to 60 of the current tab.
		pageNum++;
		getListData();
	}

	/**
	 * Routes refresh and load-more to the request for the tab on screen.
	 */
	private void getListData() {
		if (isShowRankList) {
			getShareEarningList();
		} else {
			getShareEarningDetail();
		}
	}

	/**
	 * 获取收益信息
	 */
	public void getShareEarningInfo() {
		// Posts only the user id and shows no progress dialog; a failure shows a toast.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", WifiApplication.getInstance().getUserId_2());
		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
		baseNetworkAction.TAG = "ShareEarningInfo";
		baseNetworkAction.isShowDialog = false;
		baseNetworkAction.commonPostRequest(map, UrlUtil.getShareEarningInfo,
				new BaseHandler(getActivity()) {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						jsonObject.getJSONObject("data");
						Message message = new Message();
						message.what = 10;
						myHandler.sendMessage(message);
					}

					@Override
					public void onFail(int state) {
						ToastUtil.showToast(getActivity(), "贡献收益数据获取失败");
					}
				});
	}

	public void getShareEarningList() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", WifiApplication.getInstance().getUserId_2());
		map.put("pageNo", pageNum);
		map.put("pageSize", 20);
		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
		baseNetworkAction.TAG = "ShareEarningList";
		baseNetworkAction.isShowDialog = true;
		baseNetworkAction.commonPostRequest(map, UrlUtil.profitList,
				new BaseHandler(getActivity()) {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						// A page-1 result replaces the list object, so stale rows from an earlier
						// refresh are dropped before myHandler appends.
						if (pageNum == 1) {
							earningListList = new ArrayList<JSONObject>();
						}
						listArray = jsonObject.getJSONArray("data");
						Message message = new Message();
						message.what = 13;
						// arg1 = 1 marks this as a ranking result; the detail callback leaves arg1
						// at 0.
						message.arg1 = 1;
						myHandler.sendMessage(message);
					}

					@Override
					public void onFail(int state) {
						ToastUtil.showToast(getActivity(), "贡献排行榜获取失败");
						// Ends the spinner with state 1; for a later page it also moves pageNum
						// back, so the next load-more asks for the same page again.
						if (pageNum == 1) {
							refreshLayout.refreshFinish(1);
						} else {
							pageNum--;
							refreshLayout.loadmoreFinish(1);
						}
					}
				});
	}

	public void getShareEarningDetail() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", WifiApplication.getInstance().getUserId_2());
		map.put("pageNo", pageNum);
		map.put("pageSize", 20);
		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
		baseNetworkAction.TAG = "ShareEarningDetail";
		baseNetworkAction.isShowDialog = true;
		baseNetworkAction.commonPostRequest(map,
				UrlUtil.contributionRanking, new BaseHandler(getActivity()) {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						if (pageNum == 1) {
							earningDetailList = new ArrayList<JSONObject>();
						}
						detailArray = jsonObject.getJSONArray("data");
						Message message = new Message();
						message.what = 13;
						myHandler.sendMessage(message);
					}

					@Override
					public void onFail(int state) {
						ToastUtil.showToast(getActivity(), "贡献明细数据获取失败");
						if (pageNum == 1) {
							refreshLayout.refreshFinish(1);
						} else {
							pageNum--;
							refreshLayout.loadmoreFinish(1);
						}
					}
				});
	}

	/**
	 * Created in a field initializer, so the handler uses the looper of the thread that builds the
	 * fragment.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 13:
				// Drops results for the tab that is no longer shown: a ranking result (arg1 1)
				// while the detail tab is active gives true != false and breaks, and a detail
				// result (arg1 0) on the ranking tab gives false != true.
				if ((msg.arg1 == 1) != isShowRankList) {
					break;
				}
				if (isShowRankList) {
					for (int i = 0; i < listArray.size(); i++) {
						JSONObject jsonObj = (JSONObject) listArray.get(i);
						earningListList.add(jsonObj);
					}
					// Page 1 gets a new adapter over the fresh list; later pages reuse the
					// existing adapter, whose list has just grown.
					if (pageNum == 1) {
						refreshLayout.refreshFinish(0);
						rankAdapter = new EarningShareRankApapter(
								getActivity(), earningListList);
						shareEarningListView.setAdapter(rankAdapter);
					} else {
						refreshLayout.loadmoreFinish(0);
						// An empty later page only ends the load-more spinner and leaves the list
						// where it is.
						if (listArray.size() > 0) {
							rankAdapter.notifyDataSetChanged();
							shareEarningListView.setAdapter(rankAdapter);
							// Scrolls to the last row; with 40 rows loaded, getCount() - 1 is
							// index 39.
							shareEarningListView
									.setSelection(shareEarningListView
											.getCount() - 1);
						}
					}
				} else {
					for (int i = 0; i < detailArray.size(); i++) {
						JSONObject jsonObj = (JSONObject) detailArray.get(i);
						earningDetailList.add(jsonObj);
					}
					if (pageNum == 1) {
						refreshLayout.refreshFinish(0);
						detailAdapter = new EarningShareDetailApapter(
								getActivity(), earningDetailList);
						shareEarningListView.setAdapter(detailAdapter);
					} else {
						refreshLayout.loadmoreFinish(0);
						if (detailArray.size() > 0) {
							detailAdapter.notifyDataSetChanged();
							shareEarningListView.setAdapter(detailAdapter);
							shareEarningListView
									.setSelection(shareEarningListView
											.getCount() - 1);
						}
					}
				}
				break;
			}
		}
	};

}
