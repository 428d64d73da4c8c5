// Stand-in for libVLC 3.x's org.videolan.libvlc.media.VideoView: the surface view a MediaPlayer's output is attached
// to. Only a plain SurfaceView here, since nothing is rendered on the JVM.
package org.videolan.libvlc.media;

import android.content.Context;
import android.view.SurfaceView;

public class VideoView extends SurfaceView {
	public VideoView(Context context) {
		super(context);
	}
}
