// Stands for Moxy's PresenterField (not served): one presenter field of a view, as the project's
// <View>$$PresentersBinder describes it: its tag, how to make its presenter and how to set the field.
package com.arellomobile.mvp.presenter;

import com.arellomobile.mvp.MvpPresenter;

public abstract class PresenterField<PresentersContainer> {
	private final String mTag;

	// only LOCAL presenters without an id are named in the project, so the tag alone keys the presenter
	public PresenterField(String tag, PresenterType presenterType, String presenterId, Class<? extends MvpPresenter> presenterClass) {
		mTag = tag;
	}

	public String getTag() {
		return mTag;
	}

	public abstract void bind(PresentersContainer container, MvpPresenter presenter);

	public abstract MvpPresenter<?> providePresenter(PresentersContainer delegated);
}
