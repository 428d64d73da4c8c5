/*
 * Supplies the content card's presenter to the MVP library. getPresenterFields returns a single
 * field descriptor, which creates a new FragmentContentCardPresenter and writes it straight into
 * the fragment's injected field.
 */
package com.zenrorio.phoenix_tv.view.content_card_page;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zenrorio.phoenix_tv.presenter.contentcard_page.FragmentContentCardPresenter;

import java.util.ArrayList;
import java.util.List;

public class FragmentContentCard$$PresentersBinder extends PresenterBinder<FragmentContentCard> {
    @Override
    public List<PresenterField<FragmentContentCard>> getPresenterFields() {
        List<PresenterField<FragmentContentCard>> presenters = new ArrayList<>();
        presenters.add(new fragmentContentCardPresenterBinder());
        return presenters;
    }

    public class fragmentContentCardPresenterBinder extends PresenterField<FragmentContentCard> {
        public fragmentContentCardPresenterBinder() {
            // LOCAL type with a null tag; the name given matches the fragment field that bind
            // assigns.
            super("fragmentContentCardPresenter", PresenterType.LOCAL, null, FragmentContentCardPresenter.class);
        }

        @Override
        public void bind(FragmentContentCard target, MvpPresenter presenter) {
            // Assigns the field directly, so FragmentContentCard must keep that field visible to
            // this package.
            target.fragmentContentCardPresenter = (FragmentContentCardPresenter) presenter;
        }

        @Override
        public MvpPresenter<? extends Object> providePresenter(FragmentContentCard delegated) {
            return new FragmentContentCardPresenter();
        }
    }
}
