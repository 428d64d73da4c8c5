/*
 * Static helpers that read Wi-Fi and mobile-data state through the application context from
 * App.getContext().
 */
package com.zenrorio.phoenix.stb.mdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenrorio.phoenix.App;

public class SystemHelper {

    public static boolean isWifiEnabled() {
        WifiManager wfMgr = (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wfMgr.isWifiEnabled();
    }

    public static String getCurrentSSId() {
        WifiManager wifiMan = (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMan.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getSSID() != null) {
                // Android reports the SSID wrapped in double quotes, so they are stripped to match
                // the plain network name.
                return wifiInfo.getSSID().replace("\"", "");
            }
        }
        return "";
    }

    public static boolean isMobileInternet(){

        ConnectivityManager connMgr = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // True only when Wi-Fi is neither connected nor connecting and a mobile network exists and
        // is connected or connecting.
        return !wifi.isConnectedOrConnecting() && mobile != null && mobile.isConnectedOrConnecting();

    }

}
