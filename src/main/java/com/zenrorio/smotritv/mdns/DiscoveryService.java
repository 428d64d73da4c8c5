/*
 * Android service that runs network discovery while it exists and passes found services to
 * ServicesRepository. On creation it restores the last known list from shared preferences. It then
 * starts browsing, plus a thread that asks the observer to refresh every three seconds. The
 * observer republishes only when the observed list differs from its last snapshot. On destroy, the
 * snapshot is saved as a JSON array before discovery stops, so a client binding later gets the
 * previous list at once through the binder.
 */
package com.zenrorio.smotritv.mdns;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zenrorio.smotritv.discovery.NetworkDiscoveryServices;
import com.zenrorio.smotritv.discovery.ServiceDiscoveringObserver;

import java.util.ArrayList;

import org.json.JSONArray;

public class DiscoveryService extends Service {

	static final private String DISCIVERYSERVICEPREFS = "discoveryserviceprefs";
	static final private String ARG_SAVEDSTATE = "arg_saved_state";

	static final private String TAG = "DiscoveryService";

	private NetworkDiscoveryServices _networkDiscovery;
	private boolean _cleanerInterrupted = false;

	private DiscoveryServiceBinder _binder = new DiscoveryServiceBinder();
	private ArrayList<ServiceInfo> _lastServices = new ArrayList<ServiceInfo>();

	@Override
	public void onCreate() {
		super.onCreate();

		// Restoring first lets onBinded publish the saved list before any new result arrives.
		restoreState();

		startNetworkDiscovery();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// Work starts in onCreate, not per command, and the system does not recreate the service
		// after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg) {
		return _binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private void restoreState() {
		String restoredState = getSharedPreferences(DISCIVERYSERVICEPREFS, 0).getString(ARG_SAVEDSTATE, "");
		// An empty default means nothing was saved. If one entry fails to parse, the loop stops
		// but keeps the entries already added.
		if (!restoredState.isEmpty()) {
			try {
				JSONArray jsonArray = new JSONArray(restoredState);
				for (int i=0; i < jsonArray.length(); ++i) {
					_lastServices.add(new ServiceInfo(jsonArray.getJSONObject(i)));
				}
			} catch (Exception e) {
				Log.d(TAG, "restoreState", e);
			}
		}
	}

	private ServiceDiscoveringObserver _serviceObserverImpl;

	private void startNetworkDiscovery() {
		if (null == _networkDiscovery) {
			_networkDiscovery = new NetworkDiscoveryServices(getApplicationContext());
		}

		_serviceObserverImpl = new ServiceDiscoveringObserver() {
			@Override
			synchronized protected void NotifyAdapter() {
				// ArrayList.equals compares entries pairwise and in order, so a reordered list
				// also counts as a change and republishes.
				if (!_lastServices.equals(_services)) {
					_lastServices.clear();
					for (ServiceInfo si : _services) {
						_lastServices.add(new ServiceInfo(si));
					}
					publishDiscoveredServices(_services);
				}
			}
		};

		// This loop ends only when stopNetworkDiscovery sets _cleanerInterrupted. Every exception,
		// including an interrupt during sleep, is logged and the loop carries on.
		Thread cleaner = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!_cleanerInterrupted) {
					try {
						Thread.sleep(3000);
						_serviceObserverImpl.updateServices();
					} catch (Exception e) {
						Log.d(TAG, "Failed to update ", e);
					}
				}
			}
		});
		cleaner.start();

		// Avoids starting a second browse thread when one is already running.
		if (!_networkDiscovery.isRunning()) {
			_networkDiscovery.StartBrowseThread(_serviceObserverImpl);
		}
	}

	private void stopNetworkDiscovery() {
		_cleanerInterrupted = true;
		if (_networkDiscovery != null) {
			_networkDiscovery.StopBrowseThread();
		}
	}

	@Override
    public void onDestroy() {
    	// Saving first keeps the last published snapshot for the next onCreate.
    	saveState();
    	stopNetworkDiscovery();
	}

	private void saveState() {
		JSONArray jsArray = new JSONArray();

		for (ServiceInfo si: _lastServices) {
			jsArray.put(si.toJSON());
		}

		String savedState = jsArray.toString();
		SharedPreferences preferences = getSharedPreferences(DISCIVERYSERVICEPREFS, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(ARG_SAVEDSTATE, savedState);
		editor.apply();
	}

	private void publishDiscoveredServices(ArrayList<ServiceInfo> serviceInfo) {
		ServicesRepository.getInstance().updateServicesList(serviceInfo);
	}

	public class DiscoveryServiceBinder extends Binder {
		/**
		 * Lets a newly bound client receive the current snapshot without waiting for the next
		 * change.
		 */
		public void onBinded() {
			publishDiscoveredServices(_lastServices);
		}
	}

}
