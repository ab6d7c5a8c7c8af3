/*
 * Shows the attraction points of one scenic area as markers on a map, centred on coordinates
 * passed in the launching intent. onCreate centres the map and posts a request; the network
 * callbacks forward the reply to myHandler, which stores the item array and has showSenicItems
 * replace all markers. Each marker is a snapshot of an inflated layout holding a logo, a shortened
 * name and a straight-line distance. It carries the item as JSON so a tap opens
 * SenicItemDetailActivity with it. A timer, once started, sends a redraw message after ten seconds
 * so distances are recomputed without zooming.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ImageHandler;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 景点地图
 */

public class SenicShowItemsActivity extends TitleActivity {
    private static final String TAG = "SenicShowItemsActivity";
    @BindView(R.id.senic_show_items_map)
    MapView senicShowItemsMap;

    /**
     * Captured at construction so the anonymous callbacks and the handler can use the activity as
     * a Context.
     */
    private Context context = this;
    private int senicId;
    private BaiduMap mBaiduMap;
    /**
     * Markers currently on the map; showSenicItems removes and clears them before drawing, so
     * repeated redraws do not stack duplicates.
     */
    private ArrayList<Marker> currentSenicItemMarker = new ArrayList<>();
    /**
     * The "data" array from the last successful reply; it is set only in the handler's success
     * branch, and showSenicItems iterates it, so a redraw needs a reply to have arrived first.
     */
    private JSONArray senicItems;
    private Timer updateSenicItemDistanceTimer;

    /**
     * Message code for a timer redraw; it must equal the literal 200043 sent in
     * startUpdateSenicItemDistanceTimer, or ticks fall through the handler switch unhandled.
     */
    private final int HandleSenicItemDistanceView = 200043;
    /**
     * Map centre read from the intent; stays 0 until onCreate reads the extras.
     */
    private double lat = 0;
    private double lon = 0;

    @Override
    protected void findViewId() {
        // The content is added to the base layout before binding, so ButterKnife can find
        // senic_show_items_map in it.
        addView(View.inflate(this, R.layout.activity_senic_show_items, null));
        ButterKnife.bind(this);
        ivLeft.setVisibility(View.VISIBLE);
        setTitle("景点地图");
    }

    @Override
    protected void initView() {
        // mBaiduMap is first assigned here; onCreate and showSenicItems use it afterwards.
        mBaiduMap = senicShowItemsMap.getMap();
        senicShowItemsMap.showZoomControls(false);
        senicShowItemsMap.showScaleControl(false);
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The bundle is the one set in drawSenicOverlays, with the item JSON under "data"
                // and "type" set to "senicItem"; returning true marks the click as handled.
                Bundle bundle = marker.getExtraInfo();
                Intent intent = new Intent(context, SenicItemDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Absent keys read as 0 and 0.0, which would centre the map at latitude 0, longitude 0.
        senicId = bundle.getInt("senicId");
        lat = bundle.getDouble("lat");
        lon = bundle.getDouble("lon");
        LatLng point = new LatLng(lat, lon);
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(point);
        // mBaiduMap is only assigned in initView, so this call needs super.onCreate to have run
        // initView already.
        mBaiduMap.animateMapStatus(statusUpdate);
        getSenicItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        senicShowItemsMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        senicShowItemsMap.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops its background thread from posting redraws to myHandler
        // after the activity is gone.
        senicShowItemsMap.onDestroy();
        if (updateSenicItemDistanceTimer != null) {
            updateSenicItemDistanceTimer.cancel();
            updateSenicItemDistanceTimer = null;
        }
    }

    private void getSenicItems() {
        HashMap<String, Object> map = new HashMap<>();
        // The request carries the device's current position from WifiApplication alongside the
        // area id, not the map centre from the intent.
        map.put("senicId", senicId);
        map.put("lat", WifiApplication.getmCurrLocal_Lat());
        map.put("lng", WifiApplication.getmCurrLocal_Lng());
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(map, UrlUtil.senicItems,

                new BaseHandler(context) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Results arrive in these callbacks and are re-posted as messages: 10 with
                        // the JSON reply, 11 with the failure state. myHandler then processes them
                        // on the thread it was created on.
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
     * Created during activity construction with the no-argument Handler constructor, so it
     * dispatches on the looper of the constructing thread.
     */
    private Handler myHandler = new SenicItemsHandler(this);

    private class SenicItemsHandler extends Handler {
        private final SenicShowItemsActivity mActivity;

        public SenicItemsHandler(SenicShowItemsActivity senicShowItemsActivity) {
            mActivity = senicShowItemsActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, timer ticks included, dismissing any request progress dialog
            // before the branch is chosen.
            DialogUtil.removeDialog(mActivity);
            super.handleMessage(msg);
            switch (msg.what) {
                case HandleSenicItemDistanceView:
                    // Timer redraw: rebuilds the markers with fresh distances but keeps the user's
                    // current zoom.
                    showSenicItems(false);
                    break;
                case 10:
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    // Replaces the stored array; this first draw then zooms to level 19.
                    senicItems = jsonObj.getJSONArray("data");
                    showSenicItems(true);
                    break;
                case 11:
                    ToastUtil.showToast(mActivity, "景点详情获取失败");
                    break;
                case 12:
                    ToastUtil.showToast(mActivity, "景点详情获取失败");
                    break;
            }
        }
    }

    private void showSenicItems(Boolean shouldMove) {
        // Cancelling the timer on entry means a tick's redraw also ends the timer, so
        // startUpdateSenicItemDistanceTimer must be called again for further refreshes.
        if (updateSenicItemDistanceTimer != null) {
            updateSenicItemDistanceTimer.cancel();
            updateSenicItemDistanceTimer = null;
        }

        for (int i = 0; i < currentSenicItemMarker.size(); i++) {
            Marker marker = currentSenicItemMarker.get(i);
            marker.remove();
        }
        currentSenicItemMarker.clear();

        if (shouldMove) {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo((float) 19);
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        }
        for (int i = 0; i < senicItems.size(); i++) {
            final int index = i;
            JSONObject senicItem = senicItems.getJSONObject(i);
            // Only items whose itemClass is 0 get a marker; other items are skipped. getInteger
            // returns an Integer that is unboxed for this comparison.
            if (senicItem.getInteger("itemClass") == 0) {
                View view = View.inflate(context, R.layout.marker_senic_item, null);
                RoundedImageView logoView = (RoundedImageView) view.findViewById(R.id.marker_senic_item_logo);
                TextView titleView = (TextView) view.findViewById(R.id.marker_senic_item_text);
                TextView distanceView = (TextView) view.findViewById(R.id.marker_senic_item_distance_text);

                String senicName = senicItem.getString("itemName");
                // The distance is computed from the item's lat and lon strings; a missing or
                // non-numeric value makes parseDouble throw, which ends the whole loop.
                distanceView.setText("直线距离约:"+CYWXTools.getDistanceFromMyocation(Double.parseDouble(senicItem.getString("lat")), Double.parseDouble(senicItem.getString("lon"))));
                // Names longer than seven characters are cut to their first six: an
                // eight-character name shows six characters, while a seven-character name is shown
                // whole.
                if (senicName != null && !senicName.equals("") && senicName.length() > 7) {
                    senicName = senicName.substring(0, 6);
                }
                titleView.setText(senicName);
                final LatLng point = new LatLng(Double.parseDouble(senicItem.getString("lat")), Double.parseDouble(senicItem.getString("lon")));
                if (senicItem.getString("itemLogo") != null && !senicItem.getString("itemLogo").equals("")) {
                    // With a logo URL, the marker is drawn only in the load callback, on success
                    // or failure, so the snapshot includes the loaded image; markers may therefore
                    // be added in a different order from the array.
                    WifiApplication.getInstance().display(senicItem.getString("itemLogo"), logoView, new ImageHandler() {
                        @Override
                        public void onSuccess() {
                            drawSenicOverlays(view, point, senicItem);
                            Log.d(TAG, "index : " + index + "size : " + senicItem.size());
                        }

                        @Override
                        public void onFail() {
                            // On load failure the default image replaces the logo before the view
                            // is snapshotted.
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_default);
                            logoView.setImageBitmap(bmp);
                            drawSenicOverlays(view, point, senicItem);
                            Log.d(TAG, "index : " + index + "size : " + senicItem.size());
                        }
                    });
                } else {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_default);
                    logoView.setImageBitmap(bmp);
                    drawSenicOverlays(view, point, senicItem);
                    Log.d(TAG, "index : " + index + "size : " + senicItem.size());
                }
            }
        }
    }

    private void drawSenicOverlays(View view, LatLng point, JSONObject senicItem) {
        Marker marker = null;
        // fromView renders the view's current content into a bitmap, so later changes to the view
        // do not reach the marker.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
        String senicName = senicItem.getString("itemName");
        OverlayOptions option = null;
        if (bitmap != null) {
            option = new MarkerOptions().position(point).icon(bitmap).title(senicName).draggable(false);
        }
        if (option != null) {
            marker = (Marker) (mBaiduMap.addOverlay(option));
        }
        Bundle bundle = new Bundle();
        // Serialising the item to a string lets it travel in the Bundle; the detail screen gets it
        // through the click listener's intent.
        bundle.putSerializable("data", senicItem.toJSONString());
        bundle.putString("type", "senicItem");
        if (marker != null) {
            marker.setExtraInfo(bundle);
        }
        // Recording the marker lets the next showSenicItems remove it from the map.
        currentSenicItemMarker.add(marker);
    }

    private void startUpdateSenicItemDistanceTimer() {
        // The null check keeps at most one timer; showSenicItems and onDestroy reset the field to
        // null after cancelling.
        if (updateSenicItemDistanceTimer == null) {
            updateSenicItemDistanceTimer = new Timer();
            // The first tick comes after 10 000 ms, then every 10 000 ms. run executes on the
            // Timer's own thread, so it only posts a message and leaves map work to myHandler.
            updateSenicItemDistanceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 200043;
                    myHandler.sendMessage(message);
                }
            }, 1000 * 10, 1000 * 10);
        }
    }
}
