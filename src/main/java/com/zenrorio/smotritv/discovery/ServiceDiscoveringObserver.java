/*
 * Collects services reported through Found into a timestamped staging list and publishes them to
 * _services only when updateServices runs. Found marks the service online and either stages a copy
 * or refreshes the timestamp of the staged entry with the same name. updateServices removes
 * published entries that are no longer staged or whose last report is older than ten seconds, then
 * appends newly staged ones. Finally it calls the empty NotifyAdapter hook, which subclasses can
 * override. Resolve searches only the published list.
 */
package com.zenrorio.smotritv.discovery;

import com.zenrorio.smotritv.mdns.ServiceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class ServiceDiscoveringObserver implements IServiceDiscoveringObserver {
    /**
     * Copies a ServiceInfo through the super constructor and adds the time it was last reported.
     */
    class DiscoveredServiceInfo extends ServiceInfo {
        public long _discoveryTime;

        public DiscoveredServiceInfo(ServiceInfo serviceInfo) {
            super(serviceInfo);
            updateTime();
        }

        public void updateTime() {
            _discoveryTime = System.currentTimeMillis();
        }
        
        public boolean isExpired(){
        	long curTime = System.currentTimeMillis();
        	// For example, an entry reported at 1000 ms expires once the clock passes 11000 ms.
        	return curTime > (_discoveryTime + _DiscoveryTimeout);
        }
    }

    protected ArrayList<ServiceInfo> _services = new ArrayList<ServiceInfo>();
    protected ArrayList<DiscoveredServiceInfo> _tmpServiceList = new ArrayList<DiscoveredServiceInfo>();

    protected static final long _DiscoveryTimeout = 10000L;

    /**
     * Matches by name only, so a service announced again with different details keeps its first
     * staged copy and gets only a new timestamp.
     */
    protected DiscoveredServiceInfo findService(ServiceInfo info) {
        for (DiscoveredServiceInfo sInfo: _tmpServiceList)
            if (sInfo.getName().equals(info.getName()))
                return sInfo;
        return null;
    }

    public void Found(ServiceInfo si) {
        si.setIsOnline(true);
       
        DiscoveredServiceInfo currentServiceInfo = findService(si);
        if (currentServiceInfo == null) {
            _tmpServiceList.add(new DiscoveredServiceInfo(si));
        } else {
        	currentServiceInfo.updateTime();
        }
    }

    public void Lost(String name) {

    }

    public ServiceInfo Resolve(String siName) {
        for (ServiceInfo si: _services)
            if (si.getName().equals(siName))
                return si;

        return null;
    }
	

    protected synchronized void NotifyAdapter() {
    }

    public synchronized void updateServices(){
    	
    	
    	Iterator<ServiceInfo> iterator = _services.iterator();
    	while (iterator.hasNext()) {
    		ServiceInfo si = iterator.next();
    		DiscoveredServiceInfo currentService = findService(si);
    		if (currentService == null) {
    			iterator.remove();
    		} else if (currentService.isExpired()) {
    			// An expired entry leaves both lists, so a later report stages a fresh copy.
    			_tmpServiceList.remove(currentService);
    			iterator.remove();
    		}
    	}

        for (ServiceInfo si: _tmpServiceList) {
            // Skips entries that are already published, so repeated updates do not add duplicates.
            if (!_services.contains(si))
                _services.add(si);
        }

        NotifyAdapter();

    }
}
