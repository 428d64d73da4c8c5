/*
 * Protocol versions a receiver can report, declared from v13 down to v10.
 */
package com.zenrorio.smotritv.receiver;

public enum ProtocolVersion {
	v13,
	v12,
    v10;
}
