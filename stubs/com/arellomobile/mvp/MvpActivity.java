// Stands for Moxy's MvpActivity (not served): an Activity whose presenters (its @InjectPresenter fields) get it as
// their view while it is started, survive its re-creation, and are released when it finishes.
package com.arellomobile.mvp;

import android.app.Activity;
import android.os.Bundle;

public class MvpActivity extends Activity {
	private final MvpDelegate<MvpActivity> mMvpDelegate = new MvpDelegate<>(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMvpDelegate.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mMvpDelegate.onAttach();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMvpDelegate.onAttach();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMvpDelegate.onSaveInstanceState(outState);
		mMvpDelegate.onDetach();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mMvpDelegate.onDetach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMvpDelegate.onDetach();
		mMvpDelegate.onDestroyView();
		if (isFinishing()) {
			mMvpDelegate.onDestroy();
		}
	}
}
