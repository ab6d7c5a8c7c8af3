/*
 * Full-screen popup that fetches hotels near the current location and lists them. The constructor
 * inflates the layout and wires the adapter to the shared dataList. It then starts the request at
 * once, so the list fills asynchronously after construction, and showPopupWindow only displays the
 * window. The adapter is given the handler; a NAVIGATION_ITEM_CLICK message carrying a
 * HotelListDataSet makes the window broadcast that hotel's position and close. Tapping a row
 * instead starts HotelDetailActivity with the hotel's id and phone.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.HotelListAdapter;
import com.zennora.wifidemo.entity.HotelListDataSet;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 附近酒店列表的弹窗：点击酒店打开酒店详情，点击“领航”把酒店位置广播给出行页(HOTEL_NAVIGATION)
 */
public class HotelListPopWindow extends PopupWindow {

    private static final String TAG = "HotelListPopWindow";
    /**
     * The msg.what value the handler reacts to; whoever sends it must put the chosen
     * HotelListDataSet in msg.obj, which the handler casts without checking.
     */
    public static final int NAVIGATION_ITEM_CLICK = 1;

    private Context context;
    private View rootView;
    private LinearLayout linearLayout_background;
    private ListView listView;
    private TextView textView_empty;

    /**
     * Shared with the adapter and the row click listener; it is cleared and refilled in place, so
     * the adapter keeps pointing at the live data and positions line up with rows.
     */
    private List<HotelListDataSet> dataList;
    private HotelListAdapter hotelListAdapter;

    public HotelListPopWindow(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.popwindow_hotel_list, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Giving the PopupWindow a background lets it handle outside touches and the back key for
        // dismissal.
        setBackgroundDrawable(new BitmapDrawable());

        linearLayout_background = (LinearLayout) rootView.findViewById(R.id.linearLayout_background);
        listView = (ListView) rootView.findViewById(R.id.listView);
        textView_empty = (TextView) rootView.findViewById(R.id.textView_empty);

        dataList = new ArrayList<HotelListDataSet>();
        // handler is a field initialised at its declaration, and Java runs field initializers
        // before the constructor body, so it is already non-null here.
        hotelListAdapter = new HotelListAdapter(context, dataList, handler);
        listView.setAdapter(hotelListAdapter);

        // The background layout fills the whole MATCH_PARENT window, so a tap on it closes the
        // popup.
        linearLayout_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelListPopWindow.this.dismiss();
            }
        });

        //选中某个酒店后，打开该酒店的详情页
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HotelListPopWindow.this.context, HotelDetailActivity.class);
                // position indexes dataList directly, which holds because the adapter was built on
                // this same list.
                intent.putExtra("hotelId", dataList.get(position).getHotelId());
                intent.putExtra("phoneNumber", dataList.get(position).getPhone());
                HotelListPopWindow.this.context.startActivity(intent);
            }
        });

        // Called last so that the list, adapter and textView_empty all exist before the response
        // callback touches them.
        initData();
    }

    //按当前位置获取附近的酒店
    private void initData() {
        // Without a location fix no request is sent, the list stays empty and textView_empty keeps
        // whatever visibility the layout gives it.
        if (!WifiApplication.canLocation()) {
            Toast.makeText(context, "定位失败，无法获取附近酒店!", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("lat", WifiApplication.getmCurrLocal_Lat());
        params.put("lon", WifiApplication.getmCurrLocal_Lng());

        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        // The reply arrives through the BaseHandler callbacks: onSuccess rebuilds the list, while
        // onFail only shows a toast and leaves any rows already shown.
        baseNetworkAction.commonPostRequest(params, UrlUtil.getHotelListUrl, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                dataList.clear();
                JSONArray hotelList = jsonResult.getJSONArray("data");
                for (int i = 0; i < hotelList.size(); i++) {
                    JSONObject hotel = hotelList.getJSONObject(i);
                    // The distance is worked out on the device from lat/lon read as doubles, while
                    // the same coordinates are also kept as strings for the navigation broadcast;
                    // fastjson's getIntValue, getDoubleValue and getBooleanValue give 0 or false
                    // for missing keys.
                    dataList.add(new HotelListDataSet(hotel.getIntValue("hotelId"), hotel.getString("hotelImg"),
                            hotel.getString("hotelName"), hotel.getString("phone"),
                            CYWXTools.getDistanceFromMyocation(hotel.getDoubleValue("lat"), hotel.getDoubleValue("lon")),
                            hotel.getBooleanValue("haveRoom"), hotel.getString("salePrice"),
                            hotel.getString("lat"), hotel.getString("lon")));
                }
                hotelListAdapter.notifyDataSetChanged();
                // The empty hint appears only when the server returned no hotels, e.g. data: []
                // gives size 0 and VISIBLE; any row hides it.
                textView_empty.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int state) {
                // State 11008 gets its own message; every other failure code gets the generic one.
                Toast.makeText(context, state == 11008 ? "参数传递错误" : "获取酒店列表失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showPopupWindow(View view) {
        // Anchored at the bottom of the given view's window; with MATCH_PARENT width and height
        // the popup covers the whole screen.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 列表项的“领航”按钮：把酒店的位置广播给出行页，由出行页在地图上显示
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is passed to the superclass and otherwise ignored.
            if (msg.what == NAVIGATION_ITEM_CLICK) {
                HotelListDataSet hotel = (HotelListDataSet) msg.obj;
                Intent intent = new Intent("HOTEL_NAVIGATION");
                Bundle bundle = new Bundle();
                bundle.putString("lat", hotel.getLat());
                bundle.putString("lon", hotel.getLon());
                bundle.putString("hotelName", hotel.getHotelName());
                bundle.putString("hotelImage", hotel.getHotelIconUrl());
                intent.putExtras(bundle);
                // Receivers of the "HOTEL_NAVIGATION" action read lat, lon, hotelName and
                // hotelImage as strings from the extras; the popup then closes itself.
                context.sendBroadcast(intent);
                dismiss();
            }
        }
    };
}
