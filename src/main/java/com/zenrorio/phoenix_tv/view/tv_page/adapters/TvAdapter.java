/*
 * Lets a TV grid adapter be told to drop stale subscriptions and rebind.
 */
package com.zenrorio.phoenix_tv.view.tv_page.adapters;

public interface TvAdapter {
    void updateInvalidateSubscription();
}
