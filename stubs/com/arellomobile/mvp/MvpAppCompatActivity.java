// Stands for Moxy's MvpAppCompatActivity (not served): an AppCompatActivity whose presenters (its @InjectPresenter
// fields) get it as their view while it is started, survive its re-creation, and are released when it finishes.
package com.arellomobile.mvp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MvpAppCompatActivity extends AppCompatActivity {
	private final MvpDelegate<MvpAppCompatActivity> mMvpDelegate = new MvpDelegate<>(this);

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
