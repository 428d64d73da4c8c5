/*
 * Supplies the Moxy view state for the settings presenter: each getViewState call returns a new
 * SettingsView$$State, which receives the presenter's view commands.
 */
package com.zenrorio.phoenix_tv.presenter.settings_page;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zenrorio.phoenix_tv.view.settings_page.SettingsView$$State;

public class SettingsPresenterImpl$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new SettingsView$$State();
    }
}
