// Stands for Moxy's PresenterBinder (not served): base of the project's <View>$$PresentersBinder classes, which
// MvpDelegate finds by that name; it lists the view's presenter fields.
package com.arellomobile.mvp;

import com.arellomobile.mvp.presenter.PresenterField;

import java.util.List;

public abstract class PresenterBinder<PresentersContainer> {
	public abstract List<PresenterField<PresentersContainer>> getPresenterFields();
}
