/*
 * Displays a list of recorded locations passed in the launching intent as map markers, each
 * labelled with its time, and centres the map on the first one. onCreate reads the list under the
 * "locationList" extra and hands it to refreshMapOverlays, which rebuilds every overlay from
 * scratch. The MapView's resume, pause and destroy calls are driven from the matching activity
 * lifecycle methods, so the map must not be used after onDestroy.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.zennora.wifidemo.R;

import java.util.ArrayList;

/**
 * 地图轨迹显示
 */
public class MapActivity extends TitleActivity {
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // findViewById can find R.id.map_view here only if the activity_map layout that findViewId
        // inflates is already attached by this point.
        mMapView = (MapView) findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        /**
         * 当前地图类型  MAP_TYPE_NORMAL 普通图;MAP_TYPE_SATELLITE 卫星图
         */
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//设置普通图

        // The caller must put a parcelable ArrayList of BDLocation under the "locationList" key;
        // getExtras() is dereferenced directly.
        ArrayList<BDLocation> locationArrayList = intent.getExtras().getParcelableArrayList("locationList");
        //刷新地图坐标点
        refreshMapOverlays(locationArrayList);
    }

    @Override
    protected void findViewId() {
        // Inflates the map layout into the container supplied by TitleActivity rather than calling
        // setContentView.
        addView(View.inflate(this,R.layout.activity_map,null));
    }

    @Override
    protected void initView() {
        setTitle("地图");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy(),在Activity中重写了onDestroy()，并在onDestroy中释放mMapView控件
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    /**
     * 刷新地图坐标点
     * @param locationArrayList
     */
    private void refreshMapOverlays(ArrayList<BDLocation> locationArrayList) {
        // 清除地上物
        mBaiduMap.clear();
        // Each location produces two overlays at the same point, a red marker and a text label,
        // both showing getTime(), so n locations give 2n overlays.
        for (BDLocation location : locationArrayList) {
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            //construct the mMarker
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.redpoint);
            OverlayOptions option = new MarkerOptions()
                    .position(point)   //设置坐标
                    .icon(bitmap)      //设置坐标图标
                    .title(location.getTime())
                    .draggable(false);
            Marker mMarker = (Marker) mBaiduMap.addOverlay(option);//添加mMarker位置

            /**
             * 添加文字覆盖物
             */
            OverlayOptions textOption = new TextOptions()
                    .bgColor(0xffffff00)
                    .fontSize(18)
                    .fontColor(R.color.black)
                    .text(location.getTime())
                    .position(point);
            Text mText = (Text) mBaiduMap.addOverlay(textOption);

        }
        // With an empty list the map is left cleared and the camera keeps its current position.
        if(locationArrayList.size() > 0){
            BDLocation location = locationArrayList.get(0);
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            //将地图中心移到第一个坐标点
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
            // Only the centre is changed; the zoom level stays as it was.
            mBaiduMap.setMapStatus(u);
        }

    }

}
