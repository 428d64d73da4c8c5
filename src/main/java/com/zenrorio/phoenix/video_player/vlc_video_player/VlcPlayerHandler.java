/*
 * Runs queued player work on the thread of the Looper it was built on, holding VLCVideoPlayer
 * weakly so pending messages are dropped once the player is collected. StartVLCPlay starts
 * playback through playVLC, VideoSizeChanged resizes the vout through updateWindowSize, and
 * AccelerationError restarts with startPlaying(false). Any other message code is ignored.
 */
package com.zenrorio.phoenix.video_player.vlc_video_player;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

class VlcPlayerHandler extends Handler {
    private WeakReference<VLCVideoPlayer> mOwner;
    private static final String TAG = "vlcPlayer.Handler";

    /**
     * Negative codes, matched against Message.what.
     */
    static final int VideoSizeChanged = -1;
    static final int AccelerationError = -2;
    static final int StartVLCPlay = -5;
    static final int ShowProgress = -6;

    public VlcPlayerHandler(VLCVideoPlayer owner) {
        mOwner = new WeakReference<VLCVideoPlayer>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        final VLCVideoPlayer player = mOwner.get();
        if (player != null) {
            switch (msg.what) {

                case AccelerationError:
                    Log.w(TAG, "Failed to show video. Acceleration error");
                    player.startPlaying(false);
                    break;

                case VideoSizeChanged:
                    player.updateWindowSize();
                    break;


                // Reached after the delay set in restartPlaying, so only the last of several close
                // restarts gets here.
                case StartVLCPlay:
                    player.playVLC();
                    break;
            }
        }
    }
}
