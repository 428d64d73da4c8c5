// Stands for Moxy's PresenterType (not served): LOCAL, a presenter kept for one view (and its re-creations).
package com.arellomobile.mvp.presenter;

public enum PresenterType {
	/**
	 * Only LOCAL here; Moxy also has WEAK and GLOBAL.
	 */
	LOCAL
}
