/*
 * Contract for the settings screen presenter: lifecycle calls, reading and saving the guide,
 * mirror-mode channel switching and automatic-connection preferences, listing and choosing
 * receivers, adding one by IP, and attaching the view.
 */
package com.zenrorio.phoenix.presenters;

import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.views.ISettingsView;

import java.util.List;

public interface ISettingsActivityPresenter {

    public void resume();

    public void pause();
    void setDoNotShowGuide(Boolean value);
    void setChannelSwitchginInMirrorModeEnable(Boolean value);
    Boolean isShowGuideOnStartEnabled();
    Boolean isCnannelSwitchingInMirrorModeEnabled();
    Boolean isAutomaticallyConnectChecked();
    void setAutomaticallyConnectChecked(boolean checked);

    List<Receiver> getReceiverList();

    Receiver getSelectedReceiver();

    void setSelectedReceiver(Receiver selectedReceiver);

    void setSettingsView(ISettingsView settingsView);



    void addReceiverByIP(String ip);
}
