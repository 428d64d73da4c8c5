/*
 * Callbacks a channel repository fires when its list or current channel changes.
 */
package com.zenrorio.smotritv.receiver;

public interface OnChannelsRepositoryChanged {
	void onChanged();
	void onNewCurrentChannel(Channel ch);
}
