/*
 * Tells the MVP library how to provide StartLoadActivity's presenter. getPresenterFields lists one
 * descriptor for the startLoadPresenter field, marked as a LOCAL presenter with no tag. The
 * library calls providePresenter to create a new StartLoadPresenter and bind to store it in the
 * activity's field.
 */
package com.zenrorio.phoenix.views;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zenrorio.phoenix.presenters.start_load.StartLoadPresenter;

import java.util.ArrayList;
import java.util.List;

public class StartLoadActivity$$PresentersBinder extends PresenterBinder<StartLoadActivity> {
    public StartLoadActivity$$PresentersBinder() {
    }

    public class startLoadPresenterBinder extends PresenterField<StartLoadActivity> {
        public startLoadPresenterBinder() {
            // The field name and presenter class must match the @InjectPresenter field in
            // StartLoadActivity; null means no tag is given.
            super("startLoadPresenter", PresenterType.LOCAL, null, StartLoadPresenter.class);
        }

        @Override
        public void bind(StartLoadActivity target, MvpPresenter presenter) {
            // Writes the field directly, so it cannot be private in the activity.
            target.startLoadPresenter = (StartLoadPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(StartLoadActivity delegated) {
            return new StartLoadPresenter();
        }
    }

    @Override
    public List<PresenterField<StartLoadActivity>> getPresenterFields() {
        // A new list is built on each call, holding exactly one field descriptor.
        List<PresenterField<StartLoadActivity>> presenters = new ArrayList<>();

        presenters.add(new StartLoadActivity$$PresentersBinder.startLoadPresenterBinder());

        return presenters;
    }

}
