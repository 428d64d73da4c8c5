/*
 * Wraps a media Uri and builds a libVLC Media from it on demand; CallbackMedia overrides
 * getVLCMedia to pass extra settings.
 */
package com.zenrorio.phoenix.video_player.vlc_video_player;

import android.net.Uri;

import org.videolan.libvlc.LibVLC;

public class Media {
    Uri resourceUrl;

    public Media(Uri url) {
        resourceUrl = url;
    }

    Uri getUrl() {
        return resourceUrl;
    }

    org.videolan.libvlc.Media getVLCMedia(LibVLC libVLC){
       return new org.videolan.libvlc.Media(libVLC, resourceUrl);
    }
}
