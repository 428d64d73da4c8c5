/*
 * Sizes the video SurfaceView and its enclosing frame from the video's dimensions, sample aspect
 * ratio, the screen size and a ratio mode. setSize stores all of its inputs, so setVideoRatio can
 * redo the layout with the last values, and it passes the screen size to LibVLC once setLibVlc has
 * supplied an instance. start registers a listener on the frame that posts the stored
 * VideoSettings to the given handler as message -1 whenever the frame's bounds change; stop
 * removes it.
 */
package com.zenrorio.smotritv.video_player.vlc_video_player;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;

class VideoSettingsProcessor {
    private final static String TAG = "vlcPlayer.VSProcessor";

    /**
     * mWidth and mHeight give the full picture and the mVisible fields the part that is shown;
     * setSize makes the surface larger by their ratio so the frame crops to the visible part.
     * Equality compares all six fields.
     */
    public static class VideoSettings {
        public int mWidth;
        public int mHeight;
        public int mVisible_width;
        public int mVisible_height;
        public int mSar_num;
        public int mSar_den;

        public VideoSettings(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
            mWidth = width;
            mHeight = height;
            mVisible_width = visible_width;
            mVisible_height = visible_height;
            mSar_num = sar_num;
            mSar_den = sar_den;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            VideoSettings settings = (VideoSettings) o;

            if (mHeight != settings.mHeight) return false;
            if (mSar_den != settings.mSar_den) return false;
            if (mSar_num != settings.mSar_num) return false;
            if (mVisible_height != settings.mVisible_height) return false;
            if (mVisible_width != settings.mVisible_width) return false;
            if (mWidth != settings.mWidth) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Uses the usual multiply-by-31 scheme over the same six fields equals compares, so
            // equal settings hash alike.
            int result = mWidth;
            result = 31 * result + mHeight;
            result = 31 * result + mVisible_width;
            result = 31 * result + mVisible_height;
            result = 31 * result + mSar_num;
            result = 31 * result + mSar_den;
            return result;
        }

        @Override
        public String toString() {
            return "w=" + mWidth + ", h=" + mHeight + ", asp=" + mSar_num + "/" + mSar_den + " (" + mVisible_width + "x" + mVisible_height + ")";
        }
    }

    private FrameLayout _surfaceFrame;
    private SurfaceView _videoSurface;
    private LibVLC libvlc;
    /**
     * Starts as 1, fit to width in setSize's switch.
     */
    private int _videoRatio = 1;
    private VideoSettings _videoSettings;
    private View.OnLayoutChangeListener _OnLayoutChangeListener;
    private int _screenWidth;
    private int _screenHeight;
    private boolean _isPortrait;

    /**
     * Constructor
     */
    public VideoSettingsProcessor(FrameLayout surfaceFrame, SurfaceView videoSurface) {
        _surfaceFrame = surfaceFrame;
        _videoSurface = videoSurface;
    }

    public void setLibVlc(LibVLC libvlc) {
        this.libvlc = libvlc;
    }

    /**
     * Lays out again at once when sizes are known; before the first setSize the mode is only
     * stored.
     */
    public void setVideoRatio(int videoRatio) {
        _videoRatio = videoRatio;
        if (_videoSettings != null) {
            setSize(_videoSettings, _screenWidth, _screenHeight, _isPortrait);
        }
    }

    public int getVideoRatio() {
        return _videoRatio;
    }

    public void setSize(VideoSettings videoSettings, int screenWidth, int screenHeight, boolean isPortrait) {
        Log.d(TAG, "video settings " + videoSettings);
        _videoSettings = videoSettings;
        _screenWidth = screenWidth;
        _screenHeight = screenHeight;
        _isPortrait = isPortrait;
        // The inputs are stored before this check, so a later setVideoRatio still uses them. An
        // area of 1 or less, such as 1x1 or 0x720, skips all layout.
        if (_videoSettings.mWidth * _videoSettings.mHeight <= 1) return;

        // pass the screen size to the player
        if (libvlc != null) {
            libvlc.setWindowSize(screenWidth, screenHeight);
        }

        double dw = screenWidth, dh = screenHeight;
        // Swaps when the reported size does not match the orientation. For example, 1920x1080
        // reported in portrait gives dw 1080 and dh 1920.
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
            dw = screenHeight;
            dh = screenWidth;
        }

        // sanity check
        if (dw * dh == 0 || _videoSettings.mWidth * _videoSettings.mHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // compute the aspect ratio
        double ar, vw;
        // Equal numerator and denominator, 0/0 included, means square pixels. Otherwise the width
        // is scaled: 720x576 with 16/15 gives vw 768 and ar 768/576 ≈ 1.333.
        if (_videoSettings.mSar_den == _videoSettings.mSar_num) {
            /* No indication about the density, assuming 1:1 */
            vw = _videoSettings.mVisible_width;
            ar = (double) _videoSettings.mVisible_width / (double) _videoSettings.mVisible_height;
        } else {
            /* Use the specified aspect ratio */
            vw = _videoSettings.mVisible_width * (double) _videoSettings.mSar_num / _videoSettings.mSar_den;
            ar = vw / _videoSettings.mVisible_height;
        }
        // compute the display aspect ratio
        double dar = dw / dh;

        // Modes 3 and any unknown value fall to default and keep the full screen size. Best fit on
        // 1920x1080 (dar ≈ 1.778) with ar 1.333 keeps dh 1080 and sets dw to 1440.
        switch (_videoRatio) {
            case 0: // best fit
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 1: // fit to width
                dh = dw / ar;
                break;
            case 2: // fit to height
                dw = dh * ar;
                break;
            case 4: // 16:9
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 5: // 4:3
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 6: // original size
                // Original size uses the SAR-corrected width vw, not the raw visible width.
                dh = _videoSettings.mVisible_height;
                dw = vw;
                break;
            default:
                break;
        }

        // set display size
        ViewGroup.LayoutParams lp = _videoSurface.getLayoutParams();
        // For example, mHeight 1088 with visible height 1080 and dh 1080 gives a 1088-pixel
        // surface inside a 1080-pixel frame. Rounding the surface up and the frame down keeps the
        // surface at least as large as the frame.
        lp.width = (int) Math.ceil(dw * _videoSettings.mWidth / _videoSettings.mVisible_width);
        lp.height = (int) Math.ceil(dh * _videoSettings.mHeight / _videoSettings.mVisible_height);
        _videoSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = _surfaceFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        _surfaceFrame.setLayoutParams(lp);

        _videoSurface.invalidate();
    }

    /**
     * Layout change listeners need Honeycomb, so older versions register nothing. The listener is
     * built once, so it keeps posting to the handler from the first start call.
     */
    public void start(final Handler handler) {
        if (LibVlcUtil.isHoneycombOrLater()) {
            if (_OnLayoutChangeListener == null) {
                _OnLayoutChangeListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Nothing is posted until setSize has stored settings.
                        if (_videoSettings == null)
                            return;
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            // Posts the same stored object again so the handler can re-apply it to
                            // the new bounds.
                            Message msg = handler.obtainMessage(-1, _videoSettings);
                            msg.sendToTarget();
                        }
                    }
                };
            }
            _surfaceFrame.addOnLayoutChangeListener(_OnLayoutChangeListener);
        }
    }

    public void stop() {
        if (LibVlcUtil.isHoneycombOrLater()) {
            if (_OnLayoutChangeListener != null) {
                _surfaceFrame.removeOnLayoutChangeListener(_OnLayoutChangeListener);
            }
        }
    }
}
