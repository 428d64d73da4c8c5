/*
 * Empty refresh callback that ServicesListHolder's refresher calls each cycle.
 */
package com.zenrorio.smotritv.discovery;

class StatusRefreshNotifier {    
    public void refreshNotification() {}
}
