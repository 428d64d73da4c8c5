/*
 * Operations a caller uses to end a session or to change its channel.
 */
package com.zenrorio.smotritv.tv_streaming.streaming_session;

import com.zenrorio.smotritv.receiver.Channel;

public interface StreamingSession {
    void closeSession();

    void switchChannel(Channel chan);

    void switchCurrentChannel();
}
