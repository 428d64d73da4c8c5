/*
 * Callbacks through which a session reports its stream URL, a channel switch, or an error code.
 */
package com.zenrorio.smotritv.tv_streaming.streaming_session;

import com.zenrorio.smotritv.receiver.Channel;

public interface SessionListener {
    void onSessionDone(String streamingURL);

    void onChannelSwitch(Channel chan, String streamingURL);

    void onSessionError(int errCode);
}
