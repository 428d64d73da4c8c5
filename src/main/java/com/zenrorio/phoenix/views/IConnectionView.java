/*
 * Callbacks a connection screen receives: connected, timed out, receiver version error, a coded
 * error, a coded error with the receiver name, or start with the guide. getContext supplies its
 * Android context.
 */
package com.zenrorio.phoenix.views;

import android.content.Context;

import com.zenrorio.phoenix.presenters.ConnectionErrorCode;

public interface IConnectionView {


    void onConnect();
    void onTimeout();
    void onErrorVersionReceiver();
    void onError(ConnectionErrorCode errorCode);
    void onErrorCantConnect(ConnectionErrorCode errorCode, String receiverName);
    void onStartWithGuide();
    Context getContext();
}
