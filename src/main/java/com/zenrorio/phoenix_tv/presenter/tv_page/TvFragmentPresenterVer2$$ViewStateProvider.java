/*
 * Supplies the Moxy view state for the TV fragment presenter: every getViewState call returns a
 * new TvFragmentView$$State for the presenter's commands.
 */
package com.zenrorio.phoenix_tv.presenter.tv_page;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.TvFragmentView$$State;

public class TvFragmentPresenterVer2$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new TvFragmentView$$State();
    }
}
