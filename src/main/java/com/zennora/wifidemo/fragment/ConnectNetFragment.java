/*
 * Shows the current Wi-Fi connection and two pull-to-refresh lists: nearby hotspots fetched by GPS
 * position, and shops for the connected hotspot. It also joins a chosen hotspot. onCreateView
 * binds the views, builds both adapters over shared lists and posts the hotspot request. Every
 * reply arrives in handler, where a hotspot success refills wifiList and then chains the shop
 * request. A receiver registered in onActivityCreated and removed in onDestroy switches the header
 * between connected and not connected and records ssid, which getProviderName and getSupplyId
 * match against wifiList.
 */
package com.zennora.wifidemo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.WebWindowActivity;
import com.zennora.wifidemo.adapter.CurrentShopListAdapter;
import com.zennora.wifidemo.adapter.WifiListAdapter;
import com.zennora.wifidemo.entity.ShopListDataSet;
import com.zennora.wifidemo.util.AbAppConfig;
import com.zennora.wifidemo.util.NetworkRequest.HttpUtil;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectNetFragment extends Fragment{
    private static final String TAG = "ConnectNetFragment";

    @BindView(R.id.connect_net_image)
    ImageView connectNetImage;
    @BindView(R.id.connect_net_title)
    TextView connectNetTitle;
    @BindView(R.id.connect_net_ssid)
    TextView connectNetSsid;
    @BindView(R.id.connect_net_provider)
    TextView connectNetProvider;
    @BindView(R.id.connect_net_btn)
    Button connectNetBtn;
    @BindView(R.id.textView_wifiHots)
    TextView textView_wifiHots;
    @BindView(R.id.textView_shop)
    TextView textView_shop;
    @BindView(R.id.swipeRefreshLayout_netList)
    SwipeRefreshLayout swipeRefreshLayout_netList;
    @BindView(R.id.swipeRefreshLayout_currentShop)
    SwipeRefreshLayout swipeRefreshLayout_currentShop;
    @BindView(R.id.listView_netList)
    ListView listView_netList;
    @BindView(R.id.listView_currentShop)
    ListView listView_currentShop;

    /**
     * Created in onActivityCreated; the same instance is unregistered in onDestroy.
     */
    private NetworkConnectChangedReceiver networkConnectChangedReceiver;

    /**
     * Hotspot rows as parsed from the server. The same list object is shared with wifiListAdapter,
     * so it is cleared and refilled in place rather than replaced.
     */
    private List<JSONObject> wifiList;
    private WifiListAdapter wifiListAdapter;

    /**
     * Shared with currentShopListAdapter in the same way; ITEM_CLICK messages index into it by
     * position.
     */
    private List<ShopListDataSet> shopList;
    private CurrentShopListAdapter currentShopListAdapter;

    private WifiManager wifiManager;

    /**
     * Name of the connected network with its surrounding quotes removed. It stays null until
     * connectedNet first runs, and while it is null getProviderName and getSupplyId match nothing
     * and return "".
     */
    private String ssid;

    /**
     * A no-argument Handler runs on the Looper of the thread that constructs the fragment.
     * msg.what selects the branch, and msg.obj carries either the reply string or a row position.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AbAppConfig.REQUEST_REFRESH_NET_SUCCESS) {
                try {
                    // The reply is a wrapped JSON object that HttpUtil.DecodeResult2 unwraps. Any
                    // parse failure drops to the catch, which notifies the adapter and stops the
                    // spinner; the old list stays cleared (or partly refilled) if clear() had run.
                    JSONObject secretJson = new JSONObject((String) msg.obj);
                    JSONObject resultJson = new JSONObject(HttpUtil.DecodeResult2(secretJson));
                    wifiList.clear();
                    JSONArray jsonArray = new JSONArray(resultJson.getString("data"));

                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        wifiList.add(jsonObject);
                    }

                    wifiListAdapter.notifyDataSetChanged();
                    // The provider label is refreshed here because the name comes from the list
                    // just loaded; ssid still holds the last connected name.
                    connectNetProvider.setText(getProviderName(ssid));

                    swipeRefreshLayout_netList.setRefreshing(false);



                    // The shop request is chained only after the hotspot list parsed. supplyId is
                    // taken from the entry whose ssid equals the connected one, or is "" if none
                    // matches.
                    String supplyId = getSupplyId();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("supplyId", supplyId);
                    params.put("page",100);
                    params.put("pageNo",0);


                    // Long.parseLong throws on a non-numeric time string; here that lands in the
                    // catch below, after the hotspot list is already shown.
                    HttpUtil.HttpPost(getActivity(), UrlUtil.getSupplyListByApUrl, params, handler, AbAppConfig.REQUEST_REFRESH_SHOP_SUCCESS, AbAppConfig.REQUEST_FAILED, "" + Long.parseLong(WifiApplication.getInstance().getTime()), false, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    wifiListAdapter.notifyDataSetChanged();
                    swipeRefreshLayout_netList.setRefreshing(false);
                }
            }else if (msg.what == AbAppConfig.REQUEST_REFRESH_SHOP_SUCCESS) {
                try {
                    JSONObject secretJson = new JSONObject((String) msg.obj);
                    JSONObject resultJson = new JSONObject(HttpUtil.DecodeResult2(secretJson));
                    shopList.clear();
                    JSONArray jsonArray = new JSONArray(resultJson.getString("data"));
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        // Id, supplyName and supplyType are required: a missing one throws to the
                        // outer catch, which keeps the rows already added and drops the rest. For
                        // example, if the third element lacks supplyName, two rows show.
                        int id = jsonObject.getInt("Id");
                        String supplyImg = "";
                        // supplyImg is optional: a missing key leaves it as "" and the row is
                        // still added.
                        try {
                            supplyImg = jsonObject.getString("supplyImg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String supplyName = jsonObject.getString("supplyName");
                        String supplyType = jsonObject.getString("supplyType");
                        shopList.add(new ShopListDataSet(id,supplyImg,supplyName,supplyType));
                    }
                    currentShopListAdapter.notifyDataSetChanged();

                    swipeRefreshLayout_currentShop.setRefreshing(false);

                } catch (Exception e) {
                    e.printStackTrace();
                    currentShopListAdapter.notifyDataSetChanged();
                    swipeRefreshLayout_currentShop.setRefreshing(false);
                }
            }
            else if (msg.what == AbAppConfig.REQUEST_FAILED) {
                // One failure code serves both requests, so both spinners stop whichever request
                // failed.
                swipeRefreshLayout_netList.setRefreshing(false);
                swipeRefreshLayout_currentShop.setRefreshing(false);
            }else if(msg.what==AbAppConfig.ITEM_CLICK){
                // msg.obj must be an Integer row position in shopList, and that shop's id becomes
                // hotelId; a row at position 2 with Id 17 opens the detail page with hotelId=17.
                int hotelId = shopList.get((Integer) msg.obj).getId();
                String lat = WifiApplication.getInstance().getmCurrLocal_Lat();
                String lon = WifiApplication.getInstance().getmCurrLocal_Lng();
                Intent intent = new Intent(getActivity(),WebWindowActivity.class);
                Bundle bundle = new Bundle();
                // lat and lon are inserted as they are, without encoding.
                bundle.putString("url",UrlUtil.H5Host+"mobile/hotel/hotel-detail.html?hotelId="+hotelId+"&lon="+lon+"&lat="+lat);
                bundle.putString("title","详情");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_connect_net,container,false);
        // Binding must run before any field below is touched, because the fields are null until
        // then.
        ButterKnife.bind(this,view);

        // Fetched once here and used by connectWifi, enableNework and the priority helpers;
        // connectedNet looks the service up again on its own.
        wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

        textView_wifiHots.setOnClickListener(tabListener);
        textView_shop.setOnClickListener(tabListener);

        swipeRefreshLayout_netList = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_netList);
        swipeRefreshLayout_currentShop = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_currentShop);
        swipeRefreshLayout_netList.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout_currentShop.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        wifiList = new ArrayList<>();
        wifiListAdapter = new WifiListAdapter(getActivity(),wifiList);
        listView_netList.setAdapter(wifiListAdapter);
        // A tapped row hands its own JSONObject straight to connectWifi.
        listView_netList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connectWifi(wifiList.get(position));
            }
        });
        // Pull-to-refresh on hotspots repeats the initial request with the current location; the
        // shop list then follows through the request chained in handler.
        swipeRefreshLayout_netList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("lat", WifiApplication.getInstance().getmCurrLocal_Lat());
                params.put("lon", WifiApplication.getInstance().getmCurrLocal_Lng());
                params.put("page",1000);
                params.put("pageNo",0);
                HttpUtil.HttpPost(getActivity(), UrlUtil.getApListByGPS, params, handler, AbAppConfig.REQUEST_REFRESH_NET_SUCCESS, AbAppConfig.REQUEST_FAILED, "" + Long.parseLong(WifiApplication.getInstance().getTime()), false, null);

            }
        });

        shopList = new ArrayList<>();
        currentShopListAdapter = new CurrentShopListAdapter(getActivity(),shopList,handler);
        listView_currentShop.setAdapter(currentShopListAdapter);
        // A manual shop refresh sends page 1000, while the request chained after a hotspot reply
        // sends page 100.
        swipeRefreshLayout_currentShop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String supplyId = getSupplyId();
                HashMap<String, Object> params = new HashMap<>();
                params.put("supplyId", supplyId);
                params.put("page",1000);
                params.put("pageNo",0);

                HttpUtil.HttpPost(getActivity(), UrlUtil.getSupplyListByApUrl, params, handler, AbAppConfig.REQUEST_REFRESH_SHOP_SUCCESS, AbAppConfig.REQUEST_FAILED, "" + Long.parseLong(WifiApplication.getInstance().getTime()), false, null);
            }
        });


        // Initial load for each view creation. Shops are fetched only after this hotspot request
        // succeeds.
        HashMap<String, Object> params = new HashMap<>();
        params.put("lat", WifiApplication.getInstance().getmCurrLocal_Lat());
        params.put("lon", WifiApplication.getInstance().getmCurrLocal_Lng());
        params.put("page",1000);
        params.put("pageNo",0);

        HttpUtil.HttpPost(getActivity(), UrlUtil.getApListByGPS, params, handler, AbAppConfig.REQUEST_REFRESH_NET_SUCCESS, AbAppConfig.REQUEST_FAILED, "" + Long.parseLong(WifiApplication.getInstance().getTime()), false, null);


        return view;
    }

    /**
     * Linear search for the first entry whose ssid equals the connected one. The try wraps the
     * whole loop, so an entry without an ssid key stops the search and "" is returned even if a
     * later entry would match. getProviderName instead skips such entries.
     */
    private String getSupplyId() {
        String supplyId = "";
        try {
            for(int i=0;i<wifiList.size();i++){
                JSONObject jsonObject = wifiList.get(i);
                if(jsonObject.getString("ssid").equals(ssid)){
                    supplyId = jsonObject.getString("supplyId");
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return supplyId;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here, after onCreateView has bound the header views that the receiver's
        // callbacks update.
        networkConnectChangedReceiver = new NetworkConnectChangedReceiver();  //创建BroadcastReceiver对象networkConnectChangedReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkConnectChangedReceiver , filter);

    }

    /**
     * Maps Wi-Fi broadcasts onto the header. The radio turning off, or any network state other
     * than CONNECTED, shows not connected. A CONNECTED network state shows connected.
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                //wifistateChange 打开或关闭
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // The extra falls back to 0, which is the value of WIFI_STATE_DISABLING, so an
                // intent without the extra is treated as Wi-Fi turning off. Enabling states leave
                // the header unchanged.
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        unConnectedNet();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        unConnectedNet();
                        break;
                    default:
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    NetworkInfo.State state = networkInfo.getState();
                    // Any state besides CONNECTED, including CONNECTING, shows the not-connected
                    // header.
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        connectedNet();
                    } else {
                        unConnectedNet();
                    }
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            }
        }
    }

    /**
     * Shows the connected header, then reads the network name from WifiManager. getSSID may return
     * the name wrapped in double quotes, so "\"CafeWifi\"" becomes CafeWifi here. That matches how
     * wifiList stores ssid, since connectWifi adds the quotes itself.
     */
    private void connectedNet() {
        connectNetImage.setImageResource(R.mipmap.connect_net_s);
        connectNetTitle.setText("成功连接");
        connectNetSsid.setVisibility(View.VISIBLE);
        connectNetProvider.setVisibility(View.VISIBLE);

        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        ssid = info.getSSID();
        if(!StringUtil.isNullOrEmpty(ssid)){
            ssid = ssid.replace("\"","");
        }

        connectNetSsid.setText(ssid);
        connectNetProvider.setText(getProviderName(ssid));
    }

    /**
     * Returns the supplyName of the first entry whose ssid equals the given one, or "" when the
     * list is empty, nothing matches or ssid is null. An entry whose lookup throws is skipped, and
     * the search goes on.
     */
    private String getProviderName(String ssid) {
        for(int i=0;i<wifiList.size();i++){
            try {
                JSONObject jsonObject = wifiList.get(i);
                if(jsonObject.getString("ssid").equals(ssid)){
                    return jsonObject.getString("supplyName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Finds the saved configuration with the quoted ssid, disconnects, and gives it a priority
     * above all others. It then saves, enables that network with the others disabled, and
     * reconnects. Returns enableNetwork's result, or false when no saved network matches or the
     * list is null or empty.
     */
    public boolean enableNework(String ssid){
        boolean state = false;
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null && list.size() > 0) {

            //通过循环去判断
            for (WifiConfiguration c : list) {
                if (c.SSID != null && c.SSID.equals(convertToQuotedString(ssid))) {
                    wifiManager.disconnect();

                    // For example, saved priorities 2, 5 and 999998 give newPri 999999.
                    // shiftPriorityAndSave then renumbers them 0, 1 and 2 and returns 3, which is
                    // assigned to c.
                    int newPri = getMaxPriority() + 1;
                    // renumber all saved networks once priorities grow too large
                    if(newPri >= 999999) {
                        newPri = shiftPriorityAndSave();
                    }
                    c.priority = newPri;
                    wifiManager.updateNetwork(c);
                    wifiManager.saveConfiguration();
                    state = wifiManager.enableNetwork(c.networkId, true);
                    wifiManager.reconnect();
                    // Stops at the first configuration with this SSID; any other entry with the
                    // same SSID keeps its priority unless a renumbering ran.
                    break;
                }
            }
        }
        return state;
    }
    /**
     * Adds double quotes unless the string already starts and ends with one. Empty or null gives
     * "". "a" gives "\"a\"", because lastPos is 0 and fails the length test. "\"x\"" is returned
     * unchanged.
     */
    public static String convertToQuotedString(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        final int lastPos = string.length() - 1;
        if (lastPos > 0
                && (string.charAt(0) == '"' && string.charAt(lastPos) == '"')) {
            return string;
        }

        return '"' + string + '"';
    }

    /**
     * Renumbers every saved network to 0..size-1 in ascending priority order, which keeps their
     * relative order, then saves. It returns size, a priority just above all of them; with no
     * saved networks it returns 0.
     */
    private int shiftPriorityAndSave() {
        final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        sortByPriority(configuredNetworks);
        final int size = configuredNetworks.size();
        for(int i = 0; i < size; i++) {
            final WifiConfiguration config = configuredNetworks.get(i);
            config.priority = i;
            wifiManager.updateNetwork(config);
        }
        wifiManager.saveConfiguration();
        return size;
    }


    /**
     * Sorts in place, lowest priority first; the subtraction comparator relies on the difference
     * of two priorities fitting in an int.
     */
    private void sortByPriority(final List<WifiConfiguration> configurations) {
        Collections.sort(configurations, new Comparator<WifiConfiguration>() {

            @Override
            public int compare(final WifiConfiguration object1, final WifiConfiguration object2) {
                return object1.priority - object2.priority;
            }
        });
    }

    /**
     * Starts from 0, so a negative value is never returned; an empty list gives 0.
     */
    private int getMaxPriority() {
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        int pri = 0;
        for(final WifiConfiguration config : configurations) {
            if(config.priority > pri) {
                pri = config.priority;
            }
        }
        return pri;
    }

    /**
     * INVISIBLE keeps the ssid and provider views' space in the layout, and the ssid field keeps
     * its last value.
     */
    private void unConnectedNet() {
        connectNetImage.setImageResource(R.mipmap.connect_net_n);
        connectNetTitle.setText("当前未连接");
        connectNetSsid.setVisibility(View.INVISIBLE);
        connectNetProvider.setVisibility(View.INVISIBLE);
    }

    @OnClick({R.id.connect_detail_area, R.id.connect_net_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.connect_net_btn:
                // An empty hotspot list means there is nothing to join. If Wi-Fi is off, the system
                // settings open instead, and no connection is attempted.
                if(wifiList.size()>0){
                    if(!isOpenWifi()){
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }else{
                        // Joins the first hotspot in server order, not one picked by the user.
                        connectWifi(wifiList.get(0));
                    }
                }else{
                    ToastUtil.showToast(getActivity(), "附近无可用的免费Wifi");
                }
                break;
        }
    }

    /**
     * Builds a WPA/WPA2 personal configuration from the row's ssid and apPwd, both wrapped in
     * double quotes, and adds it. Only when addNetwork returns a network id rather than -1 does
     * enableNework raise its priority and join it by that ssid. A row missing either key throws
     * before anything is added, leaving only the connecting toast.
     */
    private void connectWifi(JSONObject jsonObject) {
        try {

            ToastUtil.showToast(getActivity(), "正在连接...");

            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            wifiConfiguration.SSID = "\"" + jsonObject.getString("ssid") + "\"";
            wifiConfiguration.preSharedKey = "\"".concat(jsonObject.getString("apPwd")).concat("\"");
            // hiddenSSID makes the system probe for this name directly, so it can be joined even
            // when it does not appear in scans.
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;

            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

            int netId = wifiManager.addNetwork(wifiConfiguration);
            if (netId != -1) {
                enableNework(jsonObject.getString("ssid"));
            } else {
                ToastUtil.showToast(getActivity(), "密码错误，请与商家联系!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isOpenWifi(){
        return wifiManager.isWifiEnabled();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance that was registered in onActivityCreated;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(networkConnectChangedReceiver);//取消注册广播
    }


    /**
     * Tab switch: the tapped tab takes the selected colours, the other tab takes the unselected
     * ones, and only the matching list's SwipeRefreshLayout stays visible. GONE removes the hidden
     * list from the layout. Taps on any other view change nothing.
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.textView_wifiHots){
                textView_wifiHots.setBackgroundColor(Color.parseColor("#ffffff"));
                textView_wifiHots.setTextColor(Color.parseColor("#FF55A6FF"));
                textView_shop.setBackgroundColor(Color.parseColor("#00000000"));
                textView_shop.setTextColor(Color.parseColor("#FF969696"));

                swipeRefreshLayout_netList.setVisibility(View.VISIBLE);
                swipeRefreshLayout_currentShop.setVisibility(View.GONE);
            }else if(v.getId()==R.id.textView_shop){
                textView_wifiHots.setBackgroundColor(Color.parseColor("#00000000"));
                textView_wifiHots.setTextColor(Color.parseColor("#FF969696"));
                textView_shop.setBackgroundColor(Color.parseColor("#ffffff"));
                textView_shop.setTextColor(Color.parseColor("#FF55A6FF"));

                swipeRefreshLayout_netList.setVisibility(View.GONE);
                swipeRefreshLayout_currentShop.setVisibility(View.VISIBLE);
            }
        }
    };



}
