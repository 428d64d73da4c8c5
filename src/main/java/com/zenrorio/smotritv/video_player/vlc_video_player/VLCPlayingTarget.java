/*
 * Holds one mrl string and the option strings that go with it; the no-argument constructor fills
 * both with an empty string and an empty array instead of null.
 */
package com.zenrorio.smotritv.video_player.vlc_video_player;

public class VLCPlayingTarget {
    public String mrl;
    public String[] options;

    public VLCPlayingTarget() {
        mrl = "";
        options = new String[0];
    }

    public VLCPlayingTarget(String mrl, String[] options) {
        this.mrl = mrl;
        this.options = options;
    }
}
