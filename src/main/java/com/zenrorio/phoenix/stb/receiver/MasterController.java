/*
 * Singleton controller for a set-top receiver connection that keeps a channel repository in step
 * with the receiver and reports its state. After the base class reads receiver metadata, it
 * fetches the full channel list, starts a background checker that sends conditional list requests
 * using the time header from the last response, and announces that the receiver is configured.
 * Repository events become Android broadcasts. Connection states go to the registered listeners
 * and to a published observable that emits a state only when it differs from the last one. NA or
 * OFFLINE stops the push clients and the checker thread.
 */
package com.zenrorio.phoenix.stb.receiver;

import android.content.Intent;
import android.util.Log;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.providers.EpgProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.observables.ConnectableObservable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MasterController extends Controller {
    private static final String TAG = "MasterController";
    private StbChannelsRepository _channelRepository = new StbChannelsRepository();

    private ChannelsUpdateChecker _channelUpdateChecker;
    private Thread _channelsUpdateThread;
    private boolean _channelUpdateFirstTime = true;  // first time channel list has been updated flag
    private PushNotificationClient _epgNotificationClient;
    private PushNotificationClient _currentChannelNotificationClient;

    /**
     * Empty means no conditional time is known yet, so doChannelsConditionUpdate falls back to a
     * full doChannelsUpdate.
     */
    protected String _lastChannelListUpdateTime = "";
    private PinCode _pinCode;
    private List<ConnectionStateListener> stateListeners = new ArrayList<>();

    private boolean forceMirrorStreamingMode = false;
    private ObservableEmitter<ReceiverState> connectionStateEmitter;
    private ReceiverState _lastBroadcastState = null;
    /**
     * publish() makes one shared hot stream, so a subscriber sees only states emitted after it
     * subscribes; the lambda that stores the emitter runs only when the stream is connected.
     */
    private Observable<ReceiverState> connectionStateObservable = Observable.<ReceiverState>create(observableEmitter -> connectionStateEmitter = observableEmitter).publish();

    private MasterController() {
        ((ConnectableObservable)connectionStateObservable).connect();
        // The base class holds a single listener, so this one fans out to stateListeners; it uses
        // super because this class's own setStateListener override always throws.
        super.setStateListener(new ConnectionStateListener() {
            @Override
            public void stateChanged(ReceiverState receiverState) {
                for (final ConnectionStateListener listener : stateListeners) {
                    listener.stateChanged(receiverState);
                }
                // Only NA and OFFLINE cause work here; other states are just forwarded, and they
                // reach the observable later through onChannelsDone.
                switch (receiverState) {
                    case NA:
                    case OFFLINE:
                        stopPushNotification();
                        broadcastReceiverState();
                        stopChannelListUpdateCheckerThread();
                        break;
                }
            }
        });

        _channelRepository.registerObserver(new OnStbChannelsRepositoryChanged() {
            @Override
            public void onChanged() {
                onChannelsChanged();
            }

            @Override
            public void onNewCurrentChannel(StbChannel ch) {
                Intent data = new Intent("com.zenrorio.phoenix.stb.receiver.CHANNEL_CHANGED");
                data.putExtra("arg_channel_number", ch.getNumber());
                data.putExtra("arg_channel_list", ch.getListId());
                data.putExtra("arg_channel_name", ch.getName());
                App.getContext().sendBroadcast(data);
            }
        });

        _channelUpdateChecker = new ChannelsUpdateChecker() {
            @Override
            public void doRequest() {
                doChannelsConditionUpdate();
            }
        };
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first access to this class, which
     * normally happens through getInstance.
     */
    public static class MCSingleton {
        public static final MasterController HOLDER_INSTANCE = new MasterController();
    }

    public static MasterController getInstance() {
        return MCSingleton.HOLDER_INSTANCE;
    }

    /**
     * The extra is false for the first list after construction, a stop of the checker or
     * clearState, and true for every later list, so receivers can tell an initial load from an
     * update.
     */
    private synchronized void onChannelsChanged() {
        Log.d(TAG, "Channels changed event");
        Intent data = new Intent("com.zenrorio.phoenix.stb.receiver.CHANNEL_LIST_CHANGED");
        data.putExtra("arg_channel_list_updated", (_channelUpdateFirstTime == false));
        App.getContext().sendBroadcast(data);

        if (_channelUpdateFirstTime) {
            _channelUpdateFirstTime = false;
        }
    }

    protected void newCurrentChannel(String listId, int number) {
        Log.d(TAG, "Current channel is " + listId + " # " + number);
        getChannelsRepository().setCurrentChannel(listId, number);
    }

    /**
     * Emits only on a real change: two OFFLINE calls in a row emit once. Because clearState resets
     * _lastBroadcastState to null, the first state after a reset is always emitted.
     */
    private synchronized void broadcastReceiverState() {
        ReceiverState state = getState();
        if ((_lastBroadcastState == null) || (state != _lastBroadcastState)) {
            _lastBroadcastState = state;
            connectionStateEmitter.onNext(state);
        }
    }

    private void broadcastReciverConfigured() {
        Intent data = new Intent("com.zenrorio.phoenix.stb.receiver.RECEIVER_CONFIGURED");
        data.putExtra("arg_receiver_configured_version", _receiverParams.getProtocolVersion());
        App.getContext().sendBroadcast(data);
    }


    public StbChannelsRepository getChannelsRepository() {
        return this._channelRepository;
    }

    /**
     * Full fetch of the list. On error it calls itself again, which re-checks the connection and
     * enqueues the same request once more. The time header is stored only when the receiver
     * parameters ask for it.
     */
    public void doChannelsUpdate() {
        Log.d(TAG, "doChannelsUpdate: ");
        if (!isConnected()) {
            handleNotConnected();
        } else {
            enqueueCommand(_receiverParams.getChannelsUpdate(new CommandHandler(true) {
                @Override
                public void OnOk(CommandResult result) {

                    _channelRepository.parseResponse(result._data);

                    if (_receiverParams.isUpdateChannelsTime()) {
                        final List<String> headerList = result._headers.get(_receiverParams.conditionalGetTimeHeaderStr());

                        if (headerList != null)
                            _lastChannelListUpdateTime = result._headers.get(_receiverParams.conditionalGetTimeHeaderStr()).get(0);
                    }

                    // Publishes the connection state first, then has the repository notify its
                    // channel list.
                    onChannelsDone();
                }

                @Override
                public void OnError(CommandResult result) {
                    doChannelsUpdate();
                }
            }
            ));
        }
    }

    @Override
    public boolean isIndependentStreamingAvailable() {
        // Forcing mirror mode hides independent streaming even when the receiver supports it.
        return !forceMirrorStreamingMode && super.isIndependentStreamingAvailable();
    }

    public void setForceMirrorStreamingMode(boolean newForceMirrorStreamingMode) {
        if (newForceMirrorStreamingMode != forceMirrorStreamingMode) {
            forceMirrorStreamingMode = newForceMirrorStreamingMode;
            // Only a real change triggers a new channel-list notification; setting the same value
            // again does nothing.
            getChannelsRepository().delayNotifyChannelList();
        }
    }

    /**
     * Returns the receiver's own capability and ignores the forced mirror mode.
     */
    public boolean isServerReceiver() {
        return super.isIndependentStreamingAvailable();
    }

    /**
     * Called from the checker thread through doRequest. Unlike the full update, an error is only
     * logged and not retried, and the repository is told to notify only when parseResponse reports
     * that the list changed.
     */
    protected void doChannelsConditionUpdate() {
        Log.d(TAG, "doChannelsConditionUpdate: ");
        if (!isConnected()) {
            handleNotConnected();
        } else {
            if (_lastChannelListUpdateTime.isEmpty()) {  // check last update time
                doChannelsUpdate();
            } else {
                enqueueCommand(_receiverParams.getChannelsConditionUpdate(new CommandHandler(true) {
                    @Override
                    public void OnOk(CommandResult result) {
                        Log.d(TAG, "Channel list auto update result " + result._code + " " + result._data);
                        boolean updated = _channelRepository.parseResponse(result._data);

                        final List<String> headerList = result._headers.get(_receiverParams.conditionalGetTimeHeaderStr());
                        // Here the time header is stored whenever it is present, whatever
                        // isUpdateChannelsTime returns.
                        if (headerList != null) {
                            _lastChannelListUpdateTime = headerList.get(0);
                        }

                        Log.d(TAG, "Channel list is " + (updated ? "updated" : "not updated") + " time: " + _lastChannelListUpdateTime);

                        if (updated)
                            _channelRepository.delayNotifyChannelList();
                    }

                    @Override
                    public void OnError(CommandResult result) {
                        Log.d(TAG, "Channel list auto update error " + result._code);
                    }
                }, _lastChannelListUpdateTime));
            }
        }
    }

    private void startNewChannelListUpdateCheckerThread() {
        Log.d(TAG, "startNewChannelListUpdateCheckerThread");
        // A thread that is still running is stopped first, so a restart leaves just the new
        // checker thread running.
        if ((_channelsUpdateThread != null) && (_channelsUpdateThread.isAlive()))
            stopChannelListUpdateCheckerThread();

        _channelsUpdateThread = new Thread(_channelUpdateChecker, "ChannelListUpdate");

        _channelsUpdateThread.start();
    }

    private void stopChannelListUpdateCheckerThread() {
        if ((_channelsUpdateThread != null) && (_channelsUpdateThread.isAlive())) {
            Log.d(TAG, "stopNewChannelListUpdateCheckerThread");
            // Interruption asks the checker to end; dropping the reference means the next start
            // builds a new Thread, because a finished Thread cannot be restarted.
            _channelsUpdateThread.interrupt();
            _channelsUpdateThread = null;
        }

        // the next channel list change is reported as the first one
        synchronized (this) {
            _channelUpdateFirstTime = true;
        }
    }


    @Override
    protected void clearState() {
        super.clearState();

        // the next channel list change is reported as the first one
        synchronized (this) {
            _channelUpdateFirstTime = true;
            _lastBroadcastState = null;
        }

        // Without this, the first check after reconnecting would send a stale time to a receiver
        // that may have changed.
        clearConditionalTimes();

        _channelRepository.parseResponse("");

        stopPushNotification();
    }

    protected void clearConditionalTimes() {
        _lastChannelListUpdateTime = "";
    }

    @Override
    void setConnectionState(ReceiverState newState) {
        super.setConnectionState(newState);
        Log.d(TAG, "setConnectionState " + newState.toString());
    }

    /**
     * Each field is set to null after stop, so a second call does nothing.
     */
    protected void stopPushNotification() {
        if (_currentChannelNotificationClient != null) {
            _currentChannelNotificationClient.stop();
            _currentChannelNotificationClient = null;
        }

        if (_epgNotificationClient != null) {
            _epgNotificationClient.stop();
            _epgNotificationClient = null;
        }
    }

    /**
     * Any running clients are stopped first, so at most one of each kind exists. EPG events go to
     * the EpgProvider. Current-channel events carrying channelListId and channelNumber go to
     * newCurrentChannel, which updates the repository; the repository observer then sends
     * CHANNEL_CHANGED. Missing or mistyped keys are logged and the event is dropped.
     */
    public void startPushNotification() {
        stopPushNotification();

        _epgNotificationClient = new PushNotificationClient(getEPGURL(), new PushNotificationClient.Listener() {
            @Override
            public void onNotification(JSONObject jsonObject) {
                EpgProvider provider = (EpgProvider) App.getInstance().getEpgProvider();
                provider.addStbEvent(jsonObject);
            }

            @Override
            public void onError(int code) {
            }
        }, "PushEPG");

        _currentChannelNotificationClient = new PushNotificationClient(getCurrentChannelURL(), new PushNotificationClient.Listener() {
            @Override
            public void onNotification(JSONObject jsonObject) {
                try {
                    newCurrentChannel(jsonObject.getString("channelListId"), jsonObject.getInt("channelNumber"));
                } catch (Exception e) {
                    Log.d(TAG, "Failed to parse channel change", e);
                }
            }

            @Override
            public void onError(int code) {
            }
        }, "PushCurrentChannel");

        _epgNotificationClient.start();
        _currentChannelNotificationClient.start();
    }

    @Override
    public void doReadMeta() {
        super.doReadMeta();
        // The full channel fetch follows the base metadata read, so the first list arrives on a
        // connection whose metadata is loaded.
        doChannelsUpdate();
    }

    // state changes are delivered through addStateListener and getStbConnectionStateObservable
    @Override
    public void setStateListener(ConnectionStateListener _connectionStateListener) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Each refresh also queries the receiver's protocol version again.
        getProtocolVersionFromReceiver(true);
    }

    @Override
    protected void onReceiverMetaDone() {
        super.onReceiverMetaDone();
        _receiverParams.pushNotificationStartQuery();
        startNewChannelListUpdateCheckerThread();
        broadcastReciverConfigured();
    }

    protected void onChannelsDone() {
        broadcastReceiverState();
        _channelRepository.delayNotifyChannelList();
    }

    public void setPinCode(PinCode pinCode) {
        _pinCode = pinCode;
    }

    public PinCode getPinCode() {
        // Returns the PIN only while it is active, which is up to one minute after its PinCode was
        // created; after that it returns null, as it does when no PIN was set.
        return (_pinCode != null && _pinCode.isActive()) ? _pinCode : null;
    }

    /**
     * Listeners are called in the order they were added, before this controller handles NA or
     * OFFLINE itself.
     */
    @Deprecated
    public void addStateListener(ConnectionStateListener connectionStateListener) {
        stateListeners.add(connectionStateListener);
    }

    public void removeStateListener(ConnectionStateListener connectionStateListener) {
        stateListeners.remove(connectionStateListener);
    }

    public Observable<ReceiverState> getStbConnectionStateObservable() {
        return connectionStateObservable;
    }

    public String getCurrentChannelServiceId() {
        return getChannelsRepository().getCurrentChannelServiceId();
    }
}
