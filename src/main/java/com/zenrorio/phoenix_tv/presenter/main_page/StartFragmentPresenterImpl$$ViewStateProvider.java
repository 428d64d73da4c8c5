/*
 * Supplies a new StartFragmentView$$State, the Moxy view-state object that records commands sent
 * to StartFragmentView and replays them to views that attach.
 */
package com.zenrorio.phoenix_tv.presenter.main_page;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State;

public class StartFragmentPresenterImpl$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new StartFragmentView$$State();
    }
}
