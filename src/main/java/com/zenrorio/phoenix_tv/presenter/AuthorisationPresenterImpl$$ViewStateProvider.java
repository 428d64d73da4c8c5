/*
 * Gives the MVP library a new AutorizationView$$State each time getViewState is called; commands
 * to the authorisation view pass through that state object.
 */
package com.zenrorio.phoenix_tv.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zenrorio.phoenix_tv.view.autorization_page.interfaces.AutorizationView$$State;

public class AuthorisationPresenterImpl$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new AutorizationView$$State();
    }
}
