/*
 * Enumerates the states a receiver can report, from unavailable to standby.
 */
package com.zenrorio.smotritv.receiver;

public enum ReceiverState {
    NA, // not available
    OFFLINE,
    ONLINE,
    STANDBY
}
