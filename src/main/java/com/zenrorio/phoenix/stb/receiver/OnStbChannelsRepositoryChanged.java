/*
 * Callback pair that MasterController registers on its repository, turning calls into
 * CHANNEL_LIST_CHANGED and CHANNEL_CHANGED broadcasts.
 */
package com.zenrorio.phoenix.stb.receiver;

public interface OnStbChannelsRepositoryChanged {
    void onChanged();
    void onNewCurrentChannel(StbChannel ch);
}
