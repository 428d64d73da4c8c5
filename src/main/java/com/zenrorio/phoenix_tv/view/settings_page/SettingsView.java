/*
 * Operations the settings presenter can issue to its screen: refreshing the receiver list and
 * connection, showing the state of the connection options, and resetting the position.
 */
package com.zenrorio.phoenix_tv.view.settings_page;

import com.arellomobile.mvp.MvpView;
import com.zenrorio.phoenix.stb.receiver.Receiver;

import java.util.List;

public interface SettingsView extends MvpView {
    void updateReceiverList();

    void updateConnection(List<Receiver> receiverList);

    void showEnabledAutomaticConnection(boolean isEnabled);

    void showAutomaticConnectionChecked(boolean isAutomaticallyConnectChecked);

    void showEnabledManualReceiverChecking(boolean isManualReceivingEnabled);

    void moveToStartPosition();
}
