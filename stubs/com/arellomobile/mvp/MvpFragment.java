// Stands for Moxy's MvpFragment (not served): a Fragment whose presenters (its @InjectPresenter fields) get it as
// their view while it is started, survive its re-creation, and are released when it or a parent is removed or its
// activity finishes (the same calls as the project's StartFragment makes by hand).
package com.arellomobile.mvp;

import android.app.Fragment;
import android.os.Bundle;

public class MvpFragment extends Fragment {
	private final MvpDelegate<MvpFragment> mMvpDelegate = new MvpDelegate<>(this);
	private boolean mIsStateSaved;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMvpDelegate.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		mIsStateSaved = false;
		mMvpDelegate.onAttach();
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsStateSaved = false;
		mMvpDelegate.onAttach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mIsStateSaved = true;
		mMvpDelegate.onSaveInstanceState(outState);
		mMvpDelegate.onDetach();
	}

	@Override
	public void onStop() {
		super.onStop();
		mMvpDelegate.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMvpDelegate.onDetach();
		mMvpDelegate.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity().isFinishing()) {
			mMvpDelegate.onDestroy();
			return;
		}
		if (mIsStateSaved) {
			mIsStateSaved = false;
			return;
		}
		boolean anyParentBeingRemoved = false;
		for (Fragment parent = getParentFragment(); !anyParentBeingRemoved && parent != null; parent = parent.getParentFragment()) {
			anyParentBeingRemoved = parent.isRemoving();
		}
		if (isRemoving() || anyParentBeingRemoved) {
			mMvpDelegate.onDestroy();
		}
	}
}
