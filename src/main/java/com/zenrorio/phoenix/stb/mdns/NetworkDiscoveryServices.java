/*
 * Adapts the MDNSManager singleton to an IServiceDiscoveringObserver. Starting a browse registers
 * a listener that forwards each added Receiver to the observer and records it, and Resolve
 * searches those records by name.
 */
package com.zenrorio.phoenix.stb.mdns;

import android.content.Context;
import android.util.Log;

import com.zenrorio.phoenix.stb.receiver.Receiver;

import java.util.ArrayList;

public class NetworkDiscoveryServices 
{
	private String TAG = "NEWMDNS";

	private MDNSManager 	_mdnsImpl = null;
	private Context			_context = null;
	ArrayList<Receiver>		_services;

	public NetworkDiscoveryServices(Context context) {
		_context = context; 
		Log.d(TAG, "nds construct");
	}

	public void StartBrowseThread(final IServiceDiscoveringObserver observer)
	{	
		// The previous list is emptied, then replaced, so each browse starts with no records.
		if(_services != null)
			_services.clear();

		_services = new ArrayList<Receiver>();

		if(_mdnsImpl == null) 
			_mdnsImpl = MDNSManager.create(_context);
		
		// A new listener is made per call, and only StopBrowseThread clears the manager's
		// listeners, so starting twice without stopping leaves both listeners active.
		MDNSServiceListener listener = new MDNSServiceListener() {

			@Override
			public void serviceAdded(Receiver service) {
				Log.d(TAG, "service added" + service.getName()+
						" /"+ service.getIpAddress()
				);

				observer.Found(service);
				// The manager repeats serviceAdded for re-detections, so this list can hold
				// repeats; Resolve returns the first name match.
				_services.add(service);
			}
			
			@Override
			public void serviceRemoved(Receiver service) {
				Log.d(TAG, "service removed" + service.getName());
			}

			@Override
			public void serviceResolved(Receiver service) {
				Log.d(TAG, "service resolved" + service.getName());
			}
			
		};

		_mdnsImpl.addServiceListener(listener);
		_mdnsImpl.startDiscoveryThread();
	}
	
	public boolean isRunning() {
		return _mdnsImpl != null && _mdnsImpl.isAlive();
	}
	
	public void StopBrowseThread() {
		if(_mdnsImpl != null)
			_mdnsImpl.stopDiscoveryThread();
	}

	public Receiver Resolve(String siName) {
		for(Receiver info: _services)
			if( info.getName().equals(siName) )
				return info;

		return null;
	}
}
