/*
 * Operations every session kind offers: close, re-report or switch channel, and replace the
 * listener.
 */
package com.zenrorio.phoenix.stb.tv_streaming.streaming_session;

import com.zenrorio.phoenix.Channel;

public interface StreamingSession {
    void closeSession();

    void switchCurrentChannel();

    void switchChannel(Channel channel);

    void setSessionListener(SessionListener listener);
}
