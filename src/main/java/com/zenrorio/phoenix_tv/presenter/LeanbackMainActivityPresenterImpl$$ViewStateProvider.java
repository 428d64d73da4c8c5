/*
 * Gives the MVP library a new LeanbackMainActivityView$$State each time getViewState is called,
 * the state object that this presenter's view commands pass through.
 */
package com.zenrorio.phoenix_tv.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zenrorio.phoenix_tv.LeanbackMainActivityView$$State;

public class LeanbackMainActivityPresenterImpl$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new LeanbackMainActivityView$$State();
    }
}
