/*
 * Lists the fourteen remote-control buttons and turns each one into the text code that names it,
 * through a single static switch. Callers pass a constant to getButtonCode and get its string
 * back, and no state is kept between calls.
 */
package com.zenrorio.phoenix.stb.receiver;

import android.util.Log;

public enum RemoteButton {
    Power, NavUp, NavDown, NavLeft, NavRight, NavSelect, Menu, VolMute,
    Back, RecRewind, RecRecord, RecPlay, Stop, RecFastForward;

    /**
     * Log tag used when a button reaches the default branch of the switch.
     */
    public static final String TAG = "RemoteButton";
    /**
     * Returns a fixed string for each constant, so NavSelect gives "Select" and VolMute gives
     * "Volume Mute". The default branch, which logs and returns an empty string, runs only for a
     * constant that has no case, and every current constant has one. A null argument makes the
     * switch throw NullPointerException.
     */
    public static String getButtonCode(final RemoteButton btn) {
        String strCode;

        switch (btn) {
            case Power: {
                strCode = "Power Off";
                break;
            }
            case NavUp: {
                strCode = "Up";
                break;
            }
            case NavDown:  {
                strCode = "Down";
                break;
            }
            case NavLeft:  {
                strCode = "Left";
                break;
            }
            case NavRight: {
                strCode = "Right";
                break;
            }
            case NavSelect: {
                strCode = "Select";
                break;
            }
            case Menu: {
                strCode = "Menu";
                break;
            }
            case VolMute:  {
                strCode = "Volume Mute";
                break;
            }
            case Back:  {
                strCode = "Back";
                break;
            }
            case RecRewind:  {
                strCode = "Rewind";
                break;
            }
            case RecRecord:  {
                strCode = "Record";
                break;
            }
            case RecPlay:  {
                strCode = "Pause";
                break;
            }
            case Stop:  {
                strCode = "Stop";
                break;
            }
            case RecFastForward:  {
                strCode = "Fast Forward";
                break;
            }
            default:  {
                Log.e(TAG, "Unsupported button " + btn.toString());
                strCode = "";
                break;
            }
        }

        return strCode;
    }

}
