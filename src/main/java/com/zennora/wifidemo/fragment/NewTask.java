/*
 * Paged task list with pull-to-refresh and load-more. onRefresh resets page to 1 and onLoadMore
 * increments it, and both then call getAdList, whose callbacks post to myHandler. For page 1 the
 * handler replaces adInfos and the adapter; for later pages it appends to them, and then it ends
 * the matching refresh or load-more animation. Tapping a row opens TaskDetail with that AdInfo.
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

import java.util.HashMap;
import java.util.List;

/**
 * 功能简述：任务中心Fragment
 */

public class NewTask extends Fragment implements PullToRefreshLayout.OnRefreshListener{
    private static final String TAG="TaskFragment";
    private PullToRefreshLayout refreshLayout;
    private ListView lv_Ad;
    private AdListAdapter adapter;
    /**
     * Rows backing adapter: page 1 replaces this list, and later pages append to it in place.
     */
    private List<AdInfo> adInfos;/*设置广告现实列表*/
    /*轮播控件的对象*/
    AbSlidingPlayView mSlidingPlayView = null;
    /**
     * 1-based page number for the next request; onRefresh resets it, onLoadMore increments it, and
     * a failed load-more rolls it back.
     */
    private int page = 1;

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.removeDialog(getActivity());
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    // page == 1 means the reply answers a refresh: the data replaces the list, a
                    // new adapter is set and the pull-down animation ends with status 0.
                    if (page == 1) {
                        adInfos = JSON.parseArray(jsonObject.getString("data"),AdInfo.class);
                        adapter = new AdListAdapter(getActivity(), adInfos);
                        lv_Ad.setAdapter(adapter);
                        refreshLayout.refreshFinish(0);
                    } else {
                        List<AdInfo> list = JSON.parseArray(jsonObject.getString("data"),AdInfo.class);
                        // A load-more can arrive before any list exists, for example when the
                        // first page failed; the new page then becomes the whole list.
                        if (adInfos == null) {
                            adInfos = list;
                            adapter = new AdListAdapter(getActivity(), adInfos);
                        } else {
                            adInfos.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        // The adapter is set again and the selection moved to the last row, so the
                        // view lands on the end of the appended page.
                        lv_Ad.setAdapter(adapter);
                        lv_Ad.setSelection(lv_Ad.getCount()-1);
                        refreshLayout.loadmoreFinish(0);
                    }

                    break;
                // On failure a refresh just ends with status 1; a load-more also undoes its
                // page++, so a failed request for page 3 leaves page at 2 and the next load-more
                // asks for page 3 again.
                case 11:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    if (page == 1) {
                        refreshLayout.refreshFinish(1);
                    } else {
                        page--;
                        refreshLayout.loadmoreFinish(1);
                    }
                    break;
                case 12:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout = (PullToRefreshLayout)getView().findViewById(R.id.taskrefresh_view);
        lv_Ad = (ListView) getView().findViewById(R.id.taskcontent_view);
        mSlidingPlayView = (AbSlidingPlayView)getView(). findViewById(R.id.task_play);
        // Hides the carousel from the shared layout; this screen shows only the list.
        mSlidingPlayView.setVisibility(View.GONE);
        // 设置下拉刷新和上拉刷新监听
        refreshLayout.setOnRefreshListener(this);
        // Starts the first page-1 load directly instead of waiting for a pull.
        onRefresh(refreshLayout);

        // The row id, not the position, indexes adInfos, so this relies on the adapter's item ids
        // matching list indexes.
        lv_Ad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到任务详情界面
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_taskmain, container, false);

    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        getAdList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        page++;
        getAdList();
    }

    /*获取任务列表*/
    private void getAdList() {
        // Asks cpaList for ten rows of the current page with the fixed filters below and shows a
        // progress dialog; myHandler calls DialogUtil.removeDialog for every result.
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("pageSize", "10");
        map.put("pageNo", page);
        map.put("publishType", 3);
        map.put("state", 3);
        map.put("taskState", 0);
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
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
                // the handler shows this as a String
                message.obj = String.valueOf(state);
                myHandler.sendMessage(message);
            }
        });

    }
}
