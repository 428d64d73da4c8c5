/*
 * Plays one Media item through the inherited video player and tracks its position. The position is
 * kept as seekPosition, a fraction of Duration, plus the time the player reports. Seeking while
 * paused is deferred through forceRestart until playback resumes. If playback ends more than 3 s
 * before the Duration, or fails to start, the player is released and an unavailable message is
 * shown.
 */
package com.zenrorio.phoenix.stb.mediastreaming;

import com.zenrorio.phoenix.PlayingManager;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.smotritv.R;

public class MediaPlayingManager extends PlayingManager {


    private Media _media;
boolean paused;

    public static final String EXTRA_MEDIA_LIST = "ActivityMediaPlayer.EXTRA_MEDIA_LIST";

    public static final String EXTRA_CURRENT_MEDIA = "ActivityMediaPlayer.EXTRA_CURRENT_MEDIA";

    public MediaPlayingManager(Media media) {
        _media = media;

    }


    @Override
    public void onPlayingFinished() {
        int playngTime = getPlayingTime();
        // An end reached more than 3000 ms before the Duration is handled as a playback failure
        // rather than a normal finish. For example, Duration 600,000 with playing time 590,000
        // leaves 10,000 ms, which takes the error path.
        if (getCurrentMedia().Duration - playngTime > 3000) {
            handlePlayingError();
            seekPosition = playngTime;
        } else {
            super.onPlayingFinished();
        }
    }

    private void handlePlayingError() {
        getVideoPlayer().stopPlaying();
        getVideoPlayer().release();
        setBackgroundText(R.string.recordings_err_rec_unavailable);
    }

    @Override
    public void onPlayingStartError() {
        super.onPlayingStartError();
        handlePlayingError();
    }

    @Override
    public void onPause() {
        seekPosition = getPlayingTime() / getCurrentMedia().Duration;
        getVideoPlayer().stopPlaying();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When not paused, playback restarts through startPlaying, which resets seekPosition to 0.
        if (!paused)
            startPlaying(_media);
    }

    /**
     * The fraction of the Duration at which the current stream was started; it is 0 for a play
     * from the beginning.
     */
    float seekPosition = 0;
    /**
     * Set when a seek arrives while paused, so the next unpause restarts the stream at the new
     * position instead of resuming the old one.
     */
    boolean forceRestart = false;

    public void startPlaying(Media media) {
        _media = media;
paused = false;
        seekPosition = 0;
        hideBackgroundText();
        play();
    }

    private void play() {
        int startPositionInMillis = 0;
        if (seekPosition != 0) {
            // For example, Duration 600,000 with seekPosition 0.5 gives 600,000 × 0.5 / 1000 =
            // 300.
            startPositionInMillis = Math.round(getCurrentMedia().Duration * seekPosition / 1000);
        }
        // The running stream is stopped before the URL from MasterController is started with both
        // position values.
        getVideoPlayer().stopPlaying();
        getVideoPlayer().setMediaRecordPathAndPlay(MasterController.getInstance().getStreamingURL(getCurrentMedia().StreamLink),
                seekPosition,
                startPositionInMillis);
    }

    public void seekPlaying(float progress) {
        seekPosition = progress;
        // While paused, only the position is stored; pausePlaying(false) later applies it by
        // calling play().
        if (!paused)
            play();
        else
            forceRestart = true;
    }

    public void setRate(float rate){
        getVideoPlayer().setRate(rate);
    }

    public void pausePlaying(boolean pause) {
        paused = pause;
        if (pause)
            getVideoPlayer().pausePlaying();
        else {
            if (forceRestart)
                play();
            else
                getVideoPlayer().resumePlaying();
            // Cleared on every unpause, so a deferred seek is applied at most once.
            forceRestart = false;
        }
    }


    public int getPlayingTime() {
        // The seek offset in ms is added to the player's reported time. For example, Duration
        // 600,000, seekPosition 0.5 and player time 10,000 give 310,000.
        float curPosInSeek = getCurrentMedia().Duration* seekPosition;
        int playerTime = (int) getVideoPlayer().getPlayingTime();
        return Math.round(curPosInSeek + playerTime);
    }



    public Media getCurrentMedia() {

        return _media;
    }
}
