package com.zenrorio.phoenix_tv.presenter;

import com.arellomobile.mvp.InjectViewState;
import com.zenrorio.phoenix_tv.helpers.ErrorsActivity;
import com.zenrorio.phoenix_tv.view.autorization_page.interfaces.AutorizationView;

/*
 * The TV app's authorisation: the project holds no sign-in client, so no sign-in is tried and the user is shown
 * the UNAUTHORIZED error at once; going on without authorisation opens the main window.
 */
@InjectViewState
public class AuthorisationPresenterImpl extends BasePresenter<AutorizationView> {

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();
        getViewState().showError(ErrorsActivity.Error.UNAUTHORIZED);
    }

    public void goWithoutAuthorisation() {
        getViewState().startRecomendationWindow();
    }
}
