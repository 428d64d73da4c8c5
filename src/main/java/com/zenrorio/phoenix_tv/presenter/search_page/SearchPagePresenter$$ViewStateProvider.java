/*
 * Supplies the MVP library with the view state for the search presenter, building a new
 * SearchFragmentView$$State on each call.
 */
package com.zenrorio.phoenix_tv.presenter.search_page;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zenrorio.phoenix_tv.view.search_page.interfaces.SearchFragmentView$$State;

public class SearchPagePresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new SearchFragmentView$$State();
    }
}
