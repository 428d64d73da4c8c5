/*
 * Contract for the start screen presenter: loadRows fills in the screen's rows.
 */
package com.zenrorio.phoenix_tv.presenter.main_page;

public interface StartFragmentPresenter {

    void loadRows();

}
