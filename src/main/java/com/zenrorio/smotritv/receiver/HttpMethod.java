/*
 * HTTP verbs for commands; run sends each name as the method.
 */
package com.zenrorio.smotritv.receiver;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    OPTIONS,
    DELETE;
}
