// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics.HitBuilders): builders of the hits
// (maps of parameters) a Tracker is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	/**
	 * These hit keys are hitType, category and action; the library's builders use &t, &ec and &ea
	 * instead.
	 */
	public static final String HIT_TYPE = "hitType";
	public static final String CATEGORY = "category";
	public static final String ACTION = "action";

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put(HIT_TYPE, "screenview");
			return hit;
		}
	}

	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder() {
			hit.put(HIT_TYPE, "event");
		}

		public EventBuilder setCategory(String category) {
			hit.put(CATEGORY, category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put(ACTION, action);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}
}
