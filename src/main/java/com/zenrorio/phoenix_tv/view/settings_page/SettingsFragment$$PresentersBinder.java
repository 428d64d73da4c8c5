/*
 * Tells Moxy how to supply the fragment's presenter: getPresenterFields returns a single field
 * descriptor, which creates a new SettingsPresenterImpl on request and assigns it to the
 * fragment's settingsPresenter field.
 */
package com.zenrorio.phoenix_tv.view.settings_page;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zenrorio.phoenix_tv.presenter.settings_page.SettingsPresenterImpl;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment$$PresentersBinder extends PresenterBinder<SettingsFragment> {
    public SettingsFragment$$PresentersBinder() {
    }

    public List<PresenterField<SettingsFragment>> getPresenterFields() {
        List<PresenterField<SettingsFragment>> presenters = new ArrayList<>();
        presenters.add(new SettingsFragment$$PresentersBinder.settingsPresenterBinder());
        return presenters;
    }

    public class settingsPresenterBinder extends PresenterField<SettingsFragment> {
        public settingsPresenterBinder() {
            // LOCAL scope ties the presenter to this fragment instead of sharing it across views;
            // the tag is null.
            super("settingsPresenter", PresenterType.LOCAL, (String)null, SettingsPresenterImpl.class);
        }

        public void bind(SettingsFragment target, MvpPresenter presenter) {
            // Writes straight into the fragment's package-visible field, which is why both classes
            // share a package.
            target.settingsPresenter = (SettingsPresenterImpl)presenter;
        }

        public MvpPresenter<?> providePresenter(SettingsFragment delegated) {
            return new SettingsPresenterImpl();
        }
    }
}
