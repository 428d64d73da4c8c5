/*
 * Wires a VideoView to an Android MediaSession so that playback state is both acted on and
 * published. The Activity constructor creates and activates the session on Lollipop and later and
 * installs a MediaController on the activity; setVideoView then stores the view and installs a
 * prepared listener. A single int status, set through two setters or the callbacks, is the shared
 * state. updatePlaybackState reads it, starts or stops the VideoView, and publishes a
 * PlaybackState with the view's current position. Callers must set the view before loading a path,
 * and releaseMediaSession ends the session.
 */
package com.zenrorio.phoenix_tv.view.playback_page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.util.Log;
import android.widget.VideoView;

import com.zenrorio.phoenix_tv.utils.Utils;

public class PlaybackController {
    private static final String TAG = PlaybackController.class.getSimpleName();
    /**
     * Session tag derived from the class name, used only when creating the MediaSession.
     */
    private static final String M_SESSION_TAG = PlaybackController.class.getSimpleName() + "_MEDIA_SESSION";
    private final boolean IS_MEDIA_SESSION_ACTIVE = true;

    /**
     * Holds one of PlaybackState's STATE_ constants; it starts as STATE_NONE, which
     * updatePlaybackState treats like stopped.
     */
    private int currentPlaybackStatus = PlaybackState.STATE_NONE;
    private VideoView videoView;
    private long currentPosition = 0;

    private MediaSession mediaSession;
    private long duration;

    public PlaybackController() {
    }

    private VideoPlaybackOverlayView onVideoPreparedListener;

    /**
     * Below Lollipop no session is created, and the no-argument constructor never creates one, so
     * the methods that publish state rely on this constructor on API 21 and later.
     */
    public PlaybackController(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            createMediaSession(activity);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createMediaSession(Activity activity) {
        // The guard keeps a second session from being created for the same controller.
        if (mediaSession == null) {
            mediaSession = new MediaSession(activity, M_SESSION_TAG);
            mediaSession.setActive(true);

            MediaController mediaController = new MediaController(activity, mediaSession.getSessionToken());
            // Routes the activity's media and volume keys to a controller bound to this session.
            activity.setMediaController(mediaController);

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void releaseMediaSession() {
        // Does nothing if no session was created, as with the no-argument constructor or below
        // Lollipop.
        if (mediaSession != null) {
            mediaSession.release();
        }
    }

    public void setVideoView(VideoView videoView) {
        Log.d(TAG, "setVideoView: " + videoView);

        this.videoView = videoView;
        // Keeps the video surface out of focus, both for key navigation and in touch mode.
        this.videoView.setFocusable(false);
        this.videoView.setFocusableInTouchMode(false);
        setupCallbacks();
    }


    private void setupCallbacks() {
        Log.d(TAG, "setupCallbacks: ");
        // Stops whatever the view was playing before the listener is replaced.
        videoView.stopPlayback();
        // On preparation the status becomes PLAYING. From API 21 the start and the session update
        // go through updatePlaybackState; below it the view is started directly and the overlay is
        // told, which requires setOnVideoPreparedListener to have been called first.
        videoView.setOnPreparedListener(mediaPlayer -> {
            Log.d(TAG, "setOnPreparedListener: ");
            setCurrentPlaybackState(PlaybackState.STATE_PLAYING);
            if (Build.VERSION.SDK_INT >= 21) {
                setCurrentPlaybackState(PlaybackState.STATE_PLAYING);
                updatePlaybackState();
            } else {
                videoView.start();
                onVideoPreparedListener.onVideoPrepared();
            }
        });
    }

    @RequiresApi(21)
    public void setVideoPath(String videoUrl) {
        Log.d(TAG, "setVideoPath: ");
        // The status is reset to STOPPED before loading, so the updatePlaybackState below
        // publishes STATE_STOPPED and calls stopPlayback on the view.
        setCurrentPlaybackState(PlaybackState.STATE_STOPPED);

        // The duration comes from Utils.getDuration for the URL and is cached for getDuration; it
        // is not read from the player.
        duration = Utils.getDuration(videoUrl);

        videoView.setVideoPath(videoUrl);
        updatePlaybackState();
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        // Reads the live position from the view, so setVideoView must have been called first.
        return videoView.getCurrentPosition();
    }

    /**
     * Only records the status; nothing changes on screen until updatePlaybackState next runs.
     */
    public void setCurrentPlaybackState(int currentPlaybackState) {
        currentPlaybackStatus = currentPlaybackState;
    }

    public void setCurrentStatus(int playbackStatus) {
        currentPlaybackStatus = playbackStatus;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void updatePlaybackState() {
        Log.d(TAG, "updatePlaybackState: ");
        PlaybackState.Builder stateBuilder;
        if (IS_MEDIA_SESSION_ACTIVE) {
            stateBuilder = new PlaybackState.Builder().setActions(getAvailableActions());

            int state = PlaybackState.STATE_PLAYING;
            // Mapping: STOPPED or NONE stops the view and reports STATE_STOPPED, while PLAYING
            // starts it and reports STATE_PLAYING.
            if (currentPlaybackStatus == PlaybackState.STATE_STOPPED || currentPlaybackStatus == PlaybackState.STATE_NONE) {
                Log.d(TAG, "updatePlaybackState: stop Playing for videoView: " +videoView);
                state = PlaybackState.STATE_STOPPED;
                videoView.stopPlayback();
            } else if (currentPlaybackStatus == PlaybackState.STATE_PLAYING) {
                Log.d(TAG, "updatePlaybackState: start Playing for videoView: " +videoView);
                videoView.start();
            }

            // The position is taken from the view at publish time, with a playback speed of 1.0.
            stateBuilder.setState(state, getCurrentPosition(), 1.0f);
            // Requires a session created by the Activity constructor.
            mediaSession.setPlaybackState(stateBuilder.build());
        }
    }

    private long getAvailableActions() {
        // Nine action flags are ORed into one bitmask that every published state advertises; for
        // example, ACTION_PLAY and ACTION_PAUSE are separate bits alongside ACTION_PLAY_PAUSE.
        long actions = PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY | PlaybackState.ACTION_REWIND
                | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT
                | PlaybackState.ACTION_FAST_FORWARD | PlaybackState.ACTION_PLAY_PAUSE
                | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID | PlaybackState.ACTION_PLAY_FROM_SEARCH;
        return actions;
    }

    @TargetApi(16)
    public void setOnVideoPreparedListener(VideoPlaybackOverlayView onVideoPreparedListener) {
        this.onVideoPreparedListener = onVideoPreparedListener;
    }

    public void stopPlayback() {
        Log.d(TAG, "stopPlayback: ");
        // Does nothing before a view is set; otherwise it stops and suspends the view's player,
        // then clears its video URI.
        if (videoView != null) {
            videoView.stopPlayback();

            videoView.suspend();
            videoView.setVideoURI(null);
        }
    }

    @RequiresApi(21)
    private class MediaSessionCallback extends MediaSession.Callback {

        @Override
        public void onPlay() {
            Log.d(TAG, "onPlay: ");
            setCurrentPlaybackState(PlaybackState.STATE_PLAYING);
            updatePlaybackState();
        }

        @Override
        public void onPause() {
            super.onPause();
            Log.d(TAG, "onPause: ");
            setCurrentPlaybackState(PlaybackState.STATE_PAUSED);
            updatePlaybackState();

        }
    }


}
