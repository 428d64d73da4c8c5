/*
 * Message codes that players post to a client Handler for playback start, finish and errors.
 */
package com.zenrorio.smotritv.video_player;

import android.os.Handler;

public class VideoPlayerEventHandler extends Handler {
	public static final int PLAYING_STARTED = 0;
	public static final int PLAYING_FINISHED = 1;
	public static final int START_PLAYING_ERROR = 2;
	public static final int ERROR = 3;
}
