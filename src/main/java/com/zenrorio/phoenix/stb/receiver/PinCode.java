/*
 * Holds a PIN that expires on its own: a Timer task clears isActive 60000 ms (one minute) after
 * construction, and MasterController.getPinCode returns null once the PIN is inactive.
 */
package com.zenrorio.phoenix.stb.receiver;

import java.util.Timer;
import java.util.TimerTask;

public class PinCode {
    private Timer timer;
    private String pin;
    private boolean isActive = true;

    public PinCode(String pinCode) {
        timer = new Timer();
        pin = pinCode;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isActive = false;
            }
        }, 1000*60);
    }

    public String get() {return pin; }

    public boolean isActive() { return isActive;}
}
