/*
 * Second step of choosing a career: given the "office" extra, it lists the careers whose parent is
 * that office's careerId, lets the user pick one row and saves the chosen id. Network callbacks
 * post Messages to myHandler: what 10 carries the list, 11 a failure state code, and 13 a
 * successful save, which sets result code 101 and closes the screen. curSelect records the tapped
 * position that saveJob later maps to an id in jobs.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.ProTypeAdapter;
import com.zennora.wifidemo.model.OfficeBean;
import com.zennora.wifidemo.model.Type;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择职业：列出OfficeSelectActivity所选行业下的职业，保存后返回101
 */
public class JobActivity extends TitleWhiteActivity {

    private static final String TAG = "JobActivity";
    private Context context = this;
    /**
     * Supplies the parent id for the career list request.
     */
    private OfficeBean office;
    private List<Type> jobs = new ArrayList<Type>();
    private ProTypeAdapter adapter;
    private ListView lv_job;
    /**
     * Index into jobs for the tapped row; -1 means nothing has been picked yet.
     */
    private int curSelect = -1;

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for every message before the outcome is handled.
            DialogUtil.removeDialog(JobActivity.this);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    // Only state 0 fills the list. Other states are dropped without a message.
                    if (jsonObj.getInteger("state") == 0) {
                        handleData(jsonObj.getJSONArray("list"));
                    }
                    break;
                case 11:
                    ToastUtil.showToast(JobActivity.this, String.valueOf(msg.obj));
                    break;
                case 13:
                    ToastUtil.showToast(context, "职业设置成功");
                    // Result code 101 tells the caller that a career was saved. Leaving with back
                    // sets no result here.
                    setResult(101);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_job, null));
        lv_job = (ListView) findViewById(R.id.job_list_view);
    }

    @Override
    protected void initView() {
        setTitle("设置职业");
        ivLeft.setVisibility(View.VISIBLE);
        btRight.setVisibility(View.VISIBLE);
        btRight.setText("保存");
        btRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveJob();
            }
        });
    }

    @Override
    protected void initData() {
        // The activity must be started with a Serializable "office" extra, because initData
        // dereferences it without a check.
        office = (OfficeBean) getIntent().getExtras().getSerializable("office");
        getJobList(office.getCareerId());
    }

    @Override
    protected void setListener() {
        lv_job.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The saved index and the adapter's highlighted row are set together, so the row
                // shown as selected is the one saveJob sends.
                curSelect = position;
                adapter.setSeclection(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** 获取行业下的职业 */
    private void getJobList(String paterId) {
        HashMap<String, Object> postParams = new HashMap<>();
        // The industry's careerId is sent as the parent id of the careers to list.
        postParams.put("paterId", paterId);
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(postParams, UrlUtil.getUserOffice, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject response) {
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
        if (jsonArray != null && jsonArray.size() > 0) {
            jobs.clear();
            // The array is converted back to a string and parsed into OfficeBean objects. Each one
            // is reduced to a Type of id and description for the shared adapter.
            for (OfficeBean bean : JSON.parseArray(jsonArray.toString(), OfficeBean.class)) {
                jobs.add(new Type(bean.getCareerId(), bean.getDescribe()));
            }
            // A new adapter is built per load, so adapter is null until the list first arrives.
            adapter = new ProTypeAdapter(this, jobs);
            lv_job.setAdapter(adapter);
        } else {
            // An empty or missing list shows a toast, and jobs keeps its previous contents.
            ToastUtil.showToast(this, "获取数据失败 ！");
        }
    }

    /** 保存所选职业 */
    private void saveJob() {
        // Saving is refused until a row has been tapped.
        if (curSelect == -1) {
            ToastUtil.showToast(context, "请选择职业");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        // Maps the position to its id; for example, curSelect 2 sends the id of the third row.
        map.put("careerId", jobs.get(curSelect).getTypeId());
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        // The chosen id is sent as careerId to the user-info update endpoint.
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
