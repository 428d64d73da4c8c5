/*
 * Turns messages posted to this handler into calls on a VLCVideoPlayer that is held only through a
 * weak reference, so a queued message cannot keep a released player alive. Each message passes
 * through two switches: first on its what code, then on the integer "event" in its data bundle.
 * The event switch maps some codes to vout start or to error handling, ignores a listed group and
 * logs any other code.
 */
package com.zenrorio.smotritv.video_player.vlc_video_player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

class VlcPlayerHandler extends Handler {
  private static final String TAG = "vlcPlayer.Handler";

  static final int VideoSizeChanged = -1;
  static final int AccelerationError = -2;
  static final int StartVLCPlay = -5;
  static final int ShowProgress = -6;

  private WeakReference<VLCVideoPlayer> mOwner;

  public VlcPlayerHandler(VLCVideoPlayer owner) {
    mOwner = new WeakReference<VLCVideoPlayer>(owner);
  }

  @Override
  public void handleMessage(Message msg) {
    VLCVideoPlayer player = mOwner.get();

    if (player == null)
      return;

    switch (msg.what) {
      case VideoSizeChanged:
        // msg.obj must hold VideoSettings for this code; a null object is logged and dropped.
        VideoSettingsProcessor.VideoSettings settings = (VideoSettingsProcessor.VideoSettings) msg.obj;
        if (settings == null) {
          Log.e(TAG, "Bad video size changed information");
          return;
        }
        player.setSize(settings);
        // Returns rather than breaks, so size messages never reach the event switch below.
        return;

      case AccelerationError:
        Log.w(TAG, "Failed to show video. Acceleration error");
        player.startPlaying(false);
        break;

      case StartVLCPlay:
        player.playVLC();
        break;
    }

    Bundle data = msg.getData();
    // Bundle.getInt returns 0 when there is no "event" key, and 0 is in the no-op group, so a
    // plain StartVLCPlay or AccelerationError message ends here.
    switch (data.getInt("event")) {
      case 274:
        player.voutStart();
        break;

      // Events that need no handling
      case 0:
      case 3:
      case 260:
      case 261:
      case 262:
      case 267:
      case 268:
      case 8194:
      case 8195:
      case 8196:
        break;

      case 265:
        player.handlePlayerError(false);
        break;

      case 266:
        player.handlePlayerError(true);
        break;

      default:
        Log.d(TAG, "Player error " + data.getInt("event"));
        break;
    }
  }
}
