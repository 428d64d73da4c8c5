/*
 * Turns per-activity callbacks into app-wide events by counting started activities. The listener
 * hears "started" when the count goes from 0 to 1 and "stopped" when it falls back to 0. Resume
 * and pause are passed on for every activity.
 */
package com.zenrorio.phoenix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the application when its first activity starts, when its last one stops, and when one is resumed or paused.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

	public interface LifecycleListener {
		void onApplicationStarted();

		void onApplicationStopped();

		void onApplicationPaused();

		void onApplicationResumed();
	}

	private final LifecycleListener listener;
	/**
	 * Number of activities started and not yet stopped.
	 */
	private int started;

	public ActivityLifecycleHandler(LifecycleListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Post-increment, so the listener fires only on the 0 to 1 step. For example, A starts (1,
		// started fires), B starts (2), A stops (1), B stops (0, stopped fires).
		if (started++ == 0) {
			listener.onApplicationStarted();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The `started > 0` guard keeps a stop with no matching start from driving the count below
		// zero.
		if (started > 0 && --started == 0) {
			listener.onApplicationStopped();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Not counted, so switching between two activities reports a pause followed by a resume.
		listener.onApplicationResumed();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		listener.onApplicationPaused();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
