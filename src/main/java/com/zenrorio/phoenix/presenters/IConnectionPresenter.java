/*
 * Contract for the connection screen presenter: lifecycle calls, connect attempts, their result
 * callbacks and attaching the view.
 */
package com.zenrorio.phoenix.presenters;

import com.zenrorio.phoenix.views.IConnectionView;

public interface IConnectionPresenter {
    void connect();

    void resume();

    void pause();

    void onConnect();

    void connectionError(ConnectionErrorCode errCode);

    void setConnectView(IConnectionView view);
}
