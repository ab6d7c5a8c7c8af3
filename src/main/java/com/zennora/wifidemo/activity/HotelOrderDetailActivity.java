/*
 * Screen that loads one hotel order by its flowCode and the logged-in user's id, then fills the
 * header, room list and total from the reply. The whole order JSON is kept in a field after
 * loading. The pay button passes that JSON on to HotelOrderPaymentActivity, and the QR button
 * reads the guest name and mobile from it to build HotelOrderQrPopWindow. Which of the two buttons
 * is visible depends on orderState, so once the data is in only one of them is offered.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.HotelOrderPaymentListAdapter;
import com.zennora.wifidemo.entity.HotelOrderPaymentDataSet;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 酒店订单详情：订单状态、酒店、入住人、房间和总价；未支付可去支付，已支付可出示入住二维码
 * <p>
 * intent: flowCode 订单号
 */
public class HotelOrderDetailActivity extends Activity {

    private static final String TAG = "HotelOrderDetailActivity";

    private ImageView imageView_hotelIcon;
    private TextView textView_flowCode, textView_orderState, textView_hotelName, textView_address,
            textView_guest, textView_totalMoney;
    private ListView listView;
    private Button button_pay, button_qrCode;

    /**
     * Overwritten from the intent in onCreate; if the extra is absent getStringExtra gives null
     * and the header reads "订单号：null".
     */
    private String flowCode = "";
    /**
     * Null until the order request succeeds; the pay and QR listeners both read it, so they rely
     * on a successful load.
     */
    private JSONObject order;
    private List<HotelOrderPaymentDataSet> dataList;
    private HotelOrderPaymentListAdapter hotelOrderPaymentListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hotel_order_detail);

        flowCode = getIntent().getStringExtra("flowCode");

        // Views must be bound before the order number is written into textView_flowCode on the
        // next line.
        initViews();
        textView_flowCode.setText("订单号：" + flowCode);

        // The adapter starts on an empty list; onSuccess clears and fills this same instance, then
        // notifies.
        dataList = new ArrayList<HotelOrderPaymentDataSet>();
        hotelOrderPaymentListAdapter = new HotelOrderPaymentListAdapter(this, dataList);
        listView.setAdapter(hotelOrderPaymentListAdapter);

        initData();
    }

    private void initData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The request needs both the current user's id and the order number.
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        params.put("flowCode", flowCode);

        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.commonPostRequest(params, UrlUtil.getHotelOrderInfoUrl, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                order = jsonResult.getJSONObject("data");
                // Only orderState 1 counts as paid; any other value, including a missing key
                // (getIntValue gives 0), shows as unpaid.
                boolean isPaid = order.getIntValue("orderState") == 1;
                textView_orderState.setText(isPaid ? "已支付" : "待支付");
                WifiApplication.getInstance().getImageLoader().displayImage(order.getString("hotelImg"), imageView_hotelIcon);
                textView_hotelName.setText(order.getString("hotelName"));
                textView_address.setText(order.getString("address"));
                textView_guest.setText("入住人：" + order.getString("userName") + "  " + order.getString("mobile"));
                // The amount is shown as the returned string with a yen sign in front, e.g.
                // "128.00" becomes "¥128.00".
                textView_totalMoney.setText("¥" + order.getString("amount"));

                dataList.clear();
                JSONArray roomList = order.getJSONArray("roomList");
                for (int i = 0; i < roomList.size(); i++) {
                    JSONObject room = roomList.getJSONObject(i);
                    dataList.add(new HotelOrderPaymentDataSet(room.getString("roomImg"), room.getString("roomName"),
                            room.getString("salePrice"), room.getIntValue("roomCount"), room.getIntValue("nightCount"),
                            room.getString("checkInDate"), room.getString("checkOutDate")));
                }
                hotelOrderPaymentListAdapter.notifyDataSetChanged();

                // Exactly one action button is shown after loading: pay for an unpaid order, the
                // QR code for a paid one.
                button_pay.setVisibility(isPaid ? View.GONE : View.VISIBLE);
                button_qrCode.setVisibility(isPaid ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int state) {
                // State 11012 gets its own message; on any failure the views keep their layout
                // defaults.
                Toast.makeText(HotelOrderDetailActivity.this, state == 11012 ? "订单不存在!" : "获取订单信息失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        imageView_hotelIcon = (ImageView) findViewById(R.id.imageView_hotelIcon);
        textView_flowCode = (TextView) findViewById(R.id.textView_flowCode);
        textView_orderState = (TextView) findViewById(R.id.textView_orderState);
        textView_hotelName = (TextView) findViewById(R.id.textView_hotelName);
        textView_address = (TextView) findViewById(R.id.textView_address);
        textView_guest = (TextView) findViewById(R.id.textView_guest);
        listView = (ListView) findViewById(R.id.listView);
        textView_totalMoney = (TextView) findViewById(R.id.textView_totalMoney);
        button_pay = (Button) findViewById(R.id.button_pay);
        button_qrCode = (Button) findViewById(R.id.button_qrCode);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelOrderDetailActivity.this.finish();
            }
        });

        //去支付
        button_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HotelOrderDetailActivity.this, HotelOrderPaymentActivity.class);
                // The full order goes over as a JSON string, from which the payment screen reads
                // hotelImg, hotelName, flowCode, amount and roomList. This screen then closes,
                // because a confirmed payment opens a fresh detail screen.
                intent.putExtra("orderData", order.toJSONString());
                startActivity(intent);
                finish();
            }
        });

        //入住二维码
        button_qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order number comes from the intent, while the guest name and mobile come
                // from the loaded order.
                HotelOrderQrPopWindow hotelOrderQrPopWindow = new HotelOrderQrPopWindow(HotelOrderDetailActivity.this,
                        flowCode, order.getString("userName"), order.getString("mobile"));
                // The decor view's root serves as the anchor; showPopupWindow toggles, so this
                // call shows the popup when it is hidden.
                hotelOrderQrPopWindow.showPopupWindow(getWindow().getDecorView().getRootView());
            }
        });
    }
}
