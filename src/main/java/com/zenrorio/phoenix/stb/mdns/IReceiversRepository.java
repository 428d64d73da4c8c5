/*
 * Contract for a store of discovered receivers: starts and stops searching, returns them as a
 * sorted set, adds receivers, picks a best one and reports receiver kinds.
 */
package com.zenrorio.phoenix.stb.mdns;

import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.stb.receiver.ServiceInfo;

import java.util.SortedSet;

public interface IReceiversRepository {
    SortedSet<Receiver> getReceiversList();
    void startSearch();
    void stopSearch();
    Receiver getBestReceiver();
    Boolean isThereGsopReceiver();
    Boolean isThereIndependendStreamingReceiver();
    void addReceiver(Receiver receiver);
    void serviceAppeared(ServiceInfo serviceInfo);
}
