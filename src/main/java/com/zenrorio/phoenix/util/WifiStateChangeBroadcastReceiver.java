/*
 * Turns Wi-Fi state broadcasts into an on/off boolean for one optional listener.
 */
package com.zenrorio.phoenix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class WifiStateChangeBroadcastReceiver extends BroadcastReceiver
{
	public interface WifiStateChangedListener{
		void stateChanged(boolean out);
	}

	/**
	 * Null until setListener is called; broadcasts that arrive before then are ignored.
	 */
	WifiStateChangedListener _listener;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing extra defaults to WIFI_STATE_UNKNOWN, which is reported as false.
		int extra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_UNKNOWN);
		if(_listener != null){
			// ENABLING counts as on, so true can arrive before Wi-Fi is fully up, while DISABLING,
			// DISABLED and UNKNOWN all give false.
			_listener.stateChanged(extra == WifiManager.WIFI_STATE_ENABLED
					|| extra == WifiManager.WIFI_STATE_ENABLING);
		}
	}

	public void setListener(WifiStateChangedListener listener){

		_listener = listener;
	}
}
