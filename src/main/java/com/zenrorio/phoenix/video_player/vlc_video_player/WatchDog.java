/*
 * Fires a callback once if it is not cancelled within 30 seconds of being started, using a Handler
 * tied to the thread that built the WatchDog. start moves the state from VoutDisabled to
 * VoutEnabled and posts the timeout; the timeout moves VoutEnabled to VoutDone, calls the callback
 * and drops it; cancel always returns to VoutDisabled and removes the pending timeout. All state
 * changes are synchronized on the instance.
 */
package com.zenrorio.phoenix.video_player.vlc_video_player;

import android.os.Handler;
import android.util.Log;

class WatchDog {

    public interface TimeoutErrorCallback {
        void timeoutError();
    }


    private static final String TAG = "vlcPlayer.WatchDog";

    /**
     * Timeout in milliseconds, 30 seconds.
     */
    private static final int voutTimeoutMill = 30000;
    enum WatchDogState {VoutEnabled, VoutDisabled, VoutDone};

    private WatchDogState _watchDogVout = WatchDogState.VoutDisabled;
    private TimeoutErrorCallback _callback;
    private Handler _handler = new Handler();

    protected Runnable _watchdog = new Runnable() {
        @Override
        public void run() {
            voutTimeoutError();
        }
    };

    /**
     * Fires only while still VoutEnabled, so a timeout that races with cancel does nothing; the
     * callback is dropped after one use.
     */
    private synchronized void voutTimeoutError()
    {
        if (_watchDogVout == WatchDogState.VoutEnabled) {
            _watchDogVout = WatchDogState.VoutDone;
            Log.d(TAG, "Vout watchdog triggered");
            _callback.timeoutError();
            _callback = null;
        }
    }

    /**
     * The callback is replaced on every call, but while already VoutEnabled no new timeout is
     * posted, so the first 30 second deadline still stands.
     */
    public synchronized void start(TimeoutErrorCallback callback) {
        _callback = callback;
        if (_watchDogVout != WatchDogState.VoutEnabled) {
            Log.d(TAG, "Start vout watchdog");
            try {
                _watchDogVout = WatchDogState.VoutEnabled;
                _handler.postDelayed(_watchdog, voutTimeoutMill);
            } catch (Exception ignored){
            }
        }
    }

    /**
     * Safe to call in any state; it also resets VoutDone so the next start posts a fresh timeout.
     */
    public synchronized void cancel()
    {
        _callback = null;
        _watchDogVout = WatchDogState.VoutDisabled;
        try {
            Log.d(TAG, "Canceled vout watchdog");
            _handler.removeCallbacks(_watchdog);
        } catch (Exception ignored){
        }
    }

    WatchDogState getState() { return _watchDogVout; }
}
