/*
 * Lists nearby Wi-Fi access points that the server returns for the current GPS position, lets the
 * user join one, and shows the device's Wi-Fi connection state on screen. onCreateView builds the
 * views, adapter and broadcast receiver only the first time and reuses rootView afterwards.
 * initData fills dataList from an encrypted POST, and tapping a row or the connect button hands
 * that entry's SSID and password to ConnectWifiUtil. WifiConnectReceiver turns Wi-Fi broadcasts
 * into calls to wifiConnected or wifiDisConnected, and wifiConnected reports each new network to
 * the server through buildInvite. The receiver stays registered until onDestroy.
 */
package com.zennora.wifidemo.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.WifiConnListAdapter;
import com.zennora.wifidemo.entity.WifiListConnDataSet;
import com.zennora.wifidemo.util.AppConfig;
import com.zennora.wifidemo.util.ConnectWifiUtil;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.WifiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnNetFragment extends Fragment {

    private View rootView;
    private ImageView imageView_connectState;
    private TextView textView_connectState;
    private TextView textView_connectedSsid;
    private Button button_connectWifi;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<WifiListConnDataSet> dataList;
    private ListView listView;
    private WifiConnListAdapter wifiConnListAdapter;
    private ConnectWifiUtil connectWifiUtil;
    private WifiConnectReceiver wifiConnectReceiver;


    /**
     * The SSID and MAC last passed to buildInvite. Both stay empty until the first upload and are
     * used to skip repeat uploads.
     */
    private String tempSsid = "";
    private String tempMac = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // rootView is kept when the view is recreated, so setup, receiver registration and the
        // first load happen once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_conn_net, container, false);

            initViews();

            connectWifiUtil = new ConnectWifiUtil(getActivity());

            dataList = new ArrayList<>();
            wifiConnListAdapter = new WifiConnListAdapter(getActivity(), dataList);
            listView.setAdapter(wifiConnListAdapter);

            swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads without a progress dialog; the result listener stops
                    // the spinner.
                    initData(false);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // With Wi-Fi off, the system Wi-Fi settings screen opens instead of a
                    // connection attempt.
                    if (isOpenWifi()) {

                        //启动一个连接wifi任务
                        connectWifiUtil.Connect(dataList.get(position).getSsid(), dataList.get(position).getPwd());

                    } else {
                        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                        startActivity(intent);
                    }
                }
            });

            button_connectWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no list loaded the button does nothing; otherwise it joins the first
                    // entry in the server's list.
                    if (dataList.isEmpty()) {
                        return;
                    }
                    connectWifiUtil.Connect(dataList.get(0).getSsid(), dataList.get(0).getPwd());
                }
            });

            wifiConnectReceiver = new WifiConnectReceiver();//广播接收
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the activity, so it must be unregistered in onDestroy. onReceive acts
            // only on the Wi-Fi state and network-state actions; connectivity broadcasts match
            // none of its branches.
            getActivity().registerReceiver(wifiConnectReceiver, filter);

            initData(true);
        }
        // A reused rootView may still be attached to its previous container, and adding a view
        // that already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (wifiConnectReceiver != null) {
            // Cleared after unregistering, so a second onDestroy does not unregister again.
            getActivity().unregisterReceiver(wifiConnectReceiver);
            wifiConnectReceiver = null;
        }
        super.onDestroy();
    }


    private void initData(boolean isShowProgressDialog) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("lat", WifiApplication.getInstance().getmCurrLocal_Lat());
        params.put("lon", WifiApplication.getInstance().getmCurrLocal_Lng());
        params.put("page", 1000);
        params.put("pageNo", 0);

        final HttpRequest httpRequest = new HttpRequest(getActivity(), UrlUtil.getApListByGPS, params, WifiApplication.getInstance().getTime(), isShowProgressDialog, "加载中...");
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean requestSuccess, String resultData) {
                // Stops the refresh spinner on every outcome, success or failure.
                swipeRefreshLayout.setRefreshing(false);
                if (requestSuccess) {
                    try {
                        JSONObject secretJson = new JSONObject(resultData);
                        // The reply is a JSON wrapper that DecodeResult2 turns into JSON text.
                        // That text's "data" field holds the access-point array as a string.
                        JSONObject resultJson = new JSONObject(httpRequest.DecodeResult2(secretJson));
                        JSONArray jsonArray = new JSONArray(resultJson.getString("data"));

                        // Cleared before parsing so a refresh replaces entries instead of
                        // appending them. An empty array leaves an empty list on screen.
                        dataList.clear();
                        if (jsonArray.length() == 0) {

                            wifiConnListAdapter.notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element must carry all five string fields. A missing field
                                // throws, and the catch then shows only the entries parsed up to
                                // that point.
                                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());

                                dataList.add(new WifiListConnDataSet(
                                        jsonObject.getString("ssid"), jsonObject.getString("apPwd"),
                                        jsonObject.getString("apName"), jsonObject.getString("supplyName"),
                                        jsonObject.getString("distance")));
                            }

                            wifiConnListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        wifiConnListAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getActivity(), "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpRequest.doPost();
    }

    //连接成功
    private void wifiConnected() {
        imageView_connectState.setImageResource(R.mipmap.connect_net_s);
        textView_connectState.setText("连接成功");
        // Strips the double quotes Android puts around the SSID reported by WifiInfo.
        textView_connectedSsid.setText(connectWifiUtil.getWifiManager().getConnectionInfo().getSSID().replaceAll("\"", ""));

        try {
            // WifiUtil returns the SSID at index 0 and the MAC at index 1. Any exception here,
            // such as a short array, is swallowed and skips the upload.
            String[] wifiInfos = WifiUtil.getConnectedWifiInfo(getActivity());

            String ssid = wifiInfos[0];
            String mac = wifiInfos[1];

            //上传至后台
            if (!(ssid.equals("0x")) && !(tempSsid.equals(ssid)) && !(tempMac.equals(mac))) {
                buildInvite(ssid, mac);

                // Recorded as soon as the request is sent, before any reply, so a network counts
                // as reported even if the upload fails.
                tempSsid = ssid;
                tempMac = mac;
            }
        } catch (Exception e) {
        }
    }

    private void buildInvite(String ssid, String mac) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        params.put("ssid", ssid);
        params.put("mac", mac);

        Log.e(AppConfig.TAG, ssid);

        // No progress dialog and no message, so the upload runs without anything shown to the
        // user.
        final HttpRequest httpRequest = new HttpRequest(getActivity(), UrlUtil.buildInviteUrl, params, WifiApplication.getInstance().getTime(), false, null);
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean requestSuccess, String resultData) {
                if (requestSuccess) {
                    try {
                        JSONObject secretJson = new JSONObject(resultData);
                        JSONObject resultJson = new JSONObject(httpRequest.DecodeResult2(secretJson));

                        // Only a state of 0 is logged; other states and failed requests are
                        // dropped silently.
                        int state = resultJson.getInt("state");
                        if (state == 0) {
                            Log.e(AppConfig.TAG, resultJson.getString("message"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        httpRequest.doPost();
    }

    //断开连接
    private void wifiDisConnected() {
        imageView_connectState.setImageResource(R.mipmap.connect_net_n);
        textView_connectState.setText("当前未连接");
        textView_connectedSsid.setText("");
    }

    //检测wifi是否打开
    private boolean isOpenWifi() {
        // Returns true only while the radio is fully enabled; enabling or disabling counts as off.
        return connectWifiUtil.getWifiManager().isWifiEnabled();
    }

    private void initViews() {
        imageView_connectState = (ImageView) rootView.findViewById(R.id.imageView_connectState);
        textView_connectState = (TextView) rootView.findViewById(R.id.textView_connectState);
        textView_connectedSsid = (TextView) rootView.findViewById(R.id.textView_connectedSsid);
        button_connectWifi = (Button) rootView.findViewById(R.id.button_connectWifi);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) rootView.findViewById(R.id.listView);
    }


    class WifiConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //这个监听wifi的打开与关闭，与wifi的连接无关
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra defaults to 0, which is the value of WIFI_STATE_DISABLING, so it
                // is handled as disabling.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // Only the disabling and disabled states update the UI here. Enabling and enabled
                // wait for a network-state broadcast before any connection is shown.
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        wifiDisConnected();
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        wifiDisConnected();
                        break;
                }
            }
            //这个监听wifi的连接状态即是否连上了一个有效无线路由
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    // Any state other than CONNECTED, including CONNECTING, shows the disconnected
                    // view.
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        wifiConnected();
                    } else {
                        wifiDisConnected();
                    }
                }
            }
        }
    }

}
