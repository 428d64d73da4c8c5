/*
 * Builds, reuses and tears down the single LibVLC instance behind the player, and turns key bytes
 * into hex for its start-up options. createPlayer has three cases. With no instance it creates and
 * configures one and passes KeyManager material to init as command-line style options. With an
 * instance and bUseAutoHw false it stops it and turns hardware acceleration off. With an instance
 * and bUseAutoHw true it returns the instance unchanged. The handler given to createPlayer is
 * added to the shared EventHandler only on creation, and releasePlayer removes it and destroys the
 * instance, so the next createPlayer starts from scratch.
 */
package com.zenrorio.smotritv.video_player.vlc_video_player;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;

import com.zenrorio.smotritv.receiver.KeyManager;

import java.io.IOException;
import java.io.InputStream;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;

class VLCTools {
    private final static String TAG = "vlcPlayer.Tools";

    /**
     * Lowercase hex digits indexed by nibble value 0 to 15, read by bytesToHex.
     */
    final protected static char[] hexArray = "0123456789abcdef".toCharArray();
    private VlcPlayerHandler _Handler;
    private LibVLC libvlc = null;

    public void stop() {
        if (libvlc != null) {
            new Thread("VLCStopper") {
                @Override
                public void run() {
                    // Checked again on the new thread, since releasePlayer can set the field to
                    // null between start() and run().
                    if (libvlc != null) {
                        libvlc.stop();
                    }
                }
            }.start();
        }
    }

    public void releasePlayer() {
        if (libvlc != null) {
            // Removes whichever handler the most recent createPlayer call stored, which is the one
            // added only if that call created the instance.
            EventHandler.getInstance().removeHandler(_Handler);
            libvlc.stop();
            libvlc.detachSurface();
            libvlc.destroy();
            // Clearing the field sends the next createPlayer call down the creation branch.
            libvlc = null;
        }
    }

    public LibVLC createPlayer(Context context, VlcPlayerHandler handler, Surface surface, IVideoPlayer vlcIVideoPlayerCallback, boolean bUseAutoHw) {
        // Stored on every call, including reuse calls that add no handler to EventHandler.
        _Handler = handler;
        // Software retry path: an existing instance is stopped and set to 0. If that throws, the
        // caller gets null but the field keeps the instance.
        if (!bUseAutoHw && libvlc != null) {
            Log.d(TAG, "Disable hw acceleration");
            try {
                libvlc.stop();
                libvlc.setHardwareAcceleration(0);
            } catch (Exception e) {
                Log.e(TAG, "Failed to disable hardware acceleration ", e);
                return null;
            }
        } else if (libvlc != null) {
            Log.d(TAG, "Restore VLC");
        } else {
            Log.d(TAG, "Create VLC");
            try {
                libvlc = new LibVLC();

                EventHandler.getInstance().addHandler(_Handler);
                // Passes -1 when automatic hardware acceleration is wanted and 0 otherwise, the
                // same 0 the retry branch uses.
                libvlc.setHardwareAcceleration(bUseAutoHw ? -1 : 0);
                libvlc.setSubtitlesEncoding("");
                libvlc.setAout(1);
                libvlc.setTimeStretching(true);
                libvlc.setVerboseMode(true);
                libvlc.setNetworkCaching(1500);
                libvlc.setFrameSkip(false);
                libvlc.setDeblocking(4);
                // The video output setting depends on the platform version: 2 from Gingerbread on,
                // 0 before it.
                if (LibVlcUtil.isGingerbreadOrLater()) {
                    libvlc.setVout(2);
                } else {
                    libvlc.setVout(0);
                }
                libvlc.attachSurface(surface, vlcIVideoPlayerCallback);
                // client certificate, CA and SRTP keys are passed to the native player as options
                libvlc.init(context, new String[]{"--httpc-key=" + Base64.encodeToString(KeyManager.getInstance().getClientPrivateKey(), Base64.NO_WRAP),
                        "--httpc-cert=" + Base64.encodeToString(KeyManager.getInstance().getClientCert(), Base64.NO_WRAP),
                        "--httpc-ca=" + Base64.encodeToString(KeyManager.getInstance().getRootCACert(), Base64.NO_WRAP),
                        "--srtp-key=" + bytesToHex(KeyManager.getInstance().getSRTPKey()),
                        "--srtp-salt=" + bytesToHex(KeyManager.getInstance().getSRTPSalt())});
            } catch (Exception e) {
                Log.e(TAG, "Error creating player ", e);
                // The caller receives null. VLCVideoPlayer.startPlaying shows an error Toast in
                // that case, while the field may already hold the new instance.
                return null;
            }
        }
        return libvlc;

    }

    /**
     * Each byte becomes two lowercase hex characters, high nibble first. For example {0x0A, -1}
     * gives "0aff", and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask removes sign extension, so byte -1 becomes 255. Without it, v >>> 4 would
            // be far beyond the 16-entry table and throw.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call. An IOException makes
     * the result null.
     */
    byte[] readFromAssets(Context context, String f){
        byte[] buffer = null;
        try {
            InputStream is = context.getAssets().open(f);
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            buffer = null;
        }
        return buffer;
    }
}
