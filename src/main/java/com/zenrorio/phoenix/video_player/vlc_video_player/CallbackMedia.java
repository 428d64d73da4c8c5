/*
 * Media variant that carries certificate paths, a password, a type, a playback position and
 * duration, and three libVLC listeners. getVLCMedia hands all of them to the libVLC Media
 * constructor that takes these arguments. Position and duration are set after construction through
 * setters and are read only when getVLCMedia runs, so they must be set before that call.
 */
package com.zenrorio.phoenix.video_player.vlc_video_player;

import android.net.Uri;

import java.net.MalformedURLException;

import org.videolan.libvlc.LibVLC;

public class CallbackMedia extends Media {

    String mCertFilePath;
    String mType;
    String mCertPass;
    String mRootCAFilePath;
    String mSslCertFilePath;

    OnNewDrmStatusHandledListener mDrmStatusListener;
    OnResolutionChangedListener mResolutionChangedListener;
    OnSessionStatusChangedListener mSessionStatusChangedListener;

    /**
     * Stays 0 unless set; it is read when getVLCMedia builds the libVLC media.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    int duration;

    public void setPosition(float position) {
        this.position = position;
    }

    float position;

    String mMediaUrl;

    /**
     * These nested interfaces re-export the libVLC listener types under this package and add no
     * methods.
     */
    public interface OnNewDrmStatusHandledListener extends org.videolan.libvlc.Media.OnNewDrmStatusHandledListener {
    }

    public interface OnResolutionChangedListener extends org.videolan.libvlc.Media.OnResolutionChangedListener {
    }

    public interface OnSessionStatusChangedListener extends org.videolan.libvlc.Media.OnSessionStatusChangedListener {
    }


    public CallbackMedia(String mediaUrl,
                         String certFilePath,
                         String certPass,
                         String rootCAFilePath,
                         String sslCertFilePath,
                         String type,
                         OnNewDrmStatusHandledListener newDrmStatusListener,
                         OnResolutionChangedListener newResolutionChangedListener,
                         OnSessionStatusChangedListener newSessionStatusChangedListener
                         ) throws MalformedURLException {
        // The superclass keeps the parsed Uri, while getVLCMedia passes mMediaUrl, the original
        // string.
        super(Uri.parse(mediaUrl));
        mMediaUrl = mediaUrl;
        mCertFilePath = certFilePath;
        mCertPass = certPass;
        mRootCAFilePath = rootCAFilePath;
        mSslCertFilePath = sslCertFilePath;
        mType = type;
        mDrmStatusListener = newDrmStatusListener;
        mResolutionChangedListener = newResolutionChangedListener;
        mSessionStatusChangedListener = newSessionStatusChangedListener;

    }

    @Override
    org.videolan.libvlc.Media getVLCMedia(LibVLC libVLC) {
        return new org.videolan.libvlc.Media(libVLC,
                mMediaUrl,
                mCertFilePath,
                mCertPass,
                mRootCAFilePath,
                mSslCertFilePath,
                position,
                duration,
                mType,
                mDrmStatusListener,
                mResolutionChangedListener,
                mSessionStatusChangedListener
        );
    }
}
