/*
 * Enumerates the receiver protocol versions this code tells apart.
 */
package com.zenrorio.phoenix.stb.receiver;

public enum ProtocolVersion {
    v13,
    v12,
    v10
}
