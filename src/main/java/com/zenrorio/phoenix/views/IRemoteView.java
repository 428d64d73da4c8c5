/*
 * Callbacks for remote control keys: the four directions, menu, OK, exit, standby, stop, mute,
 * record, plus onReRightButton and onReLeftButton.
 */
package com.zenrorio.phoenix.views;

public interface IRemoteView {

    void onUpButton();
    void onDownButton();
    void onLeftButton();
    void onRightButton();
    void onMenuButton();
    void onOkButton();
    void onExitButton();
    void onStandByButton();
    void onStopButton();
    void onMuteButton();
    void onRecButton();
    void onReRightButton();
    void onReLeftButton();

}
