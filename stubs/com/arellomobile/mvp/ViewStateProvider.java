// Stands for Moxy's ViewStateProvider (not served): base of the project's <Presenter>$$ViewStateProvider classes,
// which MvpPresenter finds by that name.
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.MvpViewState;

public abstract class ViewStateProvider {
	public abstract MvpViewState<? extends MvpView> getViewState();
}
