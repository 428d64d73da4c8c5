// Stand-in for libVLC 3.x's org.videolan.libvlc.MediaPlayer: nothing is decoded or rendered on the JVM. It takes a
// Media and raises the events a player listens for, on the main thread like libVLC: MediaChanged on setMedia; on play
// Opening, Playing, ESAdded, then Vout when views are attached to its output (only Playing on a resume); Paused;
// Stopped; EndReached on a seek to the end; EncounteredError when there is nothing to play.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

/**
 * Events are posted to the main looper in call order, and each delivery reads the listener current
 * at that moment.
 */
public class MediaPlayer {
	public static class Event {
		public static final int MediaChanged = 256;
		public static final int Opening = 258;
		public static final int Playing = EventHandler.MediaPlayerPlaying;
		public static final int Paused = EventHandler.MediaPlayerPaused;
		public static final int Stopped = EventHandler.MediaPlayerStopped;
		public static final int EndReached = EventHandler.MediaPlayerEndReached;
		public static final int EncounteredError = EventHandler.MediaPlayerEncounteredError;
		public static final int TimeChanged = 267;
		public static final int PositionChanged = 268;
		public static final int Vout = EventHandler.MediaPlayerVout;
		public static final int ESAdded = 276;

		public final int type;

		public Event(int type) {
			this.type = type;
		}
	}

	public interface EventListener {
		void onEvent(Event event);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Playback playback = new Playback();
	private final Vout vout = new Vout();
	private EventListener listener;
	private Media media;
	private String aspectRatio;
	private float rate = 1f;

	public MediaPlayer(LibVLC libVLC) {
		if (libVLC == null || libVLC.isReleased())
			throw new IllegalStateException("LibVLC is released");
	}

	public synchronized void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	public IVLCVout getVLCVout() {
		return vout;
	}

	public void setMedia(Media media) {
		synchronized (this) {
			this.media = media;
		}
		playback.setMrl(media != null && media.uri != null ? media.uri.toString() : null);
		raise(Event.MediaChanged);
	}

	public void play() {
		int started = playback.play();
		if (started == Playback.NOTHING) {
			if (!playback.isPlaying())
				raise(Event.EncounteredError);
			return;
		}
		if (started == Playback.STARTED)
			raise(Event.Opening);
		raise(Event.Playing);
		if (started == Playback.STARTED) {
			raise(Event.ESAdded);
			if (vout.areViewsAttached())
				raise(Event.Vout);
		}
	}

	public void pause() {
		if (playback.pause())
			raise(Event.Paused);
	}

	public void stop() {
		if (playback.stop())
			raise(Event.Stopped);
	}

	public boolean isPlaying() {
		return playback.isPlaying();
	}

	public void setPosition(float position) {
		if (playback.setPosition(position))
			raise(Event.EndReached);
	}

	public float getPosition() {
		return playback.getPosition();
	}

	public long getTime() {
		return playback.getTime();
	}

	public synchronized void setAspectRatio(String aspectRatio) {
		// The ratio is stored but never read here, whereas libVLC applies it to the video output.
		this.aspectRatio = aspectRatio;
	}

	public synchronized float getRate() {
		return rate;
	}

	public synchronized void setRate(float rate) {
		// Only getRate reads the rate back, whereas libVLC changes the playback speed with it.
		this.rate = rate;
	}

	private void raise(final int type) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				EventListener l;
				synchronized (MediaPlayer.this) {
					l = listener;
				}
				if (l != null)
					l.onEvent(new Event(type));
			}
		});
	}

	private static class Vout implements IVLCVout {
		private SurfaceView videoView;
		private boolean attached;
		private int width, height;

		@Override
		public synchronized void setVideoView(SurfaceView videoSurfaceView) {
			videoView = videoSurfaceView;
		}

		@Override
		public synchronized void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
			// The layout listener is ignored and never called, unlike libVLC, which reports new
			// video layouts to it.
			attached = videoView != null;
		}

		@Override
		public synchronized void detachViews() {
			attached = false;
		}

		@Override
		public synchronized void setWindowSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		synchronized boolean areViewsAttached() {
			return attached;
		}
	}
}
