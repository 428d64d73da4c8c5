/*
 * Tells the MVP library that the authorisation activity has one presenter field,
 * authorisationPresenter, how to create its presenter and how to store it there.
 */
package com.zenrorio.phoenix_tv.view.autorization_page;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zenrorio.phoenix_tv.presenter.AuthorisationPresenterImpl;

import java.util.ArrayList;
import java.util.List;

public class AuthorisationActivity$$PresentersBinder extends PresenterBinder<AuthorisationActivity> {
    @Override
    public List<PresenterField<AuthorisationActivity>> getPresenterFields() {
        List<PresenterField<AuthorisationActivity>> presenters = new ArrayList<>();
        presenters.add(new authorisationPresenterBinder());
        return presenters;
    }

    public class authorisationPresenterBinder extends PresenterField<AuthorisationActivity> {
        public authorisationPresenterBinder() {
            super("authorisationPresenter", PresenterType.LOCAL, null, AuthorisationPresenterImpl.class);
        }

        @Override
        public void bind(AuthorisationActivity target, MvpPresenter presenter) {
            // The field is assigned directly from this class, so it cannot be private in the
            // activity.
            target.authorisationPresenter = (AuthorisationPresenterImpl) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(AuthorisationActivity delegated) {
            // Each call builds a new presenter with no arguments; the activity passed in is not
            // used.
            return new AuthorisationPresenterImpl();
        }
    }
}
