/*
 * Room picker for one hotel. onCreate reads hotelId and isAdd, binds the views, then requests the
 * room list. The reply stores the hotel header fields and fills dataList with one
 * HotelRoomListDataSet per room, shared with the adapter along with the handler, which can be
 * posted ROOM_FULL_NOTIFICATION. The confirm button collects rooms whose state is 2. If isAdd is
 * set, it returns them as this activity's result. Otherwise it opens MakeHotelRoomOrderActivity
 * with them and the hotel header values.
 */
package com.zennora.wifidemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.adapter.HotelRoomListAdapter;
import com.zennora.wifidemo.entity.HotelRoomListDataSet;

import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 酒店房间列表：勾选房型后下单
 * <p>
 * intent: hotelId(int) 酒店ID；isAdd(boolean) 为true时由下单页打开，选好的房型以selectedList返回给下单页
 */
public class HotelRoomListActivity extends Activity {

    private static final String TAG = "HotelRoomListActivity";

    /** 房型已满 */
    public static final int ROOM_FULL_NOTIFICATION = 1;

    private TextView textView_hotelName;
    private ListView listView;
    private Button button_sure;

    private HotelRoomListAdapter hotelRoomListAdapter;
    private List<HotelRoomListDataSet> dataList;

    /**
     * The extras default to 0 and false when absent, and hotelId 0 is then sent to the server as
     * is.
     */
    private int hotelId = 0;
    private boolean isAdd = false;
    /**
     * Filled by the room-list reply and passed on unchanged to the order screen; they stay empty
     * strings until that reply arrives.
     */
    private String hotelImg = "";
    private String hotelName = "";
    private String hotelTitle = "";

    /**
     * Only ROOM_FULL_NOTIFICATION shows a toast; any other message is passed to the superclass and
     * otherwise ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ROOM_FULL_NOTIFICATION) {
                Toast.makeText(HotelRoomListActivity.this, "该房型已订满!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hotel_room_list);

        hotelId = getIntent().getIntExtra("hotelId", 0);
        isAdd = getIntent().getBooleanExtra("isAdd", false);

        // initViews labels the button from isAdd, so isAdd must be read before it runs.
        initViews();

        dataList = new ArrayList<HotelRoomListDataSet>();
        hotelRoomListAdapter = new HotelRoomListAdapter(this, dataList, handler);
        listView.setAdapter(hotelRoomListAdapter);

        //确定：把勾选的房型带到下单页
        button_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<HotelRoomListDataSet> selectedList = new ArrayList<HotelRoomListDataSet>();
                for (int i = 0; i < dataList.size(); i++) {
                    // Only state 2 counts as chosen, while this class itself only sets 0 or 1;
                    // e.g. states [1, 2, 0, 2] select the second and fourth rooms.
                    if (dataList.get(i).getRoomState() == 2) {
                        selectedList.add(dataList.get(i));
                    }
                }
                // With nothing chosen the user gets a toast and stays on this screen.
                if (selectedList.size() == 0) {
                    Toast.makeText(HotelRoomListActivity.this, "请先选择房型!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isAdd) { //继续添加：返回下单页
                    Intent data = new Intent();
                    // The ArrayList goes in as a Serializable extra, so its elements must
                    // serialize for the intent to be delivered.
                    data.putExtra("selectedList", selectedList);
                    setResult(RESULT_OK, data);
                    // The caller gets RESULT_OK with selectedList; leaving by the back button
                    // finishes without setting a result.
                    finish();
                } else {
                    Intent intent = new Intent(HotelRoomListActivity.this, MakeHotelRoomOrderActivity.class);
                    intent.putExtra("selectedList", selectedList);
                    intent.putExtra("hotelId", hotelId);
                    intent.putExtra("hotelImg", hotelImg);
                    intent.putExtra("hotelName", hotelName);
                    intent.putExtra("hotelTitle", hotelTitle);
                    // This screen stays open underneath, so coming back shows the same list and
                    // selection.
                    startActivity(intent);
                }
            }
        });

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
                JSONObject data = jsonResult.getJSONObject("data");
                JSONObject hotel = data.getJSONObject("hotel");
                hotelImg = hotel.getString("hotelImg");
                hotelName = hotel.getString("hotelName");
                hotelTitle = hotel.getString("hotelTitle");
                textView_hotelName.setText(hotelName);

                // 有空房的房型可勾选(1)，订满的房型不可选(0)
                dataList.clear();
                JSONArray roomList = data.getJSONArray("roomList");
                for (int i = 0; i < roomList.size(); i++) {
                    JSONObject room = roomList.getJSONObject(i);
                    dataList.add(new HotelRoomListDataSet(room.getIntValue("roomId"), room.getIntValue("roomCount") > 0 ? 1 : 0,
                            room.getString("roomImg"), room.getString("roomName"), room.getString("sellPrice"),
                            room.getString("marketPrice")));
                }
                // Refreshes the adapter after the same list instance has been refilled.
                hotelRoomListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int state) {
                // State 11012 gets its own message; on failure the list stays as it was.
                Toast.makeText(HotelRoomListActivity.this, state == 11012 ? "酒店不存在!" : "获取房间列表失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        textView_hotelName = (TextView) findViewById(R.id.textView_hotelName);
        listView = (ListView) findViewById(R.id.listView);
        button_sure = (Button) findViewById(R.id.button_sure);
        // The button reads "确定" when returning rooms to the order page and "下一步" when starting a
        // new order.
        button_sure.setText(isAdd ? "确定" : "下一步");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelRoomListActivity.this.finish();
            }
        });
    }
}
