package com.zenrorio.phoenix.stb.mdns;

/**
 * The mDNS query and its answers: the message of the older app, {@link com.zenrorio.smotritv.mdns.DNSMessage}.
 */
public class DNSMessage extends com.zenrorio.smotritv.mdns.DNSMessage {

    public DNSMessage(String serviceType) {
        super(serviceType);
    }

    public DNSMessage(byte[] data, int offset, int length) {
        super(data, offset, length);
    }
}
