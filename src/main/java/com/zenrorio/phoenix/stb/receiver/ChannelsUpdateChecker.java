/*
 * Calls doRequest every 30 seconds on whatever thread runs it, sleeping before the first call,
 * until that thread is interrupted.
 */
package com.zenrorio.phoenix.stb.receiver;

public class ChannelsUpdateChecker implements Runnable {
    public static final int ReceiverChannelsUpdateTimeout = 30000;

    /**
     * Called periodically; override to perform the update request.
     */
    public void doRequest() {
    }

    @Override
    public void run() {
        // An interrupt during the sleep is caught and ends the loop.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(ReceiverChannelsUpdateTimeout);
                doRequest();
            } catch (InterruptedException e) {
                break;
            }
        }
    }

}
