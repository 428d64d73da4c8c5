// Stand-in for libVLC 3.x's org.videolan.libvlc.IVLCVout: the video output of a MediaPlayer, to which views are
// attached. Nothing is drawn on the JVM; it only keeps the views and window size it is given.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
	interface OnNewVideoLayoutListener {
		void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
				int sarNum, int sarDen);
	}

	void setVideoView(SurfaceView videoSurfaceView);

	void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

	void detachViews();

	void setWindowSize(int width, int height);
}
