/*
 * Lists nearby Wi-Fi access points fetched from a server by the stored location, connects to one
 * when it is tapped, and shows the current connection state. onCreate wires the views, list
 * adapter and listeners, registers WifiConnectReceiver, then calls initData. initData posts the
 * location query and refills dataList, the list the adapter shows, and pull-to-refresh repeats it
 * without a progress dialog. The receiver turns Wi-Fi broadcasts into wifiConnected or
 * wifiDisConnected. wifiConnected also reports a newly seen network through buildInvite, using
 * tempSsid and tempMac to skip repeats.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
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

public class WifiConnActivity extends Activity {

    private WifiConnListAdapter wifiConnListAdapter;

    private List<WifiListConnDataSet> dataList;
    private WifiConnectReceiver wifiConnectReceiver;
    private ConnectWifiUtil connectWifiUtil;

    /**
     * These hold the last ssid and mac sent by buildInvite; they start empty so the first
     * connected network is reported.
     */
    private String tempSsid = "";
    private String tempMac = "";

    /**
     * 当前wifi
     */
    private TextView textView_connectedSsid;
    private TextView textView_connectState;

    private Button button_connectWifi;
    private ImageView imageView_connectState;

    /**
     * WiFi列表
     */
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conn_net);

        initViews();

        connectWifiUtil = new ConnectWifiUtil(this);
        dataList = new ArrayList<>();
        // The adapter holds this same dataList instance, so initData must clear and refill the
        // list in place and then notify, not replace it.
        wifiConnListAdapter = new WifiConnListAdapter(this, dataList);
        listView.setAdapter(wifiConnListAdapter);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With Wi-Fi off, tapping an item opens the system Wi-Fi settings instead of
                // connecting; the item's ssid and pwd are used only when Wi-Fi is enabled.
                if (isOpenWifi()) {
                    connectWifiUtil.Connect(dataList.get(position).getSsid(), dataList.get(position).getPwd());
                }
                else {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        button_connectWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button connects to the first entry of the server list if there is one; an
                // empty list does nothing.
                if (!dataList.isEmpty()) {
                    connectWifiUtil.Connect(dataList.get(0).getSsid(), dataList.get(0).getPwd());
                }
            }
        });

        wifiConnectReceiver = new WifiConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Of these three actions, onReceive acts only on the two WifiManager ones;
        // CONNECTIVITY_CHANGE broadcasts match neither branch and change nothing.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(wifiConnectReceiver, filter);
        // The first load shows a progress dialog. Pull-to-refresh calls pass false and rely on the
        // swipe indicator, which the result listener turns off.
        initData(true);
    }

    private void initData(boolean isShowProgressDialog) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("lat", WifiApplication.getInstance().getmCurrLocal_Lat());
        params.put("lon", WifiApplication.getInstance().getmCurrLocal_Lng());
        // page and pageNo are sent as 1000 and 0; the response is used as one list, with no
        // further paging here.
        params.put("page", 1000);
        params.put("pageNo", 0);
        final HttpRequest httpRequest = new HttpRequest(this, UrlUtil.getApListByGPS, params, WifiApplication.getInstance().getTime(), isShowProgressDialog, "加载中...");

        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean isSuccess, String value) {
                // The refresh indicator is stopped on every result, success or failure, before any
                // parsing.
                swipeRefreshLayout.setRefreshing(false);
                if (isSuccess) {
                    try {
                        JSONObject encryptedData = new JSONObject(value);
                        // The reply is a JSON object that DecodeResult2 turns into JSON text; its
                        // "data" field holds the array of access points.
                        JSONObject decryptedData = new JSONObject(httpRequest.DecodeResult2(encryptedData));
                        JSONArray jsonArray = new JSONArray(decryptedData.getString("data"));
                        // The old list is cleared only after both parsing steps succeed; a parse
                        // error there leaves the previous entries shown.
                        dataList.clear();
                        if (jsonArray.length() == 0) {
                            wifiConnListAdapter.notifyDataSetChanged();
                        }
                        else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                                // Each item needs all five string fields. One missing key throws,
                                // and the catch then notifies with whatever items were added
                                // before it.
                                WifiListConnDataSet wifiListConnDataSet = new WifiListConnDataSet(jsonObject.getString("ssid"), jsonObject.getString("apPwd"), jsonObject.getString("apName"), jsonObject.getString("supplyName"), jsonObject.getString("distance"));
                                dataList.add(wifiListConnDataSet);
                            }
                            wifiConnListAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        wifiConnListAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    // On a failed request the list stays as it was and only a toast is shown.
                    Toast.makeText(WifiConnActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpRequest.doPost();
    }

    /**
     * WiFi已连接状态更新
     */
    private void wifiConnected() {
        imageView_connectState.setImageResource(R.mipmap.connect_net_s);
        textView_connectState.setText("连接成功");
        // The SSID from WifiInfo is shown without its surrounding double quotes.
        textView_connectedSsid.setText(connectWifiUtil.getWifiManager().getConnectionInfo().getSSID().replaceAll("\"", ""));
        // Any exception while reading or reporting the connected network is swallowed, leaving the
        // status texts already set.
        try {
            String wifiInfoString[] = WifiUtil.getConnectedWifiInfo(WifiConnActivity.this);
            String ssid = wifiInfoString[0];
            String mac = wifiInfoString[1];
            // A report is sent only when ssid is not "0x" and both ssid and mac differ from the
            // last reported pair. For example, after reporting (A, m1), a switch to (B, m1) sends
            // nothing because the mac matches.
            if (ssid.equals("0x") == false && (tempSsid.equals(ssid) == false) && (tempMac.equals(mac) == false)) {
                buildInvite(ssid, mac);
                tempSsid = ssid;
                tempMac = mac;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * 上报邀请
     */
    private void buildInvite(final String ssid, String mac) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        params.put("ssid", ssid);
        params.put("mac", mac);
        Log.e(AppConfig.TAG, ssid);
        // This request shows no progress dialog, and its result is only logged.
        final HttpRequest httpRequest = new HttpRequest(this, UrlUtil.buildInviteUrl, params, WifiApplication.getInstance().getTime(), false, null);

        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean isSuccess, String value) {
                if (isSuccess) {
                    try {
                        JSONObject encryptedData = new JSONObject(value);
                        JSONObject decryptedData = new JSONObject(httpRequest.DecodeResult2(encryptedData));
                        // Only state 0 is acted on, by logging the server message; other states
                        // and failed requests are ignored.
                        if (decryptedData.getInt("state") == 0) {
                            Log.e(AppConfig.TAG, decryptedData.getString("message"));
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        httpRequest.doPost();
    }

    /**
     * WiFi未连接状态更新
     */
    private void wifiDisConnected() {
        imageView_connectState.setImageResource(R.mipmap.connect_net_n);
        textView_connectState.setText("当前未连接");
        textView_connectedSsid.setText("");
    }

    private boolean isOpenWifi() {
        // Reads the enabled flag from the WifiManager held by ConnectWifiUtil; it says nothing
        // about whether a network is connected.
        return connectWifiUtil.getWifiManager().isWifiEnabled();
    }

    private void initViews() {
        imageView_connectState = (ImageView) findViewById(R.id.imageView_connectState);
        textView_connectState = (TextView) findViewById(R.id.textView_connectState);
        textView_connectedSsid = (TextView) findViewById(R.id.textView_connectedSsid);
        button_connectWifi = (Button) findViewById(R.id.button_connectWifi);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so it does not outlive the activity.
        unregisterReceiver(wifiConnectReceiver);
    }

    class WifiConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = false;
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The default 0 equals WIFI_STATE_DISABLING, so a broadcast without the extra is
                // treated as Wi-Fi turning off.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        wifiDisConnected();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        wifiDisConnected();
                        break;
                    default:
                        break;
                }
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Network-state broadcasts decide the shown state. Only
                // NetworkInfo.State.CONNECTED counts as connected; every other state, such as
                // CONNECTING, shows the disconnected view.
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        wifiConnected();
                    }
                    else {
                        wifiDisConnected();
                    }
                }
            }
        }
    }
}
