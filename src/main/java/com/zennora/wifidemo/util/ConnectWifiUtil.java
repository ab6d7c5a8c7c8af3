package com.zennora.wifidemo.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * 连接热点：按手机扫描到的该热点加密方式(扫描不到时按有无密码)生成配置，加入系统并启用。
 * 连接结果由系统的NETWORK_STATE_CHANGED广播告知界面。
 */
public class ConnectWifiUtil {

    private static final String TAG = "ConnectWifiUtil";

    /** 热点的加密方式 */
    private enum WifiCipherType {
        NONE, WEP, WPA
    }

    private Context context;
    private WifiManager wifiManager;

    public ConnectWifiUtil(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    /**
     * 连接热点，WiFi未打开时先打开
     *
     * @param ssid 热点名称
     * @param pwd  密码，开放热点为空
     */
    public void Connect(String ssid, String pwd) {
        if (!wifiManager.isWifiEnabled()) {
            WifiUtil.openWifi(context);
        }
        ScanResult scanResult = findScanResult(ssid);
        WifiCipherType type = getCipherType(scanResult, pwd);
        Log.i(TAG, "connect " + ssid + " " + type);

        WifiConfiguration config = createWifiConfiguration(ssid, pwd, type, scanResult == null);
        removeExistConfiguration(ssid);
        int netId = wifiManager.addNetwork(config);
        // 系统不接受该配置(如密码不合要求)
        if (netId == -1) {
            ToastUtil.showToast(context, "密码错误，请与商家联系!");
            return;
        }
        ToastUtil.showToast(context, "正在连接...");
        wifiManager.enableNetwork(netId, true);
        wifiManager.saveConfiguration();
        wifiManager.reconnect();
    }

    /** 手机扫描到的该热点，扫描不到为null */
    private ScanResult findScanResult(String ssid) {
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (ssid.equals(result.SSID)) {
                    return result;
                }
            }
        }
        return null;
    }

    private WifiCipherType getCipherType(ScanResult scanResult, String pwd) {
        if (scanResult == null) {
            return StringUtil.isNullOrEmpty(pwd) ? WifiCipherType.NONE : WifiCipherType.WPA;
        }
        String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (capabilities.contains("WPA")) {
            return WifiCipherType.WPA;
        } else if (capabilities.contains("WEP")) {
            return WifiCipherType.WEP;
        }
        return WifiCipherType.NONE;
    }

    private WifiConfiguration createWifiConfiguration(String ssid, String pwd, WifiCipherType type, boolean hidden) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // 扫描不到的热点可能不广播名称，由系统主动探测
        config.hiddenSSID = hidden;
        config.status = WifiConfiguration.Status.ENABLED;
        if (type == WifiCipherType.NONE) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WifiCipherType.WEP) {
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        } else {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        }
        return config;
    }

    /** 去掉已保存的同名配置，使用新的密码 */
    private void removeExistConfiguration(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    wifiManager.removeNetwork(config.networkId);
                }
            }
        }
    }
}
