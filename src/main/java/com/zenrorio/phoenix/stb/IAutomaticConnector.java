/*
 * Contract for finding and connecting to a receiver without user input, reporting start, success
 * and error codes through Callback.
 */
package com.zenrorio.phoenix.stb;

import android.content.Context;

import com.zenrorio.phoenix.presenters.ConnectionErrorCode;

public interface IAutomaticConnector {
    interface Callback {
        void onConnect();
        void onConnectionError(ConnectionErrorCode errorCode);
        void onConnectionStarted();
    }

    void connectAutomatically(Context context, Callback callback);
    void stopSearching();

}
