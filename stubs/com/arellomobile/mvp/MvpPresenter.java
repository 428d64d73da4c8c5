// Stands for Moxy's MvpPresenter (com.arellomobile.mvp, not served): a presenter that outlives its views. It speaks
// to them through its view state, made by the project's <Presenter>$$ViewStateProvider, which keeps the commands
// and replays them to a view that attaches later.
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.MvpViewState;

public abstract class MvpPresenter<View extends MvpView> {
	private final MvpViewState<View> mViewState;
	private boolean mFirstLaunch = true;

	@SuppressWarnings("unchecked")
	public MvpPresenter() {
		MvpViewState<View> viewState = null;
		try {
			Class<?> provider = Class.forName(getClass().getName() + "$$ViewStateProvider", true, getClass().getClassLoader());
			viewState = (MvpViewState<View>) ((ViewStateProvider) provider.getDeclaredConstructor().newInstance()).getViewState();
		} catch (ClassNotFoundException e) {
			// a presenter without @InjectViewState has no view state
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		mViewState = viewState;
	}

	void attachView(View view) {
		if (mViewState != null) {
			mViewState.attachView(view);
		}
		if (mFirstLaunch) {
			mFirstLaunch = false;
			onFirstViewAttach();
		}
	}

	void detachView(View view) {
		if (mViewState != null) {
			mViewState.detachView(view);
		}
	}

	void destroyView(View view) {
		if (mViewState != null) {
			mViewState.destroyView(view);
		}
	}

	protected void onFirstViewAttach() {
	}

	// called once its view is gone for good
	public void onDestroy() {
	}

	@SuppressWarnings("unchecked")
	protected View getViewState() {
		return (View) mViewState;
	}
}
