/*
 * Lists the four states a receiver can be reported in.
 */
package com.zenrorio.phoenix.stb.receiver;

public enum ReceiverState {
	NA,
	OFFLINE,
	ONLINE,
	STANDBY,
}
