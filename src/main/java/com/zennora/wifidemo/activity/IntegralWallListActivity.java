/*
 * Loads the earning-platform list for the current user with one POST and lets the user open a
 * platform by tapping its row. dataList is the one list that the server callback fills, the
 * adapter draws and the click listener indexes, so a row's position maps straight to its platform.
 * A tap is routed by two fields: rows whose isopened is not 1 are refused, and open rows go to a
 * screen chosen by platformKey. initView and the click listener use the views that findViewId
 * looks up.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.IntegralWallListAdapter;
import com.zennora.wifidemo.entity.IntegralWallDataSet;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import waj.yjz.dtw.os.OffersManager;

/**
 * 赚钱吧平台列表：点击平台进入它的任务，"ad"为广告任务中心，"task"为任务墙，其他为积分墙SDK
 */
public class IntegralWallListActivity extends TitleActivity {

    private static final String TAG = "IntegralWallListActivity";

    private ListView listView;
    private TextView tv_Empty;
    /**
     * Created once and handed to the adapter, then refilled in place. Assigning a new list here
     * would leave the adapter drawing the old one.
     */
    private List<IntegralWallDataSet> dataList = new ArrayList<IntegralWallDataSet>();
    private IntegralWallListAdapter adapter;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_integral_wall_list, null));
        listView = (ListView) findViewById(R.id.integral_wall_list);
        tv_Empty = (TextView) findViewById(R.id.integral_wall_empty);
    }

    @Override
    protected void initView() {
        setTitle("赚钱吧");
        ivLeft.setVisibility(View.VISIBLE);
        // The adapter is built on the still-empty dataList, so the list starts blank until
        // onSuccess fills it.
        adapter = new IntegralWallListAdapter(this, dataList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        BaseNetworkAction action = new BaseNetworkAction();
        action.TAG = TAG;
        action.isShowDialog = true;
        action.commonPostRequest(map, UrlUtil.getScorePlatformListUrl, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // "data" is expected to be an array of platform objects; getJSONArray yields null
                // when it is absent.
                JSONArray platforms = jsonObject.getJSONArray("data");
                // Cleared before refilling so that a repeated load replaces the rows instead of
                // appending duplicates.
                dataList.clear();
                // The null check sits in the loop condition, so a response without "data" leaves
                // an empty list and the empty label is shown.
                for (int i = 0; platforms != null && i < platforms.size(); i++) {
                    JSONObject p = platforms.getJSONObject(i);
                    // fastjson's getIntValue gives 0 for a missing field, so a platform without
                    // "isopened" counts as closed when it is tapped.
                    dataList.add(new IntegralWallDataSet(p.getIntValue("id"), p.getString("createTime"), p.getIntValue("index"),
                            p.getIntValue("createUser"), p.getString("platformName"), p.getIntValue("isopened"), p.getString("iconUrl"),
                            p.getIntValue("state"), p.getString("platformDesc"), p.getString("platformKey"), p.getIntValue("delflag"),
                            p.getIntValue("updateUser")));
                }
                adapter.notifyDataSetChanged();
                // The label is updated only on success. After a failure the visibility of the list
                // and the label stays as it was.
                tv_Empty.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int state) {
                // The server state code is shown in the toast, and dataList keeps whatever it held
                // before.
                ToastUtil.showToast(IntegralWallListActivity.this, "平台列表加载失败(" + state + ")");
            }
        });
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataList directly because the adapter shows that same list in
                // the same order.
                IntegralWallDataSet platform = dataList.get(position);
                // Any value other than 1 blocks the tap, including the 0 produced for a missing
                // field.
                if (platform.getIsopened() != 1) {
                    ToastUtil.showToast(IntegralWallListActivity.this, "该平台暂未开放");
                } else if ("ad".equals(platform.getPlatformKey())) {
                    startActivity(new Intent(IntegralWallListActivity.this, AdListActivity.class));
                } else if ("task".equals(platform.getPlatformKey())) {
                    startActivity(new Intent(IntegralWallListActivity.this, ScoreWallActivity.class));
                } else {
                    // Every key other than "ad" and "task" opens the same offers wall, and the
                    // platform's key is not passed on.
                    OffersManager.getInstance(IntegralWallListActivity.this).showOffersWall();
                }
            }
        });
    }
}
