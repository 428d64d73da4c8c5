/*
 * Fourteen remote-control buttons, as constants from Power to RecFastForward.
 */
package com.zenrorio.smotritv.receiver;

public enum RemoteButton {
	Power, NavUp, NavDown, NavLeft, NavRight, NavSelect, Menu, VolMute,
	Back, RecRewind, RecRecord, RecPlay, Stop, RecFastForward
}
