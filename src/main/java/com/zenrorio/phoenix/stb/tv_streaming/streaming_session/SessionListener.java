/*
 * Callbacks through which a session reports a ready stream, an error code, or a channel change.
 */
package com.zenrorio.phoenix.stb.tv_streaming.streaming_session;

import com.zenrorio.phoenix.Channel;

public interface SessionListener {
    void onSessionDone(String streamMRL);
    void onSessionError(int error);
    void onChannelSwitch(Channel channel, String streamMRL);
}
