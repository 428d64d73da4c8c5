// Stand-in for libVLC's org.videolan.libvlc.LibVLC: its native libraries can't load on the JVM, so nothing is decoded
// or rendered. It holds the members of both API forms the project calls, which don't clash:
// - the old API (smotritv): the instance is itself the player; it is set up by setters and init(), given a surface,
//   plays an MRL, and raises its events through EventHandler (Playing, then Vout when a surface is attached, be it
//   the null Surface of a SurfaceView on the JVM; Paused; Stopped; EndReached on a seek to the end; EncounteredError
//   when there is nothing to play);
// - the 3.x API (phoenix): an instance built from options, played by MediaPlayer, then released.
package org.videolan.libvlc;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibVLC {
	public interface OnNativeCrashListener {
		void onNativeCrash();
	}

	private static OnNativeCrashListener onNativeCrashListener;

	public static void setOnNativeCrashListener(OnNativeCrashListener listener) {
		onNativeCrashListener = listener;
	}

	/** A local path becomes a file:// URI; a location that has a scheme is kept. */
	public static String PathToURI(String path) {
		if (path == null || path.contains("://"))
			return path;
		return Uri.fromFile(new File(path)).toString();
	}

	private final List<String> options = new ArrayList<String>();
	private boolean released;

	// 3.x API

	public LibVLC(Context context, ArrayList<String> options) {
		if (options != null)
			this.options.addAll(options);
	}

	public void release() {
		released = true;
	}

	boolean isReleased() {
		return released;
	}

	// Old API

	private final Playback playback = new Playback();
	private Surface surface;
	private boolean surfaceAttached;
	private IVideoPlayer videoPlayer;
	private int hardwareAcceleration, aout, vout, networkCaching, deblocking;
	private int windowWidth, windowHeight;
	private boolean timeStretching, verboseMode, frameSkip;
	private String subtitlesEncoding = "";

	public LibVLC() {
	}

	public void init(Context context, String[] options) {
		if (options != null)
			this.options.addAll(Arrays.asList(options));
	}

	public void destroy() {
		stop();
		detachSurface();
		released = true;
	}

	public void setHardwareAcceleration(int hardwareAcceleration) {
		this.hardwareAcceleration = hardwareAcceleration;
	}

	public void setSubtitlesEncoding(String subtitlesEncoding) {
		this.subtitlesEncoding = subtitlesEncoding;
	}

	public void setAout(int aout) {
		this.aout = aout;
	}

	public void setVout(int vout) {
		this.vout = vout;
	}

	public void setTimeStretching(boolean timeStretching) {
		this.timeStretching = timeStretching;
	}

	public void setVerboseMode(boolean verboseMode) {
		this.verboseMode = verboseMode;
	}

	public void setNetworkCaching(int networkCaching) {
		this.networkCaching = networkCaching;
	}

	public void setFrameSkip(boolean frameSkip) {
		this.frameSkip = frameSkip;
	}

	public void setDeblocking(int deblocking) {
		this.deblocking = deblocking;
	}

	public void setWindowSize(int width, int height) {
		windowWidth = width;
		windowHeight = height;
	}

	public synchronized void attachSurface(Surface surface, IVideoPlayer player) {
		this.surface = surface;
		surfaceAttached = true;
		videoPlayer = player;
	}

	public synchronized void detachSurface() {
		surface = null;
		surfaceAttached = false;
		videoPlayer = null;
	}

	public void playMRL(String mrl) {
		playback.setMrl(mrl);
		play();
	}

	public void play() {
		if (released)
			return;
		int started = playback.play();
		if (started == Playback.NOTHING) {
			if (!playback.isPlaying())
				EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
			return;
		}
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
		boolean hasSurface;
		synchronized (this) {
			hasSurface = surfaceAttached;
		}
		if (started == Playback.STARTED && hasSurface)
			EventHandler.getInstance().callback(EventHandler.MediaPlayerVout);
	}

	public void pause() {
		if (playback.pause())
			EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused);
	}

	public void stop() {
		if (playback.stop())
			EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
	}

	public boolean isPlaying() {
		return playback.isPlaying();
	}

	public void setPosition(float position) {
		if (playback.setPosition(position))
			EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached);
	}

	public float getPosition() {
		return playback.getPosition();
	}

	public long getTime() {
		return playback.getTime();
	}
}
