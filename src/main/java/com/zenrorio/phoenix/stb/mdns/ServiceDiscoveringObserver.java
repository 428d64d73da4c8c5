/*
 * Collects receivers reported through Found together with the time each was last seen, and
 * updateServices turns those sightings into the _services list. Entries are matched by name;
 * updateServices drops a listed receiver with no sighting or one unseen for more than 10 s, then
 * appends sightings not yet listed and calls the NotifyAdapter hook, which is empty here.
 */
package com.zenrorio.phoenix.stb.mdns;

import com.zenrorio.phoenix.stb.receiver.Receiver;

import java.util.ArrayList;
import java.util.Iterator;

public class ServiceDiscoveringObserver implements IServiceDiscoveringObserver {

	class DiscoveredReceiver extends Receiver {
		public DiscoveredReceiver(Receiver info) {
			super(info);
			updateTime();
		}

		public long _discoveryTime;
		public void updateTime()
		{
			_discoveryTime = System.currentTimeMillis();
		}
		
		public boolean isExpired() {
			long curTime =  System.currentTimeMillis();
			// Expired only when strictly past the timeout: seen at 1000 ms, it is still valid at
			// 11000 and expired at 11001.
			return (curTime > (_discoveryTime+_DiscoveryTimeout)) ? true:false;
		}
	}

	protected static final long			_DiscoveryTimeout = 10*1000;
	protected ArrayList<Receiver> 			_services = new ArrayList<Receiver>();
	protected ArrayList<DiscoveredReceiver> _tmpServiceList = new ArrayList<DiscoveredReceiver>();

	protected DiscoveredReceiver findService(Receiver find){
		for(DiscoveredReceiver receiver: _tmpServiceList)
			if( receiver.getName().equals(find.getName()) )
				return receiver;

		return null;
	}

	@Override
	public void Found(Receiver service) {
		service.setIsOnline(true);
		// A repeat report with the same name only refreshes the time; the stored copy is not
		// replaced.
		DiscoveredReceiver discoveredServiceInfo = findService(service);
		if( discoveredServiceInfo == null )
			_tmpServiceList.add(new DiscoveredReceiver(service));
		else
			discoveredServiceInfo.updateTime();
	}

	@Override
	public void Lost(String serviceName) {
	}

	public synchronized Receiver Resolve(String siName) {
		for(Receiver info: _services)
			if( info.getName().equals(siName) )
				return info;

		return null;
	}

	
	protected synchronized void NotifyAdapter()
	{
		
	}
	
	public synchronized void updateServices()
	{
		// iterator removal keeps the list safe while dropping entries
		for(Iterator<Receiver> it = _services.iterator(); it.hasNext(); ) {
			Receiver si = it.next();
			DiscoveredReceiver discoveredServiceInfo = findService(si);
			if( discoveredServiceInfo == null ) {
				it.remove();
				continue;
			}
			
			if(discoveredServiceInfo.isExpired()) {
				// Dropping the sighting too means a later Found creates a fresh entry instead of
				// reviving the stale one.
				_tmpServiceList.remove(discoveredServiceInfo);
				it.remove();
			}
		}

		for(Receiver si : _tmpServiceList) {
			// This membership test uses Receiver equality, not the name match used above.
			if(_services.contains(si) == false)
				_services.add(si);
		}

		NotifyAdapter();
	}
}
