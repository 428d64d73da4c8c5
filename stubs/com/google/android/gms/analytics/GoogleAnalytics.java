// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics), whose implementation is not
// served: it hands out trackers that keep the hits they are sent and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final Map<Integer, Tracker> trackers = new HashMap<Integer, Tracker>();

	/**
	 * Context unused here, unlike the real library.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** The tracker of the given configuration resource (one per resource). */
	public synchronized Tracker newTracker(int configResId) {
		Tracker tracker = trackers.get(configResId);
		if (tracker == null) {
			tracker = new Tracker();
			trackers.put(configResId, tracker);
		}
		return tracker;
	}
}
