/*
 * Holds an mrl string and its option strings; the no-argument constructor gives an empty mrl and
 * no options.
 */
package com.zenrorio.phoenix.video_player.vlc_video_player;

public class VLCPlayingTarget {
    public String mrl;
    public String[] options;

    public VLCPlayingTarget() {
        mrl = "";
        options = new String[0];
    }

    public VLCPlayingTarget(String aMrl, String[] aOptions) {
        mrl = aMrl;
        options = aOptions;
    }
}
