/*
 * Shows scenic spots near the user on two pages, a pull-to-refresh list and a map with markers,
 * switched by two tab labels and an animated underline rather than by swiping. Spot pages come
 * from a server through an AES-encrypted, MD5-signed request built from the stored coordinates,
 * the chosen city and a distance filter. The reply is decrypted and sent to a Handler, which
 * rebuilds the list, redraws the map overlays and picks the nearest spot. The map page's play
 * button streams that spot's audio through one shared MediaPlayer field. Two broadcast receivers
 * re-pick the nearest spot on location changes, switching audio while it plays, and stop playback
 * on request.
 */
package com.zennora.wifidemo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.EditLocationActivity;
import com.zennora.wifidemo.activity.SenicDetailActivity;
import com.zennora.wifidemo.adapter.SenicAdapter;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.model.Senic;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;
import com.zennora.wifidemo.viewpage.NonScrollViewPager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Implements OnRefreshListener so that pulling the list down calls onRefresh, which reloads page
 * one, and pulling it up calls onLoadMore, which fetches the next page.
 */
public class OldTravelFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
    private static final String TAG = "OldTravelFragment";
    private Context context;

    private ListView listView;

    private NonScrollViewPager viewPager; //对应的viewPager
    private ArrayList<View> views;
    /**
     * Index of the page now shown: 0 is the list and 1 is the map. It is also the underline
     * animation's start position and the tab to highlight.
     */
    private int currIndex = 0;
    //顶部导航
    static int tabCount = 2;
    DisplayMetrics dm;
    /**
     * Width of one tab in pixels, the screen width divided by tabCount. For example, a 1080 px
     * screen gives 540, so the underline slides from x=0 to x=540 when the map page is selected.
     */
    private int moveOffset = 0; // 移动条紧随滑动需要移动的背景图位置偏移量

    //底部导航栏
    private ImageView underlineImageView;
    private TextView senicMainListTextView, senicMainMapTextView, seniceTitleTextView, currentLocationTextView;
    private LinearLayout EditLocationLayout;
    private View senicView;
    private View senicMapView;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ImageButton playButton;
    MediaPlayer mp;
    /**
     * True while the user has playback switched on. The play button toggles it, and it is cleared
     * on completion and by the stop broadcast. GeoChangeBroadcastReceiver starts new audio only
     * while it is true.
     */
    private boolean isShouldPlayAudio = false; //是否需要播放语音导览

    /**
     * Shared by the list adapter, the map overlays and the nearest-spot search. A first-page load
     * replaces it and a load-more appends to it.
     */
    private List<Senic> senics; //存放从后台获取的景区列表

    /**
     * Set by findNearestSenic and null when there is no location or no usable spot. The play
     * button reads its voice URL.
     */
    private Senic theNearestSenic; //当前最近的景区

    /**
     * Filled from EditLocationActivity's result. The name drives the address label, and the id is
     * sent as cityId in every list request.
     */
    private String currentCityName = "";
    private String currentCityId = "";

    /**
     * Sent as senicDistance in every list request. Set through showDistanceSenics and kept for
     * later refreshes and load-mores.
     */
    private String distanceKey = "";

    private PullToRefreshLayout refreshLayout;
    /**
     * Number of the last page loaded. refreshTravelList resets it to 1, and it grows only when a
     * load-more returns a non-empty page, so an empty or failed load-more asks for the same page
     * again next time.
     */
    private int pageNum;

    /**
     * Action received by GeoChangeBroadcastReceiver, which onActivityCreated registers on the
     * activity.
     */
    static final public String BROADCAST_ACTION_GEO_CHANGE = "BROADCAST_ACTION_GEO_CHANGE";
    private GeoChangeBroadcastReceiver mGeoChangeBroadcastReceiver;


    /**
     * Action received by StopAudioBroadcastReceiver, which stops any playing audio.
     */
    static final public String BROADCAST_ACTION_STOP_AUDIO = "BROADCAST_ACTION_STOP_AUDIO";
    private StopAudioBroadcastReceiver mStopAudioBroadcastReceiver;

    private SenicAdapter adapter;

    /**
     * Receives results from the HTTP callbacks. Every message first dismisses the progress dialog.
     * what 10 means senics holds fresh data; 11 and 12 show msg.obj as a toast.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            DialogUtil.removeDialog(getActivity());
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    // A new adapter is built on every full load because refreshTravelList may have
                    // replaced the senics list object. Load-more appends to that same list and
                    // only notifies the adapter.
                    adapter = new SenicAdapter(getActivity(), senics);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            adapter.onItemClick(parent, view, position, id);
                        }
                    });

                    // With an empty result the map is cleared instead, so markers from a previous
                    // city or filter do not stay on screen.
                    if (senics.size() > 0) {
                        refreshMapOverlays();
                    } else {
                        mBaiduMap.clear();
                    }
                    // Recomputed after each full load so the map title and the play button follow
                    // the new list.
                    findNearestSenic();
                    break;
                case 11:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    break;
                default:
                    break;

            }
        }
    };

    public OldTravelFragment() {
    }

    /**
     * The call order matters. initTextView must run before initImageView because setTabColors uses
     * the tab TextViews, and initViewPager creates senicView, which the refresh layout below is
     * looked up in.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        dm = new DisplayMetrics();
        // Fills dm with the display size. initImageView reads its widthPixels to size the
        // underline.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        initTextView();
        initViewPager();
        initImageView();


        // Both receivers are registered on the activity here and unregistered in onDestroy, one
        // unregister for each registration.
        mGeoChangeBroadcastReceiver = new GeoChangeBroadcastReceiver();
        IntentFilter filterGeo = new IntentFilter();
        filterGeo.addAction(OldTravelFragment.BROADCAST_ACTION_GEO_CHANGE);
        getActivity().registerReceiver(mGeoChangeBroadcastReceiver, filterGeo); // Register the broadcastReceiver


        mStopAudioBroadcastReceiver = new StopAudioBroadcastReceiver();
        IntentFilter stopAudioIntentFilter = new IntentFilter();
        stopAudioIntentFilter.addAction(OldTravelFragment.BROADCAST_ACTION_STOP_AUDIO);
        getActivity().registerReceiver(mStopAudioBroadcastReceiver, stopAudioIntentFilter); // Register the broadcastReceiver

        refreshLayout = (PullToRefreshLayout) senicView.findViewById(R.id.travelrefresh_view);
        refreshLayout.setOnRefreshListener(this);
        // Starts the first page load at once, without waiting for the user to pull.
        this.onRefresh(refreshLayout);

        // Asynchronous: the label is filled later by the geocoder callback.
        getReverseGeo(); //根据经纬度反编码出地址
    }

    /**
     * Creates a GeoCoder for each call, attaches a listener and asks for reverse geocoding of the
     * coordinates stored in WifiApplication. Only the reverse result sets the address. The forward
     * callback can only show the failure text. The stored coordinates are strings parsed with
     * Float.valueOf, so they must hold numbers.
     */
    private void getReverseGeo() {
        // 获取经纬度对应的当前位置
        GeoCoder mSearch = GeoCoder.newInstance();

        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    currentLocationTextView.setText("位置查询失败");
                }
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    currentLocationTextView.setText("位置查询失败");
                    return;
                }

                currentLocationTextView.setText(result.getAddress());
            }
        };
        mSearch.setOnGetGeoCodeResultListener(listener);
        LatLng ptCenter = new LatLng(Float.valueOf(WifiApplication.getmCurrLocal_Lat()), Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_old_travel_index, container, false);
        return view;
    }

    /**
     * Inflates the list page and the map page from separate layouts and wires the play button, the
     * location row, the map and marker clicks. It then hands both views to MyViewPagerAdapter in
     * the order list and then map, which matches the indices used by MyOnClickListener and
     * setTabColors.
     */
    private void initViewPager() {
        //ViewPage展示景区列表或者景区地图
        viewPager = (NonScrollViewPager) getActivity().findViewById(R.id.senic_main_view_pager);
        //设置viewPage不能滑动
        viewPager.setScanScroll(false);
        views = new ArrayList<View>();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        senicView = inflater.inflate(R.layout.activity_travel, null);
        listView = (ListView) senicView.findViewById(R.id.travel_list);


        senicMapView = inflater.inflate(R.layout.activity_senic_main_map, null);
        mMapView = (MapView) senicMapView.findViewById(R.id.senic_main_map_view);

        playButton = (ImageButton) senicMapView.findViewById(R.id.senic_main_play_button);
        // Toggles playback. When it is on, the current player is stopped, released and dropped.
        // When it is off, it needs a nearest spot with a non-empty voice URL. Otherwise it creates
        // a player, prepares it synchronously on the URL and starts it.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShouldPlayAudio) {
                    playButton.setBackgroundResource(R.drawable.playaudio);
                    if (mp != null) {
                        mp.stop();
                        mp.release();
                        mp = null;
                    }
                } else {
                    // Returning here skips the flag flip at the end, so playback stays off and the
                    // icon is unchanged.
                    if (theNearestSenic == null || theNearestSenic.getVoiceUrl() == null || theNearestSenic.getVoiceUrl().equals("")) {
                        ToastUtil.showToast(context, "无录音文件");
                        return;
                    } else {
                        playButton.setBackgroundResource(R.drawable.stopaudio);
                        mp = new MediaPlayer();
                        try {
                            mp.setDataSource(theNearestSenic.getVoiceUrl());
                            mp.prepare();
                            mp.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The mp parameter shadows the field. The finished player is always
                        // released, but the shared field, flag and icon are reset only if it is
                        // still the current player, since GeoChangeBroadcastReceiver may have
                        // swapped in another one.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                                if (OldTravelFragment.this.mp == mp) {
                                    OldTravelFragment.this.mp = null;
                                    isShouldPlayAudio = false;
                                    playButton.setBackgroundResource(R.drawable.playaudio);
                                }
                            }
                        });
                    }
                }
                // Flipped after either branch, so the flag always matches the icon just set.
                isShouldPlayAudio = !isShouldPlayAudio;
            }
        });


        EditLocationLayout = (LinearLayout) senicView.findViewById(R.id.current_location_line_layout);
        EditLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getActivity(), EditLocationActivity.class);
                intent.putExtras(bundle);
                // Request code 1001 is the one handled in onActivityResult.
                startActivityForResult(intent, 1001);
            }
        });
        currentLocationTextView = (TextView) senicView.findViewById(R.id.current_location_label);
        // currentCityName starts as "", so the label stays blank until geocoding or a city choice
        // fills it.
        currentLocationTextView.setText(currentCityName);

        seniceTitleTextView = (TextView) senicMapView.findViewById(R.id.senic_main_text_view);


        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 构造定位数据
        BDLocation location = WifiApplication.getmLocation();
        // The location dot and map center are set only when the application already has a fix.
        // Otherwise the map keeps its default view.
        if (location != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);

            //设置中心点
            LatLng point = new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()));

            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLng(point);
            mBaiduMap.animateMapStatus(u);
        }

        mBaiduMap.setMapType(1);

        mBaiduMap
                .setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                    // The bundle is the one refreshMapOverlays attached, holding the Senic under
                    // "data". senicId is added to that same bundle, parsed with Integer.valueOf,
                    // so the id must be numeric, and the bundle goes to the detail activity.
                    // Returning true marks the click as handled.
                    public boolean onMarkerClick(final Marker marker) {
                        Log.d("marker", "marker clicked");
                        Bundle bundle = marker.getExtraInfo();
                        Senic senic = (Senic) bundle.getSerializable("data");
                        bundle.putInt("senicId", Integer.valueOf(senic.getSenicId()));
                        Intent intent = new Intent(getActivity(), SenicDetailActivity.class);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        return true;
                    }
                });


        // Insertion order fixes the page indices: list at 0 and map at 1.
        views.add(senicView);
        views.add(senicMapView);


        //将数据添加到viewpager
        viewPager.setAdapter(new MyViewPagerAdapter(views));
        //设置默认显示item
        viewPager.setCurrentItem(currIndex);

        //设置滑动变化的监听动作
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

    }


    /**
     * Stores the distance filter and reloads page one. The key stays in effect for later refreshes
     * and load-mores.
     */
    public void showDistanceSenics(String key) {
        this.distanceKey = key;
        this.onRefresh(this.refreshLayout);
    }

    /**
     * MapView needs the fragment's resume, pause and destroy calls forwarded to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        //in case the activity does not exist anymore, but the media is still playing
        if (mp != null) {
            mp.stop();
            mp.release();
        }
        // These pair with the two registerReceiver calls in onActivityCreated.
        getActivity().unregisterReceiver(mGeoChangeBroadcastReceiver); //注销广播
        getActivity().unregisterReceiver(mStopAudioBroadcastReceiver); //注销广播
    }

    /**
     * Draws the underline as a bitmap one tab wide and 2 px tall, placed at x=0 under the list
     * tab, then colors the tab labels for currIndex.
     */
    private void initImageView() {
        //获取底部导航的线的ImageView
        underlineImageView = (ImageView) getActivity().findViewById(R.id.travel_main_cursor);
        moveOffset = (dm.widthPixels / tabCount);
        Bitmap bitmap = CreateBmp(moveOffset, 2);
        underlineImageView.setImageBitmap(bitmap);
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        underlineImageView.setImageMatrix(matrix);
        // 设置底部导航的颜色
        this.setTabColors(currIndex);
    }

    // 生成一个位图
    public Bitmap CreateBmp(Integer width, Integer height) {
        int color = getResources().getColor(R.color.blue);
        Bitmap bmp = null;
        int[] rgb = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                rgb[i * width + j] = color;
            }
        }
        // 生成一个宽width(px)，高height(px)的ARGB_8888图片，并填充颜色
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(rgb, 0, width, 0, 0, width, height);
        return bmp;
    }

    /**
     * MyOnClickListener设置viewpager的切换
     */
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index to switch to. setCurrentItem then fires onPageSelected, which moves the
         * underline and recolors the tabs.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }


    /**
     * 设置底部导航的高亮和无高亮
     *
     * @param index
     */
    public void setTabColors(int index) {
        if (index == 0) {
            senicMainListTextView.setTextColor(getResources().getColor(
                    R.color.blue));
            senicMainMapTextView.setTextColor(getResources().getColor(
                    R.color.black));
        } else if (index == 1) {
            senicMainListTextView.setTextColor(getResources().getColor(
                    R.color.black));
            senicMainMapTextView.setTextColor(getResources().getColor(
                    R.color.blue));
        }
    }

    private void initTextView() {
        senicMainListTextView = (TextView) getActivity().findViewById(
                R.id.senic_main_list_text_view);
        senicMainMapTextView = (TextView) getActivity().findViewById(
                R.id.senic_main_map_text_view);

        senicMainListTextView.setOnClickListener(new MyOnClickListener(0));
        senicMainMapTextView.setOnClickListener(new MyOnClickListener(1));
    }

    /**
     * 刷新景区列表:从后台获取数据展现出来
     */
    private void refreshTravelList() {
        pageNum = 1;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
        map.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
        map.put("page", 20);
        map.put("pageNo", pageNum);
        map.put("cityId", currentCityId);
        map.put("senicDistance", distanceKey);
        String str = JsonUtil.getJson(map);

        String jsonString = "{data:" + str + "}";
        Log.d("OldTravelFragment", "================" + jsonString);
        Long currentTimeLong = TimeUtil.getCurrentTimeMillis();
        // Local clock plus a time offset held by WifiApplication, parsed from a string with
        // Long.parseLong.
        Long time = currentTimeLong
                + Long.parseLong(WifiApplication.getInstance().getTime());

        // Numeric sum, not string concatenation. For example, time 1000 and a JSON length of 120
        // give the key "1120".
        String keyStr = String.valueOf(time + jsonString.length());
        String data = AESUtil.encode(jsonString, keyStr);

        // Here time + data is string concatenation, and the signature is taken over the encrypted
        // text before URL-encoding.
        String key = MD5Util.MD5(time + data);
        try {
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        // Sending the plain JSON length with time lets the receiver rebuild the same key as time +
        // dl.
        params.put("dl", String.valueOf(jsonString.length()));

        client.get(UrlUtil.senicList, params, new ResponseHandlerInterface() {
            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.removeDialog(getActivity());
            }

            @Override
            public void onStart() {
                super.onStart();
                // This dialog is dismissed in onFinish, in onSuccess and again by myHandler, so
                // any of these paths clears it.
                DialogUtil.showProgressDialog(getActivity(), 0, "数据加载中...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                DialogUtil.removeDialog(getActivity());
                String responseData = content;
                Log.d(TAG, "服务器端返回的数据为：" + responseData);
                ResultBean result = JSON.parseObject(
                        responseData,
                        ResultBean.class);
                // The reply is wrapped in a ResultBean, and its state picks the branch below.
                int code = result.getState();
                Message msg = new Message();

                // Ends the pull animation with 0 for every reply that parses, whatever its state.
                // onFailure passes 1.
                refreshLayout.refreshFinish(0);
                switch (code) {
                    case 0: {
                        // Decrypts with key dl + time taken from the reply, mirroring the request.
                        // The decrypted JSON has a data string that is itself JSON whose data
                        // field holds the spot array, so it is unwrapped twice.
                        long time = result.getTime();
                        int dl = result.getDl();
                        String key = String.valueOf(dl + time);
                        String data = result.getData();
                        String json = AESUtil.decode(data, key);
                        String senicJsonString = JSON.parseObject(json).getString("data");
                        AbLogUtil.d("OldTravelFragment", "解密结果为:" + senicJsonString);
                        JSONObject obj = JSON.parseObject(senicJsonString);

                        // Replaces the list rather than appending. The handler's case 10 builds a
                        // new adapter over it.
                        senics = JSON.parseArray(obj.getString("data"), Senic.class);
                        msg.what = 10;
                        msg.obj = obj.getString("message");
                        myHandler.sendMessage(msg);
                        break;
                    }
                    case 11001: {
                        //参数传递错误
                        msg.what = 11;
                        msg.obj = "参数传递错误";
                        myHandler.sendMessage(msg);
                        break;
                    }
                    // A missing record is treated as an empty result. The list is emptied and case
                    // 10 is sent, so the list view empties and the map is cleared. Case 10 does
                    // not show msg.obj.
                    case 11012: {
                        //记录不存在
                        if (senics == null) {
                            senics = new ArrayList<Senic>();
                        }
                        senics.clear();
                        msg.what = 10;
                        msg.obj = "记录不存在";
                        myHandler.sendMessage(msg);
                        break;
                    }
                    default: {
                        msg.what = 11;
                        msg.obj = "未知错误";
                        myHandler.sendMessage(msg);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                refreshLayout.refreshFinish(1);
                DialogUtil.removeDialog(getActivity());
                Message msg = new Message();
                msg.what = 11;
                msg.obj = content;
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends the same encrypted, signed request as refreshTravelList, but for page pageNum + 1 and
     * without a progress dialog. Appends a non-empty page to senics, or builds the list through
     * the handler if no full load has happened yet.
     */
    private void refreshTravelMoreList() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
        map.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
        map.put("page", 20);
        map.put("pageNo", pageNum + 1);
        map.put("cityId", currentCityId);
        map.put("senicDistance", distanceKey);
        String str = JsonUtil.getJson(map);

        String jsonString = "{data:" + str + "}";
        Log.d(TAG, "================" + jsonString);
        Long currentTimeLong = TimeUtil.getCurrentTimeMillis();
        Long time = currentTimeLong
                + Long.parseLong(WifiApplication.getInstance().getTime());

        String keyStr = String.valueOf(time + jsonString.length());
        String data = AESUtil.encode(jsonString, keyStr);

        String key = MD5Util.MD5(time + data);
        try {
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        params.put("dl", String.valueOf(jsonString.length()));

        client.get(UrlUtil.senicList, params, new ResponseHandlerInterface() {
            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.removeDialog(getActivity());
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                DialogUtil.removeDialog(getActivity());
                String responseData = content;
                Log.d(TAG, "服务器端返回的数据为：" + responseData);
                ResultBean result = JSON.parseObject(
                        responseData,
                        ResultBean.class);
                int code = result.getState();
                Message msg = new Message();

                refreshLayout.refreshFinish(0);
                switch (code) {
                    case 0: {
                        long time = result.getTime();
                        int dl = result.getDl();
                        String key = String.valueOf(dl + time);
                        String data = result.getData();
                        String json = AESUtil.decode(data, key);
                        String senicJsonString = JSON.parseObject(json).getString("data");
                        AbLogUtil.d("OldTravelFragment", "解密结果为:" + senicJsonString);
                        JSONObject obj = JSON.parseObject(senicJsonString);

                        List<Senic> senicsMore = JSON.parseArray(obj.getString("data"), Senic.class);

                        // An empty page only shows a toast and returns before pageNum is advanced,
                        // so no handler message is sent.
                        if (senicsMore.size() == 0) {
                            ToastUtil.showToast(getActivity(), "无更多数据");
                            return;
                        }

                        pageNum = pageNum + 1;
                        // No full load has set up the list yet, so this page becomes the whole
                        // list through case 10.
                        if (senics == null || adapter == null) {
                            senics = senicsMore;
                            msg.what = 10;
                            myHandler.sendMessage(msg);
                            break;
                        }
                        senics.addAll(senicsMore);
                        adapter.notifyDataSetChanged();
                        listView.setAdapter(adapter);
                        // Scrolls to the last item from before the append. For example, 20 old
                        // plus 20 new items give a count of 40 and a selection of 40 - 1 - 20 =
                        // 19.
                        listView.setSelection(listView.getCount() - 1 - senicsMore.size());
                        // Redraws markers for the whole list, appended spots included.
                        refreshMapOverlays();

                        DialogUtil.removeDialog(getActivity());
                        break;
                    }
                    case 11001: {
                        //参数传递错误
                        msg.what = 11;
                        msg.obj = "参数传递错误";
                        myHandler.sendMessage(msg);
                        break;
                    }
                    // Here a missing record means there is no further page. It is shown as a toast
                    // and the list is left as it is.
                    case 11012: {
                        //记录不存在
                        msg.what = 11;
                        msg.obj = "无更多数据";
                        myHandler.sendMessage(msg);
                        break;
                    }
                    default: {
                        msg.what = 11;
                        msg.obj = "未知错误";
                        myHandler.sendMessage(msg);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                refreshLayout.refreshFinish(1);
                DialogUtil.removeDialog(getActivity());
                Message msg = new Message();
                msg.what = 11;
                msg.obj = content;
                myHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (1001): {
                currentCityName = data.getExtras().getString("CityName");
                currentCityId = data.getExtras().getString("CityId");

                if (currentCityName.equals("")) {
                    //未选择城市时按当前经纬度显示地址
                    getReverseGeo();
                } else {
                    currentLocationTextView.setText(currentCityName);
                }
                OldTravelFragment.this.onRefresh(refreshLayout);

                break;
            }
            default:
                break;
        }
    }

    /**
     * Serves a fixed list of page views. instantiateItem adds the stored view to the container and
     * returns that same view as the page key, which isViewFromObject compares by identity.
     * destroyItem removes it again.
     */
    public static class MyViewPagerAdapter extends PagerAdapter {

        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 在地图上为每个景区添加标记和名称
     */
    private void refreshMapOverlays() {


        mBaiduMap.clear();
        for (Senic senic : senics) {

            // 构建Marker图标
            LatLng point = new LatLng(Double.valueOf(senic.getLat()),
                    Double.valueOf(senic.getLon()));
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.redpoint);
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().position(point)
                    .icon(bitmap).title(senic.getSenicName()).draggable(false);
            // 在地图上添加Marker，并显示
            Marker marker = (Marker) (mBaiduMap.addOverlay(option));
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", senic);
            marker.setExtraInfo(bundle);

            OverlayOptions text = new TextOptions().bgColor(0xFFFFFF00)
                    .fontSize(18).fontColor(getResources().getColor(R.color.black))
                    .text(senic.getSenicName()).position(point);
            Text name = (Text) mBaiduMap.addOverlay(text);
        }

    }

    /**
     * 根据当前位置找最近的景区
     * find nearest senic
     */
    private void findNearestSenic() {
        BDLocation location = WifiApplication.getmLocation();
        if (location == null) {
            return;
        }
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        mBaiduMap.setMyLocationData(locData);


        // Start value larger than any accepted distance, so the first spot below the 1E17 bound
        // replaces it.
        Double distance = 1E18;

        // Reset before the scan, so a null or empty list leaves no nearest spot and the play
        // button then reports that there is no audio.
        theNearestSenic = null;

        if (senics != null) {
            for (Senic senic : senics) {
                LatLng p1 = new LatLng(locData.latitude, locData.longitude);
                // If a spot's coordinates fail to parse, p2 stays at (0, 0) and the spot is still
                // measured from that point.
                LatLng p2 = new LatLng(0, 0);
                try {
                    p2 = new LatLng(Double.valueOf(senic.getLat()),
                            Double.valueOf(senic.getLon()));
                } catch (Exception e) {
                    Log.d(TAG, e.getLocalizedMessage());
                }

                Double thisDistance = DistanceUtil.getDistance(p1, p2);
                if (thisDistance < 100000000000000000.0 && thisDistance < distance) {
                    distance = thisDistance;
                    theNearestSenic = senic;
                }
            }
        }

        if (theNearestSenic != null)
            seniceTitleTextView.setText(theNearestSenic.getSenicName());

    }

    /**
     * 底部叶卡导航切换的监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int index) {
            Animation animation = new TranslateAnimation(
                    moveOffset * currIndex, moveOffset * index, 0, 0);
            // Updated only after the animation is built, because the start position uses the old
            // index.
            currIndex = index;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            underlineImageView.startAnimation(animation);
            // 设置颜色
            setTabColors(currIndex);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        this.refreshTravelList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.refreshTravelMoreList();
    }

    /*
   *
   * GeoChangeBroadcastReceiver
   *
   * 该广播用来接收定位变化，根据位置找到最近的景区，并且显示最近景区的名字
   *    如果info正在播放，则切换到新的景区播放
   *    stop info播放，播放新的景区
   */
    public class GeoChangeBroadcastReceiver extends BroadcastReceiver {
        public static final String GeoTAG = "GeoChangeReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(GeoTAG, "intent:" + intent);
            // Stays empty when there was no previous nearest spot, so any non-empty new URL counts
            // as different.
            String recentUrl = "";
            if (theNearestSenic != null) {
                recentUrl = theNearestSenic.getVoiceUrl();
            }

            findNearestSenic();

            if (theNearestSenic != null) {
                seniceTitleTextView.setText(theNearestSenic.getSenicName());

                //  if the audio is playing, then play new audio
                if (isShouldPlayAudio) {
                    //start or stop mp
                    String audioUrl = theNearestSenic.getVoiceUrl();
                    // Without a URL for the new spot this only shows a toast, and any player
                    // already running keeps playing.
                    if(audioUrl==null || audioUrl.equals(""))
                    {
                        ToastUtil.showToast(getActivity(), "无录音文件");
                    }
                    else {
                        if (mp == null) {
                            mp = new MediaPlayer();

                            try {
                                mp.setDataSource(audioUrl);
                                mp.prepare();
                                mp.start();
                            } catch (Exception e) {
                                Log.d(TAG, e.getLocalizedMessage());
                            }

                        } else {
                            //if the same audio, do nothing, otherwise stop it and play the new one

                            if (!audioUrl.equals(recentUrl)) {
                                // Stops and releases the old player before the field is pointed at
                                // the new one.
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                }
                                mp = new MediaPlayer();
                                try {
                                    mp.setDataSource(audioUrl);
                                    mp.prepare();
                                    mp.start();
                                } catch (Exception e) {
                                    Log.d(TAG, e.getLocalizedMessage());
                                }
                            }
                        }
                    }
                }
            } else {
                seniceTitleTextView.setText("附近无景区");
            }

        }

    }

    /*
* StopAudioBroadcastReceiver
*
* 该广播用来停止语音播报
*/
    public class StopAudioBroadcastReceiver extends BroadcastReceiver {
        public static final String StopAudioTAG = "StopAudioReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w(StopAudioTAG, "intent:" + intent);

            if (mp != null) {
                mp.stop();
                mp.release();
                mp = null;
            }
            isShouldPlayAudio = false;
            playButton.setBackgroundResource(R.drawable.playaudio);

        }

    }

}
