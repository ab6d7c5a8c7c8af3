/*
 * Shows a ticket order that arrives as a JSON string extra named "data" and starts a payment task
 * when the confirm control is tapped. A broadcast receiver for the "WXPay" action is registered
 * while the views are set up and unregistered in onDestroy. For each broadcast it opens a result
 * pop-up anchored on the screen's root view. isPay asks the server whether the order is paid and
 * forwards the outcome as a message to myHandler. The handler clears the dialog, then opens the
 * success screen or shows a toast. The click handler, isPay and the receiver all read the order's
 * flowCode from data, so they depend on initData having parsed it.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTask.WXPayTask;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.TelePhoneInfo;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

public class TicketsPayActivity extends TitleActivity {
    private static String TAG = TicketsPayActivity.class.getSimpleName();
    private Context context = this;
    private JSONObject data;
    private PayCallBackReceiver payCallBackReceiver;
    private TicketPayResultPopWindow ticketPayResultPopWindow;
    /**
     * Created with no looper argument, this handler runs on the thread that builds the activity.
     * Network callbacks therefore reach the UI through it.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is removed before the switch, so it is cleared for success, failure and
            // any other message code alike.
            DialogUtil.removeDialog(context);
            switch (msg.what) {
                // Code 10 comes from isPay's success callback; the attached JSON is not read here.
                case 10:
                    Intent intent = new Intent(context, TicketPaySuccessActivity.class);
                    context.startActivity(intent);
                    break;
                case 11:
                    String toastStr = "未知错误";
                    // msg.obj holds the boxed int state from onFail. A state of 1 or -1 gives the
                    // same failure text, and any other, say 500, keeps the unknown-error default.
                    switch ((int)msg.obj){
                        case 1:
                            toastStr = "支付不成功";
                            break;
                        case -1:
                            toastStr = "支付不成功";
                            break;
                        default:
                            break;
                    }
                    ToastUtil.showToast(context, toastStr);
                    break;
            }
        }
    };
    @BindView(R.id.ticket_order_id)
    TextView ticketOrderId;
    @BindView(R.id.ticket_order_image)
    ImageView ticketOrderImage;
    @BindView(R.id.ticket_order_name)
    TextView ticketOrderName;
    @BindView(R.id.ticket_order_count)
    TextView ticketOrderCount;
    @BindView(R.id.ticket_order_amount)
    TextView ticketOrderAmount;
    @BindView(R.id.ticket_order_real_amount)
    TextView ticketOrderRealAmount;
    @BindView(R.id.ticket_order_sure)
    LinearLayout ticketOrderSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViewId() {

    }

    @Override
    protected void initView() {
        // The layout is inflated without a parent and handed to the base class before
        // ButterKnife.bind, because bind finds views in the activity and fails on any that are not
        // yet attached.
        View layout = View.inflate(this, R.layout.activity_tickets_pay, null);
        addView(layout);
        ButterKnife.bind(this);
        setTitle("订单支付");
        ivLeft.setVisibility(View.VISIBLE);
        payCallBackReceiver = new PayCallBackReceiver();
        // The action string must match the one the payment result is broadcast with; the matching
        // unregister is in onDestroy.
        registerReceiver(payCallBackReceiver, new IntentFilter("WXPay"));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The JSON carries the keys read below: flowCode, imgurl, ticketName, ticketType,
        // ticketCount and amount.
        data = JSONObject.parseObject(intent.getExtras().getString("data"));
        ticketOrderId.setText("订单号:" + data.getString("flowCode"));
        WifiApplication.getInstance().display(data.getString("imgurl"), ticketOrderImage);
        // For example, ticketName "Park" and ticketType "Adult" display as "Park(Adult)等".
        ticketOrderName.setText(data.getString("ticketName") + "(" + data.getString("ticketType") + ")等");
        ticketOrderCount.setText("数量:" + data.getString("ticketCount"));
        ticketOrderAmount.setText("￥" + data.getString("amount"));
        // The same amount appears twice: prefixed with a yuan sign above, and followed by 元 here.
        ticketOrderRealAmount.setText(data.getString("amount") + "元");
    }

    @Override
    protected void setListener() {
    }

    /**
     * Posts the order's flowCode as order_id with the loading flag set; the handler removes the
     * dialog in both outcomes.
     */
    public void isPay() {
        HashMap<String, Object> postParam = new HashMap<String, Object>();
        postParam.put("order_id", data.getString("flowCode"));
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(postParam, UrlUtil.wxIsPay, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The result goes through a Message instead of touching views directly, so the UI
                // work runs on myHandler's thread.
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 10;
                myHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state) {
                Message message = new Message();
                message.what = 11;
                // The int state is boxed into an Integer; handleMessage casts it back.
                message.obj = state;
                myHandler.sendMessage(message);
            }
        });
    }

    @OnClick(R.id.ticket_order_sure)
    public void onClick() {
        // The device's IP is passed to the payment task along with the order code.
        TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(WifiApplication.getInstance(), "");
        WXPayTask wxPayTask = new WXPayTask(context, data.getString("flowCode"), phoneInfo.getIp());
        wxPayTask.start();
    }

    private static View getRootView(Activity context)
    {
        // Returns the first child of the activity's content frame, the top of its own layout,
        // which serves as the pop-up anchor.
        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
    }

    public class PayCallBackReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast builds a fresh pop-up from the intent's extras and the order code,
            // replacing the previous reference in the field.
            ticketPayResultPopWindow = new TicketPayResultPopWindow(TicketsPayActivity.this, intent.getExtras(), data.getString("flowCode"));
            ticketPayResultPopWindow.showPopupWindow(getRootView(TicketsPayActivity.this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration made while the views are set up.
        unregisterReceiver(payCallBackReceiver);
    }
}
