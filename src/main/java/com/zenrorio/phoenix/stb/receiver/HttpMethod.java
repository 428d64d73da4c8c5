/*
 * HTTP verbs that a Command can be built with.
 */
package com.zenrorio.phoenix.stb.receiver;

public enum HttpMethod {
    GET, POST, PUT, OPTIONS, DELETE
}
