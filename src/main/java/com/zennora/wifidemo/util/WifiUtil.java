/*
 * Helpers over the Android Wi-Fi and connectivity system services. One switches Wi-Fi on; the
 * other reports the current network's SSID, BSSID and connected flag.
 */
package com.zennora.wifidemo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {
	
	public static void openWifi(Context context) {
		WifiManager wifimanager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Requests enabling only when Wi-Fi is off.
		if (!wifimanager.isWifiEnabled()) {
			wifimanager.setWifiEnabled(true);
		}
	}
	
	public static String[] getConnectedWifiInfo(Context context) {
		// Slot 0 holds the SSID with its quotes stripped, slot 1 the BSSID, and slot 2 "1" or "0"
		// for connected. On any exception, slot 2 is "0" and slots not yet reached stay null.
		String[] str = new String[3];
		try{
			WifiManager wifimanager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
			
			WifiInfo info = wifimanager.getConnectionInfo();
			str[0] = info.getSSID().replace("\"", "");
			str[1] = info.getBSSID();
			if(networkInfo.isConnected()){
				str[2] = "1";
			}else{
				str[2] = "0";
			}
		}catch(Exception ex){
			str[2] = "0";
		}
		return str;
	}
}
