/*
 * Contract for a remote-control presenter: one method per remote button, covering channel, volume,
 * recording and playback keys, plus attaching the view.
 */
package com.zenrorio.phoenix.presenters;

import com.zenrorio.phoenix.views.IRemoteView;

public interface IRemotePresenter {
    void channelMinus();

    void channelPlus();

    void volumeUp();

    void volumeDown();

    void mute();

    void standBy();

    void startRecord();

    void openMenu();

    void rewindForward();

    void rewindBack();

    void stop();

    void exit();

    void setView(IRemoteView view);
}
