/*
 * Payment screen for one hotel order. The order JSON arrives as an intent string and is parsed
 * once in onCreate; its fields fill the header and room list, and its flowCode is reused for the
 * pay task and the server check. Pressing pay starts WXPayTask, and the result comes back as a
 * "WXPay" broadcast to the receiver registered in onCreate. On code 0 the receiver calls isPay to
 * ask the server; a confirmed payment opens HotelOrderDetailActivity for the same flowCode and
 * closes this screen. The receiver is unregistered in onDestroy.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTask.WXPayTask;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.HotelOrderPaymentListAdapter;
import com.zennora.wifidemo.entity.HotelOrderPaymentDataSet;
import com.zennora.wifidemo.model.TelePhoneInfo;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 酒店订单支付：订单的房间和总价，微信支付；微信回调(WXPay广播)后向服务器确认是否已支付
 * <p>
 * intent: orderData 预定成功后服务器返回的订单json
 */
public class HotelOrderPaymentActivity extends Activity {

    private static final String TAG = "HotelOrderPaymentActivity";

    private ImageView imageView_hotelIcon;
    private TextView textView_hotelName, textView_flowCode, textView_totalMoney;
    private ListView listView;
    private Button button_pay;

    /**
     * Parsed from the "orderData" extra; every later step reads from it, and its flowCode is the
     * key shared by the pay task and the confirmation request.
     */
    private JSONObject orderData;
    private List<HotelOrderPaymentDataSet> dataList;
    private HotelOrderPaymentListAdapter hotelOrderPaymentListAdapter;
    private PayCallBackReceiver payCallBackReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hotel_order_payment);

        initViews();

        orderData = JSON.parseObject(getIntent().getStringExtra("orderData"));
        WifiApplication.getInstance().getImageLoader().displayImage(orderData.getString("hotelImg"), imageView_hotelIcon);
        textView_hotelName.setText(orderData.getString("hotelName"));
        textView_flowCode.setText("订单号：" + orderData.getString("flowCode"));
        textView_totalMoney.setText("¥" + orderData.getString("amount"));

        // The list is filled before the adapter is created, so no notify call is needed here.
        dataList = new ArrayList<HotelOrderPaymentDataSet>();
        JSONArray roomList = orderData.getJSONArray("roomList");
        for (int i = 0; i < roomList.size(); i++) {
            JSONObject room = roomList.getJSONObject(i);
            dataList.add(new HotelOrderPaymentDataSet(room.getString("roomImg"), room.getString("roomName"),
                    room.getString("salePrice"), room.getIntValue("roomCount"), room.getIntValue("nightCount"),
                    room.getString("checkInDate"), room.getString("checkOutDate")));
        }
        hotelOrderPaymentListAdapter = new HotelOrderPaymentListAdapter(this, dataList);
        listView.setAdapter(hotelOrderPaymentListAdapter);

        payCallBackReceiver = new PayCallBackReceiver();
        // Registered here and unregistered in onDestroy, so pay results are received only while
        // this activity exists; the two calls must stay paired.
        registerReceiver(payCallBackReceiver, new IntentFilter("WXPay"));

        //微信支付
        button_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The IP from getPhoneInfo is passed to WXPayTask together with the order number.
                TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(WifiApplication.getInstance(), "");
                WXPayTask wxPayTask = new WXPayTask(HotelOrderPaymentActivity.this, orderData.getString("flowCode"), phoneInfo.getIp());
                wxPayTask.start();
            }
        });
    }

    /**
     * 向服务器确认订单是否已支付：已支付则打开订单详情
     */
    public void isPay() {
        HashMap<String, Object> postParam = new HashMap<String, Object>();
        // The confirmation request sends the order number under the key order_id.
        postParam.put("order_id", orderData.getString("flowCode"));
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.commonPostRequest(postParam, UrlUtil.wxIsPay, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                // Reaching onSuccess alone counts as paid; the reply body is not inspected.
                Toast.makeText(HotelOrderPaymentActivity.this, "支付成功!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(HotelOrderPaymentActivity.this, HotelOrderDetailActivity.class);
                intent.putExtra("flowCode", orderData.getString("flowCode"));
                startActivity(intent);
                // finish drops the payment screen from the back stack, so going back from the
                // detail screen does not return to this pay button.
                finish();
            }

            @Override
            public void onFail(int state) {
                // A failed check keeps the screen open so the user can press pay again.
                Toast.makeText(HotelOrderPaymentActivity.this, "支付不成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 微信支付结果：code为0时向服务器确认，其他为取消或失败
     */
    public class PayCallBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Succeeds only when extras exist and the int "code" is 0; missing extras or a missing
            // code (default -1), or e.g. code -2, all lead to the failure toast.
            if (intent.getExtras() != null && intent.getExtras().getInt("code", -1) == 0) {
                isPay();
            } else {
                Toast.makeText(HotelOrderPaymentActivity.this, "支付不成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initViews() {
        imageView_hotelIcon = (ImageView) findViewById(R.id.imageView_hotelIcon);
        textView_hotelName = (TextView) findViewById(R.id.textView_hotelName);
        textView_flowCode = (TextView) findViewById(R.id.textView_flowCode);
        listView = (ListView) findViewById(R.id.listView);
        textView_totalMoney = (TextView) findViewById(R.id.textView_totalMoney);
        button_pay = (Button) findViewById(R.id.button_pay);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelOrderPaymentActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(payCallBackReceiver);
    }
}
