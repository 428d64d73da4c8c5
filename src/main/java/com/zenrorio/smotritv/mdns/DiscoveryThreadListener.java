/*
 * Callbacks through which DiscoveryThread reports services; it calls only serviceDetected.
 */
package com.zenrorio.smotritv.mdns;

interface DiscoveryThreadListener {

	void serviceDetected(ServiceInfo s);
	void serviceRemoved(ServiceInfo servideInfo);
}
