/*
 * Runs mDNS discovery on a background thread and passes what it finds to registered listeners.
 * Each ServiceInfo the DiscoveryThread detects is wrapped in a new Receiver, stored once in
 * _services and announced through serviceAdded. The context saved by create is handed to the
 * DiscoveryThread, so create must run before startDiscoveryThread. Stopping clears both the
 * listeners and the stored services.
 */
package com.zenrorio.phoenix.stb.mdns;

import android.content.Context;

import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.stb.receiver.ServiceInfo;

import java.util.ArrayList;

public class MDNSManager {
	/**
	 * Eager singleton; every create call returns this same instance.
	 */
	private static final MDNSManager _instance = new MDNSManager();
	private static Context _context = null;
	private final	String TAG = "MDNSManager";

	private ArrayList <MDNSServiceListener>    	_listeners = new ArrayList<MDNSServiceListener>();
	private ArrayList <Receiver>					_services = new ArrayList<Receiver>();
	private DiscoveryThread							_discoveryThread = null;
	private Thread									_thread = null;

	private MDNSManager(){
	}
	
	/**
	 * An equal Receiver is not stored twice, but listeners are still told about every detection,
	 * repeats included.
	 */
	private void addService(Receiver s) {
		if(!_services.contains(s))
			_services.add(s);

		for(MDNSServiceListener l : _listeners)
			l.serviceAdded(s);			
	}

	private void removeService(String serviceType, Receiver s) {
		if (_listeners.contains(serviceType)) {
			for(MDNSServiceListener l : _listeners)
				l.serviceRemoved(s);
		}

	}
	
	public void startDiscoveryThread() {
		_discoveryThread = new DiscoveryThread(new DiscoveryThreadListener() {
			@Override
			public void serviceDetected(ServiceInfo s) {
				Receiver ri = new Receiver(s);
				addService(ri);
			}

			@Override
			public void serviceRemoved(ServiceInfo servideInfo) {
			}
		},_context);

		// Each call builds a new thread and overwrites both fields, so stopDiscoveryThread reaches
		// only the latest one.
		_thread = new Thread(_discoveryThread);
		_thread.start();
		
	}
	
	public void stopDiscoveryThread() {
		// Listeners are dropped here, so callers must register again before the next start.
		_listeners.clear();
		_services.clear();
		if(_thread.isAlive()) {
			_thread.interrupt();
			if(_discoveryThread != null)
				_discoveryThread.disconnect();
		}
	}

	public boolean isAlive(){
		return _thread.isAlive();
	}

	static public MDNSManager create(Context c)
	{
		_context = c;
		return _instance;
	}

	public Receiver getServiceInfo(String serviceName) {
		for(Receiver receiver: _services)
			if( receiver.getName().equals(serviceName) )
				return receiver;

		return null;
	}
	
	public void addServiceListener(MDNSServiceListener listener) {
		if(!_listeners.contains(listener))
			_listeners.add(listener);
	}
	
	public void removeServiceListener(MDNSServiceListener listener) {
		_listeners.remove(listener);
	}
}
