/*
 * Callbacks for services DiscoveryThread detects in mDNS replies, and for removed services.
 */
package com.zenrorio.phoenix.stb.mdns;

import com.zenrorio.phoenix.stb.receiver.ServiceInfo;

interface DiscoveryThreadListener {

    void serviceDetected(ServiceInfo serviceInfo);

    void serviceRemoved(ServiceInfo serviceInfo);
}
