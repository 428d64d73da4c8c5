/*
 * Callback that receives the new ReceiverState when the connection state changes.
 */
package com.zenrorio.smotritv.receiver;

public interface ConnectionStateListener {
	
	void stateChanged(ReceiverState newState);
}
