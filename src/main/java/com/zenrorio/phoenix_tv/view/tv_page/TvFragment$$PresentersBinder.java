/*
 * Supplies the Moxy presenter binding for TvFragment. getPresenterFields returns a list with one
 * field descriptor, registered as a LOCAL presenter under the tag "tvFragmentPresenterVer2" with a
 * null presenter id. providePresenter always builds a fresh TvFragmentPresenterVer2, and bind
 * casts the presenter and writes it into the fragment's tvFragmentPresenterVer2 field, so that
 * field must stay reachable from this package.
 */
package com.zenrorio.phoenix_tv.view.tv_page;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zenrorio.phoenix_tv.presenter.tv_page.TvFragmentPresenterVer2;

import java.util.ArrayList;
import java.util.List;

public class TvFragment$$PresentersBinder extends PresenterBinder<TvFragment> {
    @Override
    public List<PresenterField<TvFragment>> getPresenterFields() {
        List<PresenterField<TvFragment>> presenters = new ArrayList<>();
        presenters.add(new tvFragmentPresenterVer2Binder());
        return presenters;
    }

    public class tvFragmentPresenterVer2Binder extends PresenterField<TvFragment> {
        public tvFragmentPresenterVer2Binder() {
            super("tvFragmentPresenterVer2", PresenterType.LOCAL, null, TvFragmentPresenterVer2.class);
        }

        @Override
        public void bind(TvFragment target, MvpPresenter presenter) {
            target.tvFragmentPresenterVer2 = (TvFragmentPresenterVer2) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(TvFragment delegated) {
            return new TvFragmentPresenterVer2();
        }
    }
}
