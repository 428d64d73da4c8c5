/*
 * Drives the receiver connection screen. resume takes one of three paths: it reports an existing
 * connection, shows the guide when SHOW_ON_START is true and GUIDE_HAVE_BEING_CALLED is false, or
 * starts an automatic search. The connector's callbacks feed onConnect and connectionError, which
 * turn results into view calls. A progress flag stops a second search from starting while one
 * runs, and pause clears it and stops searching. setConnectView must come before resume or
 * connect, because both use the view.
 */
package com.zenrorio.phoenix.presenters;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.providers.ISettingsProvider;
import com.zenrorio.phoenix.providers.SettingsProvider;
import com.zenrorio.phoenix.stb.AutomaticConnector;
import com.zenrorio.phoenix.stb.IAutomaticConnector;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.views.IConnectionView;

@SuppressWarnings("WeakerAccess")
public class ConnectionPresenter implements IConnectionPresenter {
    private IConnectionView mView;
    /**
     * True from the moment connect starts a search until onConnect, pause or a NO_RECEIVERS error;
     * other error codes leave it set, so later connect calls start nothing.
     */
    private Boolean mIsConnectionInPorgress = false;

    MasterController masterController = MasterController.getInstance();

    private IAutomaticConnector connector;
    private ISettingsProvider settingsProvider = new SettingsProvider();

    public ConnectionPresenter() {

    }

    @Override
    public void connect() {
        settingsProvider.getSettingsPresenter().getBoolean("AUTOMATIC_RECEIVER_CONNECTION", true).booleanValue();

        // Replaced on every call, even when the guard below starts no search; pause stops
        // whichever connector this field holds last.
        connector = new AutomaticConnector();

        if (!mIsConnectionInPorgress) {
            mIsConnectionInPorgress = true;
            connector.connectAutomatically(mView.getContext(), new IAutomaticConnector.Callback() {
                @Override
                public void onConnectionStarted() {

                }

                @Override
                public void onConnect() {
                    App.getInstance().resetStreamingModeSelected();
                    ConnectionPresenter.this.onConnect();
                }

                @Override
                public void onConnectionError(ConnectionErrorCode errorCode) {
                    ConnectionPresenter.this.connectionError(errorCode);
                }
            });
        }
    }

    @Override
    public void resume() {


        if (MasterController.getInstance().isConnected()) {
            onConnect();
        } else if (settingsProvider.getSettingsPresenter().getBoolean("SHOW_ON_START", true)
                && !settingsProvider.getSettingsPresenter().getBoolean("GUIDE_HAVE_BEING_CALLED", false)) {
            mView.onStartWithGuide();
        } else {
            this.connect();
        }
    }

    @Override
    public void pause() {
        mIsConnectionInPorgress = false;

        if (connector != null) {
            connector.stopSearching();
        }
    }

    @Override
    public void onConnect() {
        mIsConnectionInPorgress = false;
        if (mView != null) {
            // A comparison result of zero or less against "2.4" leads to the outdated-version
            // error; any greater result counts as a usable connection.
            if (Receiver.softwareVersionComparison(masterController.getReceiverSoftwareVersion(),
                    "2.4") <= 0) {
                mView.onErrorVersionReceiver();
            } else {
                mView.onConnect();
            }
        }
    }

    @Override
    public void connectionError(ConnectionErrorCode errCode) {
        // While the MDS interactor reports ONLINE, the error code is ignored and the view is told
        // it is connected.
        if (MDSInteractor.getInstance().getConnectionState() == MdsConnectionState.ONLINE) {

            if (mView != null) {
                mView.onConnect();
            }
        } else {
            if (errCode.equals(ConnectionErrorCode.NO_RECEIVERS)) mIsConnectionInPorgress = false;
            if (mView != null) {
                if (errCode.equals(ConnectionErrorCode.CANT_CONNECT)) {
                    // For CANT_CONNECT, the stored SELECTED_RECEVER JSON is parsed so the error
                    // can name the chosen receiver's model.
                    String receiverStr = settingsProvider.getSettingsPresenter().getString("SELECTED_RECEVER", null);
                    Receiver manualSelectedReceiver = Receiver.fromJson(receiverStr);

                    mView.onErrorCantConnect(errCode, manualSelectedReceiver.getModel());
                } else {
                    mView.onError(errCode);
                }
            }
        }
    }

    @Override
    public void setConnectView(IConnectionView view) {
        mView = view;
    }
}
