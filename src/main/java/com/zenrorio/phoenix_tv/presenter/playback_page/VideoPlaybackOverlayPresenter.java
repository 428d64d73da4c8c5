/*
 * Declares the playback overlay operations: progress timing, loading headers, rows and video, and
 * picking the adjacent channel up or down.
 */
package com.zenrorio.phoenix_tv.presenter.playback_page;

import com.zenrorio.phoenix.Channel;

public interface VideoPlaybackOverlayPresenter {

    void getProgressTimerDisposable();

    void loadTimeHeaders();

    void loadOtherRows();

    Channel getNextChannelUp();

    Channel getNextChannelDown();

    void loadNewVideo();

    void loadPlaybackControlRow();

}
