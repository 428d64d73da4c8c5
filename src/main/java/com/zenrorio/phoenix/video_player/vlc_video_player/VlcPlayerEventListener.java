/*
 * Turns LibVLC MediaPlayer events into calls on VLCVideoPlayer, holding the player through a
 * WeakReference so that once it is collected events are ignored. An error calls handlePlayerError
 * with true and end of stream calls it with false, a video output calls voutStart, and an added
 * elementary stream calls streamStart. The other listed event types are ignored on purpose, and
 * any unlisted type only goes to the log.
 */
package com.zenrorio.phoenix.video_player.vlc_video_player;

import android.util.Log;

import java.lang.ref.WeakReference;

import org.videolan.libvlc.MediaPlayer;

class VlcPlayerEventListener implements MediaPlayer.EventListener {
    private WeakReference<VLCVideoPlayer> mOwner;
    private static final String TAG = "vlcPlayer.Handler";

    /**
     * These codes carry the same values as the message codes in VlcPlayerHandler.
     */
    static final int VideoSizeChanged = -1;
    static final int AccelerationError = -2;
    static final int StartVLCPlay = -5;
    static final int ShowProgress = -6;

    public VlcPlayerEventListener(VLCVideoPlayer owner) {
        mOwner = new WeakReference<VLCVideoPlayer>(owner);
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        final VLCVideoPlayer player = mOwner.get();

        if (player != null) {
            // The EncounteredError and EndReached cases differ only in the flag, which
            // handlePlayerError uses to tell a failure from a normal end.
            switch (event.type) {
                case MediaPlayer.Event.EncounteredError:
                    player.handlePlayerError(true);
                    break;

                case MediaPlayer.Event.EndReached:
                    player.handlePlayerError(false);
                    break;

                case MediaPlayer.Event.MediaChanged:
                    break;

                case MediaPlayer.Event.Playing:
                    break;

                case MediaPlayer.Event.Paused:
                    break;

                case MediaPlayer.Event.Stopped:
                    break;

                case MediaPlayer.Event.Vout:
                    player.voutStart();
                    break;

                case MediaPlayer.Event.ESAdded:
                    player.streamStart();
                    break;

                case MediaPlayer.Event.TimeChanged:
                    break;

                case MediaPlayer.Event.PositionChanged:
                    break;

                // Despite the text, this branch is reached by any event type not listed above, not
                // only by errors.
                default:
                    Log.d(TAG, "Player error " + event.type);
            }
        }
    }
}
