/*
 * Presenter behind the connection guide screen: it keeps the guide view it is given and, on
 * request, stores false under SHOW_ON_START so the guide is not shown on later starts.
 */
package com.zenrorio.phoenix.presenters;

import com.zenrorio.phoenix.providers.SettingsProvider;
import com.zenrorio.phoenix.views.IConnectionGuideView;

@SuppressWarnings("WeakerAccess")
public class ConnGuidePresenter implements IConnGuidePresenter {

    private IConnectionGuideView mView;

    public ConnGuidePresenter() {
    }

    @Override
    public void changeSetDoNotShowOnStart() {
        new SettingsProvider().getSettingsPresenter().saveBoolean("SHOW_ON_START", false);
    }

    @Override
    public void setConnGuideView(IConnectionGuideView view) {
        mView = view;
    }
}
