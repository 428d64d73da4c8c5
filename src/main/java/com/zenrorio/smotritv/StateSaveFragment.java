/*
 * Holds a Bundle that subclasses fill with saveState and read with getRestoredState; it is written
 * into the saved instance state and read back in onCreate.
 */
package com.zenrorio.smotritv;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

// A fragment that keeps a bundle of its state across its view's and its own re-creation.
public class StateSaveFragment extends Fragment {

	private static final String ARG_SAVED_STATE = "arg_state_save_fragment";

	private Bundle _state = new Bundle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey(ARG_SAVED_STATE)) {
			_state = savedInstanceState.getBundle(ARG_SAVED_STATE);
		}
	}

	protected void saveState(Bundle state) {
		// The contents are replaced in place, so a Bundle returned earlier by getRestoredState
		// sees the new values.
		_state.clear();
		_state.putAll(state);
	}

	protected Bundle getRestoredState() {
		return _state;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(ARG_SAVED_STATE, _state);
	}
}
