package com.zenrorio.phoenix.stb.mdns;

import com.zenrorio.phoenix.stb.receiver.Receiver;

/**
 * MDNSManager calls serviceAdded for every detection, including repeats of a known receiver.
 */
public interface MDNSServiceListener {
	/** Invoked when a service instance become available. */
	void serviceAdded(Receiver s);

	/** Invoked when a service instance is removed. */
	void serviceRemoved(Receiver s);
	
	/** Invoked when a service instance is completely qualified and resolvable. */
	void serviceResolved(Receiver s);
}
