// Part of the libVLC stand-in: the playing state kept by the old API's LibVLC and by the 3.x MediaPlayer. Nothing is
// decoded: the playing time runs on the clock while playing, and a seek to the end ends the media.
package org.videolan.libvlc;

import android.os.SystemClock;

final class Playback {
	static final int NOTHING = 0, STARTED = 1, RESUMED = 2;

	private String mrl;
	private boolean playing;
	private boolean started;
	private float position;
	private long time;
	private long since;

	synchronized void setMrl(String mrl) {
		stop();
		this.mrl = mrl;
		position = 0f;
		time = 0;
	}

	/** Returns NOTHING when there is no media or it already plays, else STARTED or RESUMED (after a pause). */
	synchronized int play() {
		if (playing || mrl == null || mrl.isEmpty())
			return NOTHING;
		int result = started ? RESUMED : STARTED;
		playing = started = true;
		since = SystemClock.elapsedRealtime();
		return result;
	}

	synchronized boolean pause() {
		if (!playing)
			return false;
		time = getTime();
		playing = false;
		return true;
	}

	/** Returns whether something was playing or paused. */
	synchronized boolean stop() {
		boolean was = started;
		playing = started = false;
		position = 0f;
		time = 0;
		return was;
	}

	/** Returns true when the seek reached the end of what was playing, which then stops. */
	synchronized boolean setPosition(float pos) {
		if (!started)
			return false;
		position = Math.max(0f, Math.min(1f, pos));
		if (position < 1f)
			return false;
		stop();
		return true;
	}

	synchronized float getPosition() {
		return position;
	}

	synchronized long getTime() {
		return playing ? time + SystemClock.elapsedRealtime() - since : time;
	}

	synchronized boolean isPlaying() {
		return playing;
	}
}
