/*
 * Loads one hotel by the "hotelId" extra, fills the header views, finds the lowest room sell
 * price, and enables booking only when some room has a count above zero. The phone number starts
 * from the "phoneNumber" extra and is replaced by the server's number when that is non-empty;
 * tapping it opens the dialer. Booking opens HotelRoomListActivity with the same hotel id. The
 * views must be found before the request starts, because the response handler writes into them.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

/**
 * 酒店详情：酒店图片、名称、简介、地址、电话和最低房价，“预订”进入房间列表
 * <p>
 * intent: hotelId(int) 酒店ID，phoneNumber 联系电话（服务器没有酒店电话时显示）
 */
public class HotelDetailActivity extends Activity {

    private static final String TAG = "HotelDetailActivity";

    private ImageView imageView_hotelIcon;
    private TextView textView_hotelName, textView_hotelIntroduce, textView_address, textView_phone,
            textView_lowestPrice;
    private Button button_bookRoom;

    /**
     * 0 when the extra is missing, and it is still sent in that case.
     */
    private int hotelId = 0;
    /**
     * getStringExtra returns null when the extra is missing, replacing the empty default; the dial
     * handler checks for null.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hotel_detail);

        hotelId = getIntent().getIntExtra("hotelId", 0);
        phoneNumber = getIntent().getStringExtra("phoneNumber");

        // initViews must run first: the response handler writes into these views, and the booking
        // button must already be disabled while data loads.
        initViews();
        initData();
    }

    private void initData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("hotelId", hotelId);

        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.commonPostRequest(params, UrlUtil.getHotelRoomListUrl, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                // A successful response is expected to carry "data" with a "hotel" object and a
                // "roomList" array.
                JSONObject data = jsonResult.getJSONObject("data");
                JSONObject hotel = data.getJSONObject("hotel");
                WifiApplication.getInstance().getImageLoader().displayImage(hotel.getString("hotelImg"), imageView_hotelIcon);
                textView_hotelName.setText(hotel.getString("hotelName"));
                textView_hotelIntroduce.setText(hotel.getString("hotelTitle"));
                textView_address.setText(hotel.getString("address"));
                // The server phone overrides the extra only when non-empty; otherwise the number
                // from the intent stays.
                if (hotel.getString("phone") != null && !hotel.getString("phone").equals("")) {
                    phoneNumber = hotel.getString("phone");
                }
                textView_phone.setText(phoneNumber);

                //最低房价，没有空房时不可预订
                JSONArray roomList = data.getJSONArray("roomList");
                // The lowest price keeps the server's own string for display and is compared
                // numerically on each pass. Example: prices "300", "199.5" and "250" give "199.5",
                // shown as ¥199.5 with the "from" suffix. Rooms with no vacancy still count toward
                // the minimum.
                String lowestPrice = null;
                boolean haveRoom = false;
                for (int i = 0; i < roomList.size(); i++) {
                    JSONObject room = roomList.getJSONObject(i);
                    if (lowestPrice == null || room.getDoubleValue("sellPrice") < Double.parseDouble(lowestPrice)) {
                        lowestPrice = room.getString("sellPrice");
                    }
                    // One room with a count above zero is enough to allow booking.
                    if (room.getIntValue("roomCount") > 0) {
                        haveRoom = true;
                    }
                }
                // An empty room list shows the no-rooms text and leaves booking disabled.
                textView_lowestPrice.setText(lowestPrice == null ? "暂无房型" : "¥" + lowestPrice + "起");
                button_bookRoom.setEnabled(haveRoom);
                button_bookRoom.setText(haveRoom ? "预订" : "已满房");
            }

            @Override
            public void onFail(int state) {
                // 11012 means the hotel does not exist and other codes show a generic message; the
                // booking button stays disabled from initViews.
                Toast.makeText(HotelDetailActivity.this, state == 11012 ? "酒店不存在!" : "获取酒店信息失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        imageView_hotelIcon = (ImageView) findViewById(R.id.imageView_hotelIcon);
        textView_hotelName = (TextView) findViewById(R.id.textView_hotelName);
        textView_hotelIntroduce = (TextView) findViewById(R.id.textView_hotelIntroduce);
        textView_address = (TextView) findViewById(R.id.textView_address);
        textView_phone = (TextView) findViewById(R.id.textView_phone);
        textView_lowestPrice = (TextView) findViewById(R.id.textView_lowestPrice);
        button_bookRoom = (Button) findViewById(R.id.button_bookRoom);
        // Disabled until a response reports a free room, so booking cannot start before data loads
        // or after a failure.
        button_bookRoom.setEnabled(false);
        textView_phone.setText(phoneNumber);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelDetailActivity.this.finish();
            }
        });

        //拨打酒店电话
        textView_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty number does nothing.
                if (phoneNumber != null && !phoneNumber.equals("")) {
                    // ACTION_DIAL opens the dialer with the number filled in and places no call by
                    // itself.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
                }
            }
        });

        //预订：选择房型
        button_bookRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HotelDetailActivity.this, HotelRoomListActivity.class);
                // Passes the same id, 0 included when the extra was missing.
                intent.putExtra("hotelId", hotelId);
                startActivity(intent);
            }
        });
    }
}
