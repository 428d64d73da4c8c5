/*
 * Integer error codes for streaming failures: small values for transport, session and account
 * conditions, and 401 and 404 for parental restriction and not-found.
 */
package com.zenrorio.phoenix.stb.tv_streaming;

public class StreamingErrors {
    public static final int ErrorTransport = 1;
    public static final int ErrorConflict = 2;
    public static final int ErrorBadResponse = 3;
    public static final int ErrorDisallow = 4;
    public static final int ErrorStbConnectionStateChanged = 5;
    public static final int ErrorGSopConnectionStateChanged = 6;
    public static final int ErrorNotAuthorizedInGsop = 7;
    public static final int ErrorUnpaid = 8;
    public static final int ErrorMobileInternetUnallowed = 8;

    public static final int ErrorParentalRestriction = 401;

    public static final int ErrorNotFound = 404;
}
