/*
 * Returns the SSID of the current Wi-Fi connection with its quotes removed, or an empty string
 * when Wi-Fi is off or there is no connection info.
 */
package com.zenrorio.smotritv.mdns;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenrorio.smotritv.RemoteControlApplication;

public class SystemHelper {

	public static String getCurrentSSId() {
		WifiManager wifiMan = (WifiManager) RemoteControlApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiMan != null && wifiMan.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			if (wifiInfo != null && wifiInfo.getSSID() != null) {
				return wifiInfo.getSSID().replace("\"", "");
			}
		}
		return "";
	}
}
