/*
 * Message codes and the Bundle key that BaseVideoPlayer uses when sending playback events to the
 * client Handler set through setPlayerHandler.
 */
package com.zenrorio.phoenix.video_player;

import android.os.Handler;

public class VideoPlayerEventHandler extends Handler
{
    public static final int PLAYING_STARTED = 0;
    public static final int VOUT_STARTED = 4;
    public static final int PLAYING_FINISHED = 1;
    public static final int START_PLAYING_ERROR = 2;
    public static final int ERROR = 3;
    public static final int PLAYING_CANCELED = 4;

    public static final String ERROR_MESSAGE_KEY = "ERROR_MESSAGE_KEY";
}
