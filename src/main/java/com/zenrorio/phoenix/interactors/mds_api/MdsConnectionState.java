/*
 * Lists the three reachability results that the periodic service check assigns.
 */
package com.zenrorio.phoenix.interactors.mds_api;

public enum MdsConnectionState {
    NO_INTERNET,
    NO_MDS,
    ONLINE
}
