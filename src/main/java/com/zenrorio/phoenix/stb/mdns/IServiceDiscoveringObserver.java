/*
 * Callbacks for a receiver found on the network, or lost by name.
 */
package com.zenrorio.phoenix.stb.mdns;

import com.zenrorio.phoenix.stb.receiver.Receiver;

public interface IServiceDiscoveringObserver {
    void Found(Receiver serviceInfo);
    void Lost(String name);
}
