/*
 * Contract for the startup loading screen under Moxy. Every method is annotated with
 * AddToEndStrategy, so the generated state class keeps each call in order and reapplies it to
 * views that attach afterwards.
 */
package com.zenrorio.phoenix.views;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface IStartLoadView extends MvpView {

    @StateStrategyType(AddToEndStrategy.class)
    void showNotServicesFindedError();
    @StateStrategyType(AddToEndStrategy.class)
    void showInternetNotFoundError();
    @StateStrategyType(AddToEndStrategy.class)
    void showServerUnavailableError();
    @StateStrategyType(AddToEndStrategy.class)
    void showServerAndReceiversNotFoundError();
    @StateStrategyType(AddToEndStrategy.class)
    void showAuthorizedMessage(String msg);
    @StateStrategyType(AddToEndStrategy.class)
    void showNoWiFi();
}
