// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker): it sends nothing; each hit it is
// sent is kept, with the screen name set at the time, in a list tests read through getHits().
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public static final String SCREEN_NAME = "screenName";

	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screenName;

	Tracker() {
	}

	public synchronized void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> kept = new HashMap<String, String>(hit);
		if (screenName != null && !kept.containsKey(SCREEN_NAME))
			kept.put(SCREEN_NAME, screenName);
		hits.add(Collections.unmodifiableMap(kept));
	}

	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
