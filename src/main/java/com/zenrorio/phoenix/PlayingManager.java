/*
 * init must come before any call that uses the player. It stores the player and the background
 * TextView and gives the player a PlayerEventHandler, which calls the onPlaying hooks on the main
 * thread. Each of those hooks here only hides the player's loading indicator, and subclasses can
 * override them. Text changes are posted to a main-looper Handler so they can be called from any
 * thread, and each post uses whichever view is current when it runs.
 */
package com.zenrorio.phoenix;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenrorio.phoenix.video_player.VideoPlayer;
import com.zenrorio.phoenix.video_player.VideoPlayerEventHandler;

import java.lang.ref.WeakReference;

// Drives a video player for a player screen or service: takes the player's events and shows messages in the
// background text behind the picture
public abstract class PlayingManager {

	private VideoPlayer _videoPlayer;
	private TextView _backgroundText;
	private boolean _resumed;
	/**
	 * Posting through this handler makes the text updates run on the main thread, whatever thread
	 * calls them.
	 */
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());

	public void init(VideoPlayer videoPlayer, TextView backgroundText) {
		_videoPlayer = videoPlayer;
		_backgroundText = backgroundText;
		_videoPlayer.setPlayerHandler(new PlayerEventHandler(this));
	}

	public VideoPlayer getVideoPlayer() {
		return _videoPlayer;
	}

	/**
	 * Pending posts will update the new view, because they read the field only when they run.
	 */
	public void setNewBackgroundText(TextView backgroundText) {
		_backgroundText = backgroundText;
	}

	protected TextView getBackgroundTextTV() {
		return _backgroundText;
	}

	public void setBackgroundText(int resId) {
		// Without a view there is no Context to resolve the string, so the call does nothing.
		if (_backgroundText != null)
			setBackgroundText(_backgroundText.getContext().getString(resId));
	}

	public void setBackgroundText(final String text) {
		_mainHandler.post(() -> {
			if (_backgroundText != null) {
				_backgroundText.setText(text);
				_backgroundText.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideBackgroundText() {
		_mainHandler.post(() -> {
			if (_backgroundText != null) {
				_backgroundText.setText("");
				_backgroundText.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * _resumed is only a flag that callers and subclasses read through isResumed; the player is
	 * not paused or resumed here.
	 */
	public void onResume() {
		_resumed = true;
	}

	public void onPause() {
		_resumed = false;
	}

	public boolean isResumed() {
		return _resumed;
	}

	/**
	 * Like the hooks below, this needs init first, since _videoPlayer is null until then.
	 */
	public void restartPlaying() {
		_videoPlayer.restartPlaying();
	}

	public void onPlayingStarted() {
		_videoPlayer.hideLoading();
	}

	public void onPlayingFinished() {
		_videoPlayer.hideLoading();
	}

	public void onPlayingStartError() {
		_videoPlayer.hideLoading();
	}

	public void onPlayingError(String message) {
		_videoPlayer.hideLoading();
	}

	/**
	 * The handler is static and holds only a weak reference, so the player holding it does not
	 * keep the manager alive; messages that arrive after the manager is collected are dropped.
	 */
	private static class PlayerEventHandler extends Handler {
		private final WeakReference<PlayingManager> mOwner;

		PlayerEventHandler(PlayingManager owner) {
			super(Looper.getMainLooper());
			mOwner = new WeakReference<>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayingManager owner = mOwner.get();
			if (owner == null)
				return;
			switch (msg.what) {
				case VideoPlayerEventHandler.PLAYING_STARTED:
					owner.onPlayingStarted();
					break;
				case VideoPlayerEventHandler.PLAYING_FINISHED:
					owner.onPlayingFinished();
					break;
				case VideoPlayerEventHandler.START_PLAYING_ERROR:
					owner.onPlayingStartError();
					break;
				case VideoPlayerEventHandler.ERROR:
					// The error text travels in the message's Bundle under ERROR_MESSAGE_KEY and
					// is null if the key is absent; message codes not listed here are ignored.
					owner.onPlayingError(msg.getData().getString(VideoPlayerEventHandler.ERROR_MESSAGE_KEY));
					break;
			}
		}
	}
}
