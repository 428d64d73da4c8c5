/*
 * Presenters hand each Rx subscription to unsubscribeOnDestroy. All subscriptions are gathered in
 * one CompositeDisposable and disposed together when the presenter is destroyed, so pending work
 * stops reaching the view.
 */
package com.zenrorio.phoenix_tv.presenter;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.MvpView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BasePresenter<View extends MvpView> extends MvpPresenter<View> {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected void unsubscribeOnDestroy(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once disposed, the CompositeDisposable disposes at once any disposable added to it
        // later.
        compositeDisposable.dispose();
    }
}
