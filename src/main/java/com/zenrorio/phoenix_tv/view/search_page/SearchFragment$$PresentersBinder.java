/*
 * Tells the MVP library which presenter fields SearchFragment has, how to create each presenter
 * and how to put it into the fragment. getPresenterFields returns one entry,
 * searchPagePresenterBinder. That entry creates a SearchPagePresenter and assigns it to the
 * fragment's searchPagePresenter field.
 */
package com.zenrorio.phoenix_tv.view.search_page;

import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zenrorio.phoenix_tv.presenter.search_page.SearchPagePresenter;

import java.util.List;

public class SearchFragment$$PresentersBinder extends PresenterBinder<com.zenrorio.phoenix_tv.view.search_page.SearchFragment>
{
    @Override
    public List<PresenterField<com.zenrorio.phoenix_tv.view.search_page.SearchFragment>> getPresenterFields() {
        List<PresenterField<com.zenrorio.phoenix_tv.view.search_page.SearchFragment>> presenters = new java.util.ArrayList<>();
        presenters.add(new com.zenrorio.phoenix_tv.view.search_page.SearchFragment$$PresentersBinder.searchPagePresenterBinder());
        return presenters;
    }


    public class searchPagePresenterBinder extends PresenterField<com.zenrorio.phoenix_tv.view.search_page.SearchFragment>
    {
        public searchPagePresenterBinder()
        {
            // Registers the entry under the tag searchPagePresenter with LOCAL type and names the
            // presenter class to create.
            super("searchPagePresenter", PresenterType.LOCAL, null, com.zenrorio.phoenix_tv.presenter.search_page.SearchPagePresenter.class);
        }

        @Override
        public void bind(com.zenrorio.phoenix_tv.view.search_page.SearchFragment target, com.arellomobile.mvp.MvpPresenter presenter) {
            // The cast needs the library to pass the presenter made by providePresenter for this
            // field.
            target.searchPagePresenter = (com.zenrorio.phoenix_tv.presenter.search_page.SearchPagePresenter)presenter;
        }

        @Override
        public com.arellomobile.mvp.MvpPresenter<?> providePresenter(com.zenrorio.phoenix_tv.view.search_page.SearchFragment delegated) {
            // Each call returns a new presenter and does not use the fragment.
            return new SearchPagePresenter();
        }
    }
}
