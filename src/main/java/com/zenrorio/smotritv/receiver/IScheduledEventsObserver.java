/*
 * Callback interface notified whenever the scheduled events list changes.
 */
package com.zenrorio.smotritv.receiver;

public interface IScheduledEventsObserver {
    public void onListChanged();
}
