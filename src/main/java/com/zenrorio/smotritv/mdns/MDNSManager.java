/*
 * Process-wide singleton that runs one DiscoveryThread on its own thread and passes detected
 * services to registered listeners. create stores the Context that the thread later uses, so it
 * must come before startDiscoveryThread. Stopping clears the listeners and the service list, then
 * interrupts the thread and disconnects its socket.
 */
package com.zenrorio.smotritv.mdns;

import android.content.Context;

import java.util.ArrayList;

public class MDNSManager {

	private static final MDNSManager _instance = new MDNSManager();
	/**
	 * Static and replaced by every create call, while the instance itself is shared.
	 */
	private static Context _context = null;

	private DiscoveryThread _discoveryThread;
	private Thread _thread;
	private final String TAG = "MDNSManager";

	private ArrayList<MDNSServiceListener> _listeners = new ArrayList<MDNSServiceListener>();
	private ArrayList<ServiceInfo> _services = new ArrayList<ServiceInfo>();

	private MDNSManager() {}

	private void addService(ServiceInfo s) {
		// Listeners are notified even when the service is already listed, so repeated detections
		// reach them each time.
		if (!_services.contains(s)) {
			_services.add(s);
		}

		for (MDNSServiceListener l : _listeners) {
			l.serviceAdded(s);
		}
	}

	private void removeService(String serviceType, ServiceInfo s) {
		if (_listeners.contains(serviceType)) {
			for (MDNSServiceListener l : _listeners) {
				l.serviceRemoved(s);
			}
		}
	}

	public void startDiscoveryThread() {
		_discoveryThread = new DiscoveryThread(new DiscoveryThreadListener() {

			@Override
			public void serviceDetected(ServiceInfo s) {
				addService(s);
			}
			@Override
			public void serviceRemoved(ServiceInfo servideInfo) {
			}
		}, _context);

		_thread = new Thread(_discoveryThread);
		_thread.start();
	}

	public void stopDiscoveryThread() {
		_listeners.clear();
		_services.clear();
		// _thread is null until startDiscoveryThread runs, so calling this or isAlive earlier
		// throws NullPointerException.
		if (_thread.isAlive()) {
			_thread.interrupt();
			if (null != _discoveryThread) {
				_discoveryThread.disconnect();
			}
		}
	}

	public boolean isAlive() {
		return _thread.isAlive();
	}


	public static MDNSManager create(Context c) {

		_context = c;

		return _instance;
	}

	public ServiceInfo getServiceInfo(String serviceName) {
		for (ServiceInfo info : _services) {
			// Returns the first entry with a matching name, or null when none matches.
			if (info.getName().equals(serviceName)) {
				return info;
			}
		}
		return null;
	}

	public void addServiceListener(MDNSServiceListener listener) {
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	public void removeServiceListener(MDNSServiceListener listener) {
		_listeners.remove(listener);
	}

}
