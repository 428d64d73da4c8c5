// Stand-in for libVLC 3.x's org.videolan.libvlc.Media, in the form the phoenix player calls (a location, and for
// protected streams the DRM certificates, start position, duration, type and listeners of the vendor's build).
// It only keeps what it is given; the stand-in MediaPlayer plays it without decoding.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
	public interface OnNewDrmStatusHandledListener {
		void onNewDrmStatusHandled(String statusMessage);
	}

	public interface OnResolutionChangedListener {
		void onResolutionChanged(int videoWidth, int videoHeight);
	}

	public interface OnSessionStatusChangedListener {
		void onSessionStatusChanged(boolean sessionStatus);
	}

	final LibVLC libVLC;
	final Uri uri;
	float position;
	int duration;
	String type;
	String certFilePath;
	String certPass;
	String rootCAFilePath;
	String sslCertFilePath;
	OnNewDrmStatusHandledListener drmStatusListener;
	OnResolutionChangedListener resolutionChangedListener;
	OnSessionStatusChangedListener sessionStatusChangedListener;

	public Media(LibVLC libVLC, Uri uri) {
		if (libVLC == null || libVLC.isReleased())
			throw new IllegalStateException("LibVLC is released");
		this.libVLC = libVLC;
		this.uri = uri;
	}

	public Media(LibVLC libVLC, String mediaUrl, String certFilePath, String certPass, String rootCAFilePath,
			String sslCertFilePath, float position, int duration, String type,
			OnNewDrmStatusHandledListener drmStatusListener,
			OnResolutionChangedListener resolutionChangedListener,
			OnSessionStatusChangedListener sessionStatusChangedListener) {
		this(libVLC, Uri.parse(mediaUrl));
		this.certFilePath = certFilePath;
		this.certPass = certPass;
		this.rootCAFilePath = rootCAFilePath;
		this.sslCertFilePath = sslCertFilePath;
		this.position = position;
		this.duration = duration;
		this.type = type;
		this.drmStatusListener = drmStatusListener;
		this.resolutionChangedListener = resolutionChangedListener;
		this.sessionStatusChangedListener = sessionStatusChangedListener;
	}
}
