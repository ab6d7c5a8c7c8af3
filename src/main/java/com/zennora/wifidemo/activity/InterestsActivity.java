/*
 * Lets the user pick interests from the full server list, with the interests they already have
 * preselected, and saves the choice as a comma-separated string of ids. Each network callback only
 * posts a Message to myHandler: what 10 carries the loaded list, 11 carries a failure state code,
 * and 13 reports a successful save. The "isSelected" flag stored on each JSONObject in interests
 * is the selection state: handleData sets it, grid taps toggle it, the adapter draws it and
 * saveInterests reads it. initData fills selectedIds before it calls getInterestList, and
 * handleData reads that set to mark the preselected items.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.InterestsAdapter;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 设置兴趣：列出全部兴趣，用户已有的兴趣（"interests"）预先选中，可多选，保存为以逗号分隔的兴趣id
 */
public class InterestsActivity extends TitleWhiteActivity {

    private static final String TAG = "InterestsActivity";
    private Context context = this;
    private GridView gv_interest;
    private InterestsAdapter adapter;
    private List<JSONObject> interests = new ArrayList<JSONObject>();
    /**
     * Holds the ids taken from the "interests" extra. It is read only when the list arrives, to
     * set the starting flags; taps change the flags, not this set.
     */
    private Set<String> selectedIds = new HashSet<String>();

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading dialog is removed for every message, whether it reports success or
            // failure.
            DialogUtil.removeDialog(InterestsActivity.this);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    // Only state 0 fills the grid. Any other state is dropped without a toast, and
                    // the grid stays as it was.
                    if (jsonObj.getInteger("state") == 0) {
                        handleData(jsonObj.getJSONArray("list"));
                    }
                    break;
                case 11:
                    // msg.obj here is the int state passed from onFail, so the toast shows the
                    // bare code.
                    ToastUtil.showToast(InterestsActivity.this, String.valueOf(msg.obj));
                    break;
                case 13:
                    ToastUtil.showToast(context, "兴趣设置成功");
                    // The activity closes after a save without setting a result.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_interests, null));
        gv_interest = (GridView) findViewById(R.id.interest_grid_view);
    }

    @Override
    protected void initView() {
        setTitle("设置兴趣");
        ivLeft.setVisibility(View.VISIBLE);
        btRight.setVisibility(View.VISIBLE);
        btRight.setText("保存");
        btRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInterests();
            }
        });
    }

    @Override
    protected void initData() {
        // The "interests" extra is a JSON array of objects carrying "interestId". The loop's null
        // check covers a parse that yields null, in which case nothing is preselected.
        JSONArray mine = JSON.parseArray(getIntent().getExtras().getString("interests"));
        for (int i = 0; mine != null && i < mine.size(); i++) {
            selectedIds.add(mine.getJSONObject(i).getString("interestId"));
        }
        getInterestList();
    }

    @Override
    protected void setListener() {
        gv_interest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = interests.get(position);
                // Flips the flag that handleData stored on this item; the adapter reads it back on
                // redraw.
                item.put("isSelected", !item.getBoolean("isSelected"));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** 获取全部兴趣 */
    private void getInterestList() {
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        // An empty parameter map is sent, so the interest list does not depend on the user.
        baseNetworkAction.commonPostRequest(new HashMap<String, Object>(), UrlUtil.getHobbyList, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject response) {
                // The callback forwards the response to myHandler instead of touching views
                // itself.
                Message myMsg = new Message();
                myMsg.obj = response;
                myMsg.what = 10;
                myHandler.sendMessage(myMsg);
            }

            @Override
            public void onFail(int state) {
                Message myMsg = new Message();
                myMsg.what = 11;
                myMsg.obj = state;
                myHandler.sendMessage(myMsg);
            }
        });
    }

    private void handleData(JSONArray jsonArray) {
        // A missing or empty list counts as a failure: interests is left unchanged and a toast is
        // shown.
        if (jsonArray != null && jsonArray.size() > 0) {
            interests.clear();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // Marks an item as selected when its id is in the set of ids the user already had.
                item.put("isSelected", selectedIds.contains(item.getString("interestId")));
                interests.add(item);
            }
            // A new adapter is built on each successful load, so adapter stays null until the
            // first list arrives.
            adapter = new InterestsAdapter(this, interests);
            gv_interest.setAdapter(adapter);
        } else {
            ToastUtil.showToast(this, "获取数据失败 ！");
        }
    }

    /** 保存所选兴趣 */
    private void saveInterests() {
        String interest = "";
        for (JSONObject item : interests) {
            if (item.getBoolean("isSelected")) {
                // Builds the string in list order; for example, selected ids "3" then "7" give
                // "3,7".
                interest += (interest.length() > 0 ? "," : "") + item.getString("interestId");
            }
        }
        // At least one interest must be chosen. This also catches saving before the list has
        // loaded, because interests is then empty.
        if (interest.length() == 0) {
            ToastUtil.showToast(context, "请选择您的兴趣");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("interest", interest);
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        // The joined ids go to the user-info update endpoint together with the current userId.
        baseNetworkAction.commonPostRequestWithUserInfo(map, UrlUtil.updateUserInfo, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 13;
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
