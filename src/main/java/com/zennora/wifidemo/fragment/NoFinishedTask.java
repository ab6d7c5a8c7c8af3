/*
 * Shows a paged list of unfinished tasks inside a pull-to-refresh layout and opens TaskDetail for
 * a tapped row. onRefresh sets page to 1 and onLoadMore increments it, and both call getAdList.
 * The network callbacks post message 10 (the JSON result) or 11 (the failure state as text) to
 * myHandler. myHandler replaces the list for page 1 or appends to it for later pages, then ends
 * the refresh or load-more animation. The shared page field decides both what is requested and how
 * the reply is merged.
 */
package com.zennora.wifidemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 未完成任务
 */
public class NoFinishedTask extends Fragment implements
        PullToRefreshLayout.OnRefreshListener {

    AbSlidingPlayView mSlidingPlayView = null;
    private static final String TAG = "NoFinishedTask";

    private ListView lv_Ad;
    private AdListAdapter adapter;
    private List<AdInfo> adInfos;

    private PullToRefreshLayout refreshLayout;

    /**
     * 1-based page of the request in flight; myHandler reads it again when the reply arrives to
     * choose between replacing and appending.
     */
    private int page = 1;

    /**
     * A Handler built with no Looper argument runs on the creating thread's looper, so the list
     * and layout are changed there rather than on the network callback thread; every message first
     * closes the progress dialog opened by the request.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            DialogUtil.removeDialog(getActivity());
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // Page 1 throws away the old list and adapter, so a pull-down always shows
                    // fresh data only.
                    if (page == 1) { // 加载的是第一页的数据
                        adInfos = JSON.parseArray(jsonObject.getString("data"), AdInfo.class);
                        adapter = new AdListAdapter(getActivity(), adInfos);
                        lv_Ad.setAdapter(adapter);
                        refreshLayout.refreshFinish(0); // 下拉刷新完成
                    } else { // 不是第一页的数据
                        List<AdInfo> adInfoList = JSON.parseArray(jsonObject.getString("data"), AdInfo.class);
                        // If a later page arrives before any page 1 succeeded, appending starts
                        // from an empty list with a new adapter.
                        if (adInfos == null) {
                            adInfos = new ArrayList<>();
                            adapter = new AdListAdapter(getActivity(), adInfos);
                        }
                        if (adInfoList != null) {
                            adInfos.addAll(adInfoList);
                        }
                        adapter.notifyDataSetChanged();
                        lv_Ad.setAdapter(adapter);
                        // Scrolls to the last row after appending, e.g. 20 rows plus 10 new ones
                        // selects row 29.
                        lv_Ad.setSelection(lv_Ad.getCount() - 1);
                        refreshLayout.loadmoreFinish(0); // 上拉加载完成
                    }
                    break;
                case 11:
                    if (page == 1) {
                        refreshLayout.refreshFinish(1); // 下拉刷新失败
                    } else {
                        // A failed load-more takes back its increment, so if page 3 fails page
                        // returns to 2 and the next pull-up asks for page 3 again.
                        page--;
                        refreshLayout.loadmoreFinish(1); // 上拉加载失败
                    }
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout = (PullToRefreshLayout) getView().findViewById(
                R.id.taskrefresh_view);
        lv_Ad = (ListView) getView().findViewById(R.id.taskcontent_view);
        mSlidingPlayView = (AbSlidingPlayView) getView().findViewById(R.id.task_play);
        mSlidingPlayView.setVisibility(View.GONE);

        refreshLayout.setOnRefreshListener(this);

        // Loads page 1 as soon as the views are bound, without waiting for a pull gesture.
        onRefresh(refreshLayout);

        lv_Ad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Uses the row id as an index into adInfos, so this assumes the adapter's item ids
                // equal list positions.
                AdInfo bean = adInfos.get((int) id);
                Bundle bundle = new Bundle();
                bundle.putSerializable("adinfo", bean);
                Intent i = new Intent(getActivity(), TaskDetail.class);
                i.putExtras(bundle);
                startActivity(i);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_taskmain, container, false);
    }

    /**
     * 获取任务列表
     */
    private void getAdList() {
        HashMap<String,Object> map = new HashMap<>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("pageSize", "10");
        map.put("pageNo", page);
        map.put("publishType",3);
        map.put("state", 3);
        map.put("taskState",1);

        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        // The dialog shown for the request is closed by myHandler when either result message
        // arrives.
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonGetRequest(map, UrlUtil.cpaList, new BaseHandler(null) {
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
                // The failure state is turned into a String because myHandler casts msg.obj to
                // String for the toast.
                message.obj = String.valueOf(state);
                myHandler.sendMessage(message);
            }
        });
    }

    // 下拉刷新的时候
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        getAdList();
    }

    // 上拉加载更多的时候
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        page++;
        getAdList();
    }

}
