/*
 * Callback through which a newly appearing Receiver service is reported.
 */
package com.zenrorio.phoenix.stb.receiver;

public interface IReceiverRepository {
    void serviceAppeared (Receiver receiver);
}
