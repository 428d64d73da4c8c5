/*
 * Callback that receives the receiver's current ReceiverState on a state change.
 */
package com.zenrorio.phoenix.stb.receiver;

/**
 * Receiver connection listener
 */
public interface ConnectionStateListener {
    void stateChanged(ReceiverState currentState);
}
