/*
 * Callbacks for service changes. MDNSManager calls serviceAdded for every detection, repeats
 * included.
 */
package com.zenrorio.smotritv.mdns;

public interface MDNSServiceListener {
	public void serviceAdded(ServiceInfo s);
	public void serviceRemoved(ServiceInfo s);
	public void serviceResolved(ServiceInfo s);
}
