// Stand-in for libVLC's org.videolan.libvlc.EventHandler (old API): the one dispatcher of player events. Each event
// goes to every registered Handler as a Message whose data holds the event code under "event". The codes are the
// ones smotritv's VlcPlayerHandler tells apart.
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHandler {
	public static final int MediaPlayerPlaying = 260;
	public static final int MediaPlayerPaused = 261;
	public static final int MediaPlayerStopped = 262;
	public static final int MediaPlayerEndReached = 265;
	public static final int MediaPlayerEncounteredError = 266;
	public static final int MediaPlayerVout = 274;

	private static final EventHandler instance = new EventHandler();

	private final ArrayList<Handler> handlers = new ArrayList<Handler>();

	public static EventHandler getInstance() {
		return instance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	public synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	synchronized void callback(int event) {
		for (Handler handler : handlers) {
			Message msg = handler.obtainMessage(event);
			Bundle data = new Bundle();
			data.putInt("event", event);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
