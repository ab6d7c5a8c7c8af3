/*
 * Lists the tickets of one order, identified by the flowCode extra of the starting intent, and
 * lets a ticket be refunded. getTicketData posts the flowCode on first load and on every
 * pull-to-refresh. Its callbacks hand the JSON or the failure state to myHandler, which stops the
 * spinner and fills the list through TicketsRefundAdapter. refund is public so other code holding
 * this activity can call it. It posts the ticket code and user id and reports through
 * applyHandler, which shows the server's tip and reloads the list when returnCode is true.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.TicketsRefundAdapter;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门票记录页面
 */
public class TicketRefundActivity extends TitleWhiteActivity {


    /**
     * Filled by ButterKnife.bind in findViewId and null before that call.
     */
    @BindView(R.id.ticket_refund_list_view)
    ListView ticketRefundListView;
    @BindView(R.id.swipeRefreshLayout_netList)
    SwipeRefreshLayout swipeRefreshLayoutNetList;
    private static final String TAG = "TicketRefundActivity";
    /**
     * Assigned this when the instance is built, so it is already usable inside findViewId, before
     * any other setup method runs.
     */
    private Context context = this;
    private TicketsRefundAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViewId() {
        addView(View.inflate(context,R.layout.activity_ticket_refund,null));
        // Must come after addView so the bound ids exist in the content; the two lines below
        // dereference swipeRefreshLayoutNetList and would fail if binding had not run first.
        ButterKnife.bind(this);

        // 设置刷新进度样式
        this.swipeRefreshLayoutNetList.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // 监听,刷新
        this.swipeRefreshLayoutNetList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reads flowCode from the intent again on every pull and sends the same request as
                // the first load.
                getTicketData(getIntent().getExtras().getString("flowCode"));
            }
        });
    }

    @Override
    protected void initView() {
        setTitle("门票二维码");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // The request is sent with isShowDialog false, so this first load is not tied to a dialog.
        getTicketData(getIntent().getExtras().getString("flowCode"));
    }

    @Override
    protected void setListener() {

    }

    /**
     * 门票记录的消息处理
     */
    private Handler myHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both the dialog removal and setRefreshing(false) run for every message, so the
            // spinner stops whether the load succeeded or failed.
            DialogUtil.removeDialog(context);
            // 停止刷新进度
            swipeRefreshLayoutNetList.setRefreshing(false);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    handleData(jsonObj);
                    break;
                case 11:
                    String toastStr;
                    // obj holds the int state boxed by onFail; any value other than the two cases
                    // below gets the generic text.
                    Integer state_11 = (Integer) msg.obj;
                    switch (state_11) {
                        case 10001:
                            // 参数不正确
                            toastStr = "参数不正确";
                            break;
                        case 14003:
                            // 购票失败
                            toastStr = "购票失败";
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

    private void getTicketData(String flowCode){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("flowCode",flowCode);
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = false;
        baseNetworkAction.commonPostRequest(map, UrlUtil.getTicketRefundData,
                new BaseHandler(context) {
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
                        message.obj = state;
                        myHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Builds a new adapter from the "data" array on each successful load; a missing or empty array
     * leaves the previous adapter and rows on screen, so a refresh that returns no tickets does
     * not clear the list.
     */
    private void handleData(JSONObject jsonObj){
        Log.d(TAG,jsonObj.toString());
        JSONArray ticketArray = jsonObj.getJSONArray("data");
        if(ticketArray!=null&&ticketArray.size()>0){
            List<JSONObject> ticketList = new ArrayList<JSONObject>();
            // Copies each element as a JSONObject, so an array of 3 tickets becomes a list of 3
            // objects in server order.
            for(int i =0;i<ticketArray.size();i++){
                ticketList.add(ticketArray.getJSONObject(i));
            }
            adapter = new TicketsRefundAdapter(context,ticketList);
            ticketRefundListView.setAdapter(adapter);
        }
    }
    /**
     * 申请退款
     * @param ticketCode 门票实体编号
     */
    public void refund(String ticketCode){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ticketCode", ticketCode);
        // The user id comes from the application singleton, the same source used for joining a
        // group.
        map.put("userId",WifiApplication.getInstance().getUserId_2());
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(map, UrlUtil.ticketRefund,
                new BaseHandler(context) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Message message = new Message();
                        message.obj = jsonObject;
                        message.what = 10;
                        applyHandler.sendMessage(message);
                    }

                    @Override
                    public void onFail(int state) {
                        Message message = new Message();
                        message.what = 11;
                        message.obj = state;
                        applyHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Handles refund replies separately from list loads, so a refund outcome never replaces the
     * list directly; it only triggers a reload.
     */
    private Handler applyHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.removeDialog(context);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    // A reply delivered to onSuccess can still carry state 14003; the server's
                    // message is then shown and the list is not reloaded.
                    if(jsonObj.getIntValue("state")==14003){
                        Toast.makeText(TicketRefundActivity.this,jsonObj.getString("message"),Toast.LENGTH_SHORT).show();
                    }else{

                        // In any other success reply, "data" holds the "tip" text shown to the
                        // user and the "returnCode" flag that decides whether the list is fetched
                        // again with the same flowCode.
                        JSONObject data = jsonObj.getJSONObject("data");
                        ToastUtil.showToast(context, data.getString("tip"));
                        if(data.getBoolean("returnCode")){
                            getTicketData(getIntent().getExtras().getString("flowCode"));
                        }
                    }
                    break;
                case 11:
                    // Only state 10001 has its own text here; every other failure state shows the
                    // generic message.
                    Integer state_11 = (Integer) msg.obj;
                    String toastStr;
                    switch (state_11) {
                        case 10001:
                            // 参数不正确
                            toastStr = "参数不正确";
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
}
