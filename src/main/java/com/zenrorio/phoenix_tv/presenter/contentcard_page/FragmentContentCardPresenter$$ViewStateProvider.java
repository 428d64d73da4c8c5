/*
 * Supplies the view state for FragmentContentCardPresenter by creating a new
 * FragmentContentCardView$$State on each getViewState call, so each call yields a separate state
 * object.
 */
package com.zenrorio.phoenix_tv.presenter.contentcard_page;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zenrorio.phoenix_tv.view.content_card_page.interfaces.FragmentContentCardView$$State;

public class FragmentContentCardPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new FragmentContentCardView$$State();
    }
}
