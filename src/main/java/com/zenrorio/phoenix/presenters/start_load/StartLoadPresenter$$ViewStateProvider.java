/*
 * Hands the MVP library a new IStartLoadView$$State each time a view state for the start-load
 * presenter is requested.
 */
package com.zenrorio.phoenix.presenters.start_load;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zenrorio.phoenix.views.IStartLoadView$$State;

public class StartLoadPresenter$$ViewStateProvider extends ViewStateProvider {
    public MvpViewState<? extends MvpView> getViewState() {
    	return new IStartLoadView$$State();
    }
}
