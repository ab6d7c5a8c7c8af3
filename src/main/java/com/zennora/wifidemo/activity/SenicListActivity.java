/*
 * Shows a paged list of nearby spots that is requested with the current location. findViewId
 * starts the first load. Pull-to-refresh resets page to 1 and load-more advances it, and both go
 * through refreshSenicList. That method's callback parses the reply into tmpSenics and posts
 * message 10, or posts message 11 with the state code. On the main thread myHandler then rebuilds
 * the list for page 1, appends for later pages, or reports the failure and ends the matching
 * indicator.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.SenicAdapter;
import com.zennora.wifidemo.model.Senic;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：附近景区列表
 */
public class SenicListActivity extends TitleActivity implements PullToRefreshLayout.OnRefreshListener {
    private static String TAG = "SenicListActivity";
    private SenicAdapter adapter;
    /**
     * Rows on screen: replaced on page 1, appended to on later pages.
     */
    private List<Senic> senics;
    /**
     * Only the last page parsed by onSuccess; it reaches myHandler through this field, not through
     * the message.
     */
    private List<Senic> tmpSenics;
    private PullToRefreshLayout refreshLayout;
    private Context context = this;
    //当前页数
    private int page = 1;
    private ListView listView;
    /**
     * what 10 means success and what 11 means failure, with the state code as an Integer in obj.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    // page picks which indicator to finish: after onLoadMore moves page from 1 to
                    // 2, a success takes the else branch and calls loadmoreFinish.
                    if (page == 1) {
                        // 0 = 成功
                        refreshLayout.refreshFinish(0);
                        senics = new ArrayList<>();
                        senics.addAll(tmpSenics);
                        adapter = new SenicAdapter(context, senics);
                        listView.setAdapter(adapter);
                    } else {
                        refreshLayout.loadmoreFinish(0);
                        // Creates senics and adapter here if no page-1 request has succeeded yet.
                        if (senics == null) {
                            senics = new ArrayList<>();
                            adapter = new SenicAdapter(context, senics);
                        }
                        senics.addAll(tmpSenics);
                        adapter.notifyDataSetChanged();
                        listView.setAdapter(adapter);
                       // getCount already includes the rows just appended, so this scrolls to the
                       // newest row.
                       listView.setSelection(listView.getCount()-1);
                    }
                    // Set again on every success; clicks are passed to whatever adapter the field
                    // holds at that moment.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            adapter.onItemClick(arg0, arg1, arg2, arg3);
                        }
                    });
                    break;
                case 11:
                    Integer state = (Integer) msg.obj;
                    String toastStr = "";
                    if (page == 1) {
                        // 1 = 失败
                        refreshLayout.refreshFinish(1);
                    } else {
                        refreshLayout.loadmoreFinish(1);
                        --page;
                    }
                    Log.d(TAG, "景区列表失败code:" + state);
                    // 11001 means a parameter error and 11012 means no more data; any other code
                    // gets the generic unknown-error toast.
                    switch (state) {
                        case 11001:
                            toastStr = "参数传递错误";
                            break;
                        case 11012:
                            toastStr = "无更多数据";
                            break;
                        default:
                            toastStr = "未知错误";
                            break;
                    }
                    ToastUtil.showToast(context, toastStr);

                    break;
            }
        }
    };

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_travel, null));
        ivLeft.setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.current_location_line_layout)).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.travel_list);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.travelrefresh_view);
        refreshLayout.setOnRefreshListener(this);
        // Called directly once the listener is attached, so the list loads as page 1 without a
        // pull gesture.
        onRefresh(refreshLayout);
    }

    @Override
    protected void initView() {
        setTitle("景区列表");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        refreshSenicList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is advanced before the request and is rolled back on failure, so a failed
        // load-more retries that page next time.
        ++page;
        refreshSenicList();
    }

    private void refreshSenicList() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
        map.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
        // The fixed value 20 goes under "page", and the current page number goes under "pageNo".
        map.put("page", 20);
        map.put("pageNo", page);
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonGetRequest(map, UrlUtil.senicList, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The reply's "data" field is parsed as a JSON array of Senic.
                tmpSenics = JSON.parseArray(jsonObject.getString("data"), Senic.class);
                Message message = new Message();
                message.what = 10;
                myHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state) {
                Message message = new Message();
                message.what = 11;
                message.obj = state;
                myHandler.sendMessage(message);
            }
        });
    }
}
