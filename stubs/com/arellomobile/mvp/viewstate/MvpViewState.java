// Stands for Moxy's MvpViewState (not served): base of the project's <View>$$State classes, which pass each view
// call to the attached views (mViews) and to the kept commands (mViewCommands). A view attaching gets the kept
// commands it has not had yet: all of them if new or re-created, those issued while it was detached otherwise.
package com.arellomobile.mvp.viewstate;

import com.arellomobile.mvp.MvpView;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class MvpViewState<View extends MvpView> {
	protected ViewCommands<View> mViewCommands = new ViewCommands<>();
	protected Set<View> mViews = new CopyOnWriteArraySet<>();
	private final Map<View, Set<ViewCommand<View>>> mDetachedViews = new HashMap<>();

	public void attachView(View view) {
		if (!mViews.add(view)) {
			return;
		}
		Set<ViewCommand<View>> applied = mDetachedViews.remove(view);
		mViewCommands.reapply(view, applied == null ? Collections.<ViewCommand<View>>emptySet() : applied);
	}

	public void detachView(View view) {
		if (mViews.remove(view)) {
			mDetachedViews.put(view, new HashSet<>(mViewCommands.getCurrentState()));
		}
	}

	public void destroyView(View view) {
		mDetachedViews.remove(view);
	}
}
