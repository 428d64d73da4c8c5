/*
 * Contract for the settings screen: refresh and select receivers, and show whether automatic
 * connection is checked or enabled and whether manual receiver checking is enabled. It also
 * reports user toggles for automatic connection, channel switching in mirror mode and hiding the
 * guide.
 */
package com.zenrorio.phoenix.views;

import android.content.Context;

import com.zenrorio.phoenix.stb.receiver.Receiver;

public interface ISettingsView {
    void updateReceiverList();
    void selectReceiver(Receiver receiver);
    void showAutomaticConnectionChecked(boolean b);
    void showEnabledAutomaticConnection(boolean b);
    void showEnabledManualReceiverChecking(boolean b);

    void connectAutomaticallyClicked(boolean b);

    Context getContext();

    void channelSwitchginInMirrorModeEnableClicked(boolean enable);

    void doNotShowGuideClicked(boolean enable);
}
