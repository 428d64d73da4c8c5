// Stand-in for libVLC's org.videolan.libvlc.IVideoPlayer (old API): the callbacks a player gives LibVLC with its
// surface. Nothing is rendered on the JVM, so the stand-in never calls them.
package org.videolan.libvlc;

import android.view.Surface;

public interface IVideoPlayer {
	void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);

	int configureSurface(Surface surface, int width, int height, int format);

	void eventHardwareAccelerationError();
}
