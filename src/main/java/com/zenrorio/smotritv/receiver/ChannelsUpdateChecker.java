/*
 * Runs a background loop that waits 30 seconds, calls doRequest and repeats until the thread is
 * interrupted. doRequest has an empty body here.
 */
package com.zenrorio.smotritv.receiver;

public class ChannelsUpdateChecker implements Runnable {

  public final static int ReceiverChannelsUpdateTimeout = 30 * 1000; // ms

  @Override
  public void run() {

    // An interrupt during sleep clears the flag when it throws, so the catch must break out
    // explicitly.
    while (!Thread.currentThread().isInterrupted()) {
      
      try {
        Thread.sleep(ReceiverChannelsUpdateTimeout);
        
        doRequest();
      } catch (InterruptedException e) {
        break;
      }
    }
  }

  public  void doRequest() {
  }
}
