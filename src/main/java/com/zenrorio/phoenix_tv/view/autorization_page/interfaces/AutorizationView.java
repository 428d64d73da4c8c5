/*
 * Contract the authorization presenter uses to show an error, show an authorized message or open
 * the recommendation window.
 */
package com.zenrorio.phoenix_tv.view.autorization_page.interfaces;

import com.arellomobile.mvp.MvpView;
import com.zenrorio.phoenix_tv.helpers.ErrorsActivity;

public interface AutorizationView extends MvpView {
    void showError(ErrorsActivity.Error error);
    void showAuthorizedMessage(String message);
    void startRecomendationWindow();
}
