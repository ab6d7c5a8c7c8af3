/*
 * Shows one ad task passed as the "adinfo" extra and takes the user through taking it, installing
 * the app and finishing it. TitleActivity runs findViewId, initView, initData and setListener in
 * that order. initView fills the title from the extra and disables the button, and initData
 * fetches the task record, whose taskState then sets the label and the button through
 * showTaskState. Clicks branch on the shared taskState field: "0" calls takeTask, which registers
 * the task and opens the download URL with ACTION_VIEW, and "1" calls finishTask, which launches
 * the installed package and reports income. The failure codes 11009 and 11012 reset the shown
 * state to finished or to not taken.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

/**
 * 任务详情：下载安装广告中的应用(领取任务)，安装后打开应用完成任务，收益记入账户
 * taskState：0未领取，1已领取未完成，2已完成
 */
public class TaskDetail extends TitleActivity {

    private static final String TAG = "TaskDetail";
    /** 任务已完成 */
    private static final int STATE_TASK_FINISHED = 11009;
    /** 任务未领取 */
    private static final int STATE_TASK_NOT_TAKEN = 11012;

    private AdInfo adInfo;
    /**
     * Holds the string code "0", "1" or "2"; it starts as "0", but the button stays disabled until
     * showTaskState enables it.
     */
    private String taskState = "0";
    /**
     * Starts with the extra's value and is replaced by the server's value once the task loads;
     * finishTask checks installation against whichever value is current.
     */
    private String packageName;
    private String downloadUrl;

    private ImageView iv_Logo;
    private TextView tv_Title;
    private TextView tv_Profit;
    private TextView tv_Desc;
    private TextView tv_State;
    private Button btn_Task;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_task_detail, null));
        iv_Logo = (ImageView) findViewById(R.id.task_detail_logo);
        tv_Title = (TextView) findViewById(R.id.task_detail_title);
        tv_Profit = (TextView) findViewById(R.id.task_detail_profit);
        tv_Desc = (TextView) findViewById(R.id.task_detail_desc);
        tv_State = (TextView) findViewById(R.id.task_detail_state);
        btn_Task = (Button) findViewById(R.id.task_detail_button);
    }

    @Override
    protected void initView() {
        // A missing extras bundle or "adinfo" entry makes the calls below throw.
        adInfo = (AdInfo) getIntent().getExtras().getSerializable("adinfo");
        setTitle("任务详情");
        ivLeft.setVisibility(View.VISIBLE);
        tv_Title.setText(adInfo.getTitle());
        packageName = adInfo.getPackageName();
        // The button stays disabled until a successful load reaches showTaskState, so no action
        // can run before the task state is known.
        btn_Task.setEnabled(false);
    }

    @Override
    protected void initData() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("adId", adInfo.getAdId());
        BaseNetworkAction action = new BaseNetworkAction();
        action.TAG = TAG;
        action.isShowDialog = true;
        action.commonPostRequest(map, UrlUtil.getAdInfoCpa, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject task = jsonObject.getJSONObject("data");
                packageName = task.getString("packageName");
                downloadUrl = task.getString("downloadUrl");
                tv_Title.setText(task.getString("title"));
                tv_Profit.setText("完成任务可得 ￥" + task.getString("userProfit"));
                tv_Desc.setText(task.getString("description"));
                WifiApplication.getInstance().display(task.getString("logoUrl"), iv_Logo);
                // showTaskState treats a null taskState from the server as "0".
                showTaskState(task.getString("taskState"));
            }

            @Override
            public void onFail(int state) {
                ToastUtil.showToast(TaskDetail.this, "任务加载失败(" + state + ")");
            }
        });
    }

    @Override
    protected void setListener() {
        btn_Task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state "2" the button is disabled, and any other value does nothing here.
                if ("0".equals(taskState)) {
                    takeTask();
                } else if ("1".equals(taskState)) {
                    finishTask();
                }
            }
        });
    }

    private void showTaskState(String state) {
        // Worked cases: null becomes "0" and shows "领取任务"; "2" disables the button; any other
        // value, such as "3", falls to the last branch and shows completed but stays enabled,
        // because only "2" disables the button.
        taskState = state == null ? "0" : state;
        btn_Task.setEnabled(!"2".equals(taskState));
        if ("0".equals(taskState)) {
            tv_State.setText("未领取");
            btn_Task.setText("领取任务");
        } else if ("1".equals(taskState)) {
            tv_State.setText("进行中：下载安装后打开应用即可完成");
            btn_Task.setText("完成任务");
        } else {
            tv_State.setText("已完成");
            btn_Task.setText("已完成");
        }
    }

    /**
     * 领取任务：服务器登记任务，返回下载地址，交给浏览器下载
     */
    private void takeTask() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("adId", adInfo.getAdId());
        BaseNetworkAction action = new BaseNetworkAction();
        action.TAG = TAG;
        action.isShowDialog = true;
        action.commonPostRequest(map, UrlUtil.download, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.getJSONObject("data");
                downloadUrl = data.getString("downloadUrl");
                // The state is updated before the viewer opens, so on return the button already
                // offers to finish the task.
                showTaskState(data.getString("taskState"));
                // When the server gives no URL, no viewer starts, but the state change above still
                // applies.
                if (!TextUtils.isEmpty(downloadUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    startActivity(intent);
                }
            }

            @Override
            public void onFail(int state) {
                // 11009 means the task is already finished; any other code is shown as a raw
                // number.
                ToastUtil.showToast(TaskDetail.this, state == STATE_TASK_FINISHED ? "任务已完成" : "领取任务失败(" + state + ")");
            }
        });
    }

    /**
     * 完成任务：应用已安装时打开它，并上报收益
     */
    private void finishTask() {
        // Returning early sends nothing to the server, so income is reported only when the package
        // is installed on this device.
        if (!CYWXTools.isAppinstalled(this, packageName)) {
            ToastUtil.showToast(this, "请先下载并安装应用");
            return;
        }
        // The app is launched first, and the report below is sent right away without waiting on
        // the app.
        CYWXTools.startApp(this, packageName, "");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("adId", adInfo.getAdId());
        map.put("publishType", 3);
        BaseNetworkAction action = new BaseNetworkAction();
        action.TAG = TAG;
        action.isShowDialog = true;
        action.commonPostRequest(map, UrlUtil.getAdIncome, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.getJSONObject("data");
                // On success the state is set to "2" locally, which disables the button without
                // another load.
                showTaskState("2");
                ToastUtil.showToast(TaskDetail.this, "任务完成，收益 +" + data.getString("income"));
            }

            @Override
            public void onFail(int state) {
                // 11009 and 11012 also correct the local state, so the button matches the server;
                // other codes leave the state as it is.
                switch (state) {
                    case STATE_TASK_FINISHED:
                        showTaskState("2");
                        ToastUtil.showToast(TaskDetail.this, "任务已完成");
                        break;
                    case STATE_TASK_NOT_TAKEN:
                        showTaskState("0");
                        ToastUtil.showToast(TaskDetail.this, "请先领取任务");
                        break;
                    default:
                        ToastUtil.showToast(TaskDetail.this, "提交失败(" + state + ")");
                        break;
                }
            }
        });
    }
}
