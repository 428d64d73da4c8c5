// Stands for Moxy's MvpDelegate (not served): binds a view's presenters (through the project's
// <View>$$PresentersBinder), keeps them across the view's re-creation (its tag goes in the saved state), and attaches,
// detaches and releases the view as its owner's lifecycle tells it.
package com.arellomobile.mvp;

import android.os.Bundle;

import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MvpDelegate<Delegated> {
	private static final String KEY_TAG = "com.arellomobile.mvp.MvpDelegate.tag";
	private static final Map<String, MvpPresenter<?>> PRESENTERS = new HashMap<>();

	private final Delegated mDelegated;
	private final List<String> mKeys = new ArrayList<>();
	private String mTag;

	public MvpDelegate(Delegated delegated) {
		mDelegated = delegated;
	}

	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		if (mTag != null) {
			return;
		}
		mTag = savedInstanceState == null ? null : savedInstanceState.getString(KEY_TAG);
		if (mTag == null) {
			mTag = mDelegated.getClass().getName() + "$" + UUID.randomUUID();
		}
		PresenterBinder<Delegated> binder;
		try {
			Class<?> binderClass = Class.forName(mDelegated.getClass().getName() + "$$PresentersBinder", true, mDelegated.getClass().getClassLoader());
			binder = (PresenterBinder<Delegated>) binderClass.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			return; // no @InjectPresenter field
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		for (PresenterField<Delegated> field : binder.getPresenterFields()) {
			String key = mTag + "$" + field.getTag();
			MvpPresenter<?> presenter = PRESENTERS.get(key);
			if (presenter == null) {
				presenter = field.providePresenter(mDelegated);
				PRESENTERS.put(key, presenter);
			}
			field.bind(mDelegated, presenter);
			mKeys.add(key);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void onAttach() {
		for (String key : mKeys) {
			((MvpPresenter) PRESENTERS.get(key)).attachView((MvpView) mDelegated);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void onDetach() {
		for (String key : mKeys) {
			((MvpPresenter) PRESENTERS.get(key)).detachView((MvpView) mDelegated);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void onDestroyView() {
		for (String key : mKeys) {
			((MvpPresenter) PRESENTERS.get(key)).destroyView((MvpView) mDelegated);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_TAG, mTag);
	}

	public void onDestroy() {
		onDetach();
		onDestroyView();
		for (String key : mKeys) {
			PRESENTERS.remove(key).onDestroy();
		}
		mKeys.clear();
		mTag = null;
	}
}
