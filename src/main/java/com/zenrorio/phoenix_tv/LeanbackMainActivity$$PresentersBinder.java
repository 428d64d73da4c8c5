/*
 * Tells the MVP library how to create the activity's presenter and attach it. getPresenterFields
 * returns one field descriptor. Its providePresenter builds a new
 * LeanbackMainActivityPresenterImpl, and its bind casts the instance and stores it in the
 * activity's leanbackMainActivityPresenter field.
 */
package com.zenrorio.phoenix_tv;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zenrorio.phoenix_tv.presenter.LeanbackMainActivityPresenterImpl;

import java.util.ArrayList;
import java.util.List;

public class LeanbackMainActivity$$PresentersBinder extends PresenterBinder<LeanbackMainActivity> {
    @Override
    public List<PresenterField<LeanbackMainActivity>> getPresenterFields() {
        List<PresenterField<LeanbackMainActivity>> presenters = new ArrayList<>();
        presenters.add(new leanbackMainActivityPresenterBinder());
        return presenters;
    }

    public class leanbackMainActivityPresenterBinder extends PresenterField<LeanbackMainActivity> {
        public leanbackMainActivityPresenterBinder() {
            // Registers the descriptor under the name of the activity field it fills, as a LOCAL
            // presenter with no tag, typed to the concrete presenter class.
            super("leanbackMainActivityPresenter", PresenterType.LOCAL, null, LeanbackMainActivityPresenterImpl.class);
        }

        @Override
        public void bind(LeanbackMainActivity target, MvpPresenter presenter) {
            // The cast is to the same class that providePresenter returns.
            target.leanbackMainActivityPresenter = (LeanbackMainActivityPresenterImpl) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(LeanbackMainActivity delegated) {
            return new LeanbackMainActivityPresenterImpl();
        }
    }
}
