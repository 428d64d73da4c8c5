/*
 * Chooses a receiver found by the receiver search and connects to it, either automatically after a
 * search window or by preferring the receiver the user saved. connectAutomatically starts the
 * search, a 10 second timer, subscriptions to connection state and to search messages, and a Wi-Fi
 * state receiver; stopSearching undoes these. Until the timer fires, search messages drive only
 * the manual choice, and after that each message also triggers an automatic choice. On ONLINE,
 * searching stops and the callback is told.
 */
package com.zenrorio.phoenix.stb;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.interactors.StbRepInteractor;
import com.zenrorio.phoenix.presenters.ConnectionErrorCode;
import com.zenrorio.phoenix.providers.ISettingsProvider;
import com.zenrorio.phoenix.providers.SettingsProvider;
import com.zenrorio.phoenix.stb.mdns.SystemHelper;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.phoenix.util.WifiStateChangeBroadcastReceiver;
import com.zenrorio.smotritv.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;

public class AutomaticConnector implements IAutomaticConnector {
    private static final String TAG = AutomaticConnector.class.getSimpleName();
    private static final int CONNECTION_TIMEOUT = 10000;
    private static final int MANUAL_CONNECTION_TIMEOUT = 5000;
    private Timer searchTimer = new Timer();
    private Timer manualSearchTimer = new Timer();
    private IAutomaticConnector.Callback callback;
    private Context context;
    private CompositeDisposable compositeDisposable;
    private WifiStateChangeBroadcastReceiver wifiReceiver = new WifiStateChangeBroadcastReceiver();
    /**
     * Reloaded from the AUTOMATIC_RECEIVER_CONNECTION setting on each timer restart. When it is
     * false, the saved SELECTED_RECEVER entry is tried.
     */
    boolean automaticConnection;
    /**
     * True from a timer restart until the 10 second task fires; while it is true, the automatic
     * choice is held back.
     */
    private boolean timerIsRunning;
    ISettingsProvider settingsProvider = new SettingsProvider();

    /**
     * Receivers whose watchdog fired; getBestReceiver skips them. Entries are added from the
     * watchdog's timer thread.
     */
    private ArrayList<Receiver> brokenReceivers = new ArrayList<>();
    private Timer brokenReceiverWatchDog = new Timer();

    @Override
    public void connectAutomatically(Context context, IAutomaticConnector.Callback callback) {
        StbRepInteractor.startSearch();
        this.callback = callback;
        this.context = context;
        restartSearchTimer();
        // Disposing the previous subscriptions keeps a repeated call from handling each event
        // twice.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(MasterController.getInstance().getStbConnectionStateObservable()
                .subscribe(this::onStbConnectionStatusChanged));

        compositeDisposable.add(StbRepInteractor.getReceiverSearchingObservable()
                .subscribe(this::onReceiverRepositoryMessage));
        registerWifiStateChangeReceiver();
    }

    private void restartSearchTimer() {
        // A cancelled java.util.Timer cannot schedule again, so each restart builds a new one.
        searchTimer.cancel();
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerIsRunning = false;
                chooseReceiver();
            }
        }, CONNECTION_TIMEOUT);
        timerIsRunning = true;
        automaticConnection = settingsProvider.getSettingsPresenter().getBoolean("AUTOMATIC_RECEIVER_CONNECTION", true);
        // In manual mode the saved receiver is tried at once and once more after 5 seconds, when
        // the search may have found more receivers.
        if (!automaticConnection) {
            manualSearchTimer.cancel();
            manualSearchTimer = new Timer();
            manualSearchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    manualChooseReceiver();
                }
            }, MANUAL_CONNECTION_TIMEOUT);
            manualChooseReceiver();
        }
    }

    private void registerWifiStateChangeReceiver () {
        wifiReceiver.setListener(new WifiStateChangeBroadcastReceiver.WifiStateChangedListener() {
            @Override
            public void stateChanged(boolean enabled) {
                // Runs on any Wi-Fi state change, whether enabled or disabled, and only restarts
                // the timers; the receiver search itself is not restarted.
                restartSearch();
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        App.getContext().registerReceiver(wifiReceiver, intentFilter);
    }

    @Override
    public void stopSearching () {
        StbRepInteractor.stopSearch();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        manualSearchTimer.cancel();
        searchTimer.cancel();
        brokenReceiverWatchDog.cancel();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example on a second call, so that case is only logged.
        try {
            App.getContext().unregisterReceiver(wifiReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "stopSearching " + e.toString());
        }
    }

    public void restartSearch() {
        restartSearchTimer();
    }

    private void onStbConnectionStatusChanged(ReceiverState state) {
        if (state == ReceiverState.ONLINE)  {
            stopSearching();
            callback.onConnect();
            // In manual mode, a connection that arrives after the 10 second window, when the
            // automatic choice may also have run, shows a toast and switches the setting back to
            // automatic.
            if (!automaticConnection && !timerIsRunning) {
                showAutomaticConnectedToast();
                new SettingsProvider().getSettingsPresenter().saveBoolean("AUTOMATIC_RECEIVER_CONNECTION", true);
            }
        }
    }

    private void onReceiverRepositoryMessage(ReceiverSearchingMessage message) {
        // In manual mode the manual choice runs on every search message, even while the timer is
        // running; the automatic choice waits for the timer.
        if (!automaticConnection) {
            manualChooseReceiver();
        }
        if (!timerIsRunning) {
            chooseReceiver();
        }
    }

    private void connect(Receiver receiver) {
        Log.d(TAG, "LOST_RECEIVER TO CONNECT: " + receiver.toJSON());
        MasterController.getInstance().connect(receiver);
        // Replacing the watchdog means only the latest attempt can be marked broken. stopSearching
        // also cancels it, which is what spares a receiver that reaches ONLINE in time.
        brokenReceiverWatchDog.cancel();
        brokenReceiverWatchDog = new Timer();
        // A receiver that has not come online in time is excluded from later choices
        brokenReceiverWatchDog.schedule(new TimerTask() {
            @Override
            public void run() {
                brokenReceivers.add(receiver);
            }
        }, 15000L);
    }


    private void chooseReceiver() {
        Receiver receiver = getBestReceiver(StbRepInteractor.getReceiversList());
        if (receiver == null) {
            showNoReceiversError();
        } else if (Receiver.softwareVersionComparison(receiver.getSwVersion(), "2.4") > 0){
            connect(receiver);
        } else {
            callback.onConnectionError(ConnectionErrorCode.UPDATE_RECEIVER_VERSION);
        }
    }

    /**
     * Returns the last receiver in the set's order that is not in brokenReceivers, or null. For
     * example, with the ordered set A, B, C and C marked broken, the result is B. With an empty
     * set, or with every entry broken, the result is null.
     */
    public synchronized Receiver getBestReceiver(SortedSet<Receiver> receiverSortedSet) {
        Receiver receiver = null;
        if (receiverSortedSet.size() != 0) {
            List<Receiver> receivers = new ArrayList<>(receiverSortedSet);
            for (Receiver brknReceiver : brokenReceivers) {
                receivers.remove(brknReceiver);
            }
            if (receivers.size() != 0) {
                receiver = receivers.get(receivers.size() - 1);
            }
        }
        return receiver;
    }

    private void showAutomaticConnectedToast() {
        new Handler(Looper.getMainLooper())
                .post(() -> Toast.makeText(context, R.string.auth_token_err_savedstb_unavailable_reconnect_another, Toast.LENGTH_LONG).show());
    }

    private void showNoReceiversError() {
        // The same empty result is reported as NO_RECEIVERS in automatic mode and as CANT_CONNECT
        // in manual mode.
        if (automaticConnection) {
            callback.onConnectionError(ConnectionErrorCode.NO_RECEIVERS);
        } else {
            callback.onConnectionError(ConnectionErrorCode.CANT_CONNECT);
        }
    }

    private void manualChooseReceiver() {
        if (SystemHelper.isWifiEnabled()) {
            String receiverStr = settingsProvider.getSettingsPresenter().getString("SELECTED_RECEVER", null);
            Receiver manualSelectedReceiver = Receiver.fromJson(receiverStr);
            Collection<Receiver> receivers = StbRepInteractor.getReceiversList();
            if (receivers.size() != 0) {
                Receiver receiver = null;
                // Matches by name only: if several found receivers share the saved name, the last
                // one iterated wins. No match, Wi-Fi off or a failed version check ends the method
                // with no connection and no error reported.
                for (Receiver receiverTmp : receivers) {
                    if (receiverTmp.getName().equals(manualSelectedReceiver.getName())) {
                        receiver = receiverTmp;
                    }
                }
                if (receiver != null && Receiver.softwareVersionComparison(receiver.getSwVersion(), "2.4") > 0) {
                    connect(receiver);
                }
            }
        }
    }
}
