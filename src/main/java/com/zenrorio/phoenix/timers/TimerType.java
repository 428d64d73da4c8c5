/*
 * Kinds of timer event; TimerReceiver builds notification content only for EPG_EVENT.
 */
package com.zenrorio.phoenix.timers;

public enum TimerType {
    EPG_EVENT;
}
