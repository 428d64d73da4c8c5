/*
 * Manages one connection to a receiver. connect stores the Receiver, fills in a default port and
 * starts a ControlThread that is handed this controller and is fed the Commands queued through
 * enqueueCommand. Most public do* methods check isConnected, call the handleNotConnected hook when
 * offline, and otherwise queue a command built by the current _receiverParams, so the requests and
 * URLs depend on the negotiated ProtocolVersion. State arrives through setConnectionState, which
 * notifies the listener and calls the refresh hook. Subclasses can override refresh,
 * handleNotConnected and onReceiverMetaDone.
 */
package com.zenrorio.phoenix.stb.receiver;

import android.util.Log;

import com.zenrorio.phoenix.Channel;

public class Controller {

    private static final String TAG = "Controller";

    public static final int ReceiverPingTimeout = 5000;

    public static final int RTSP_STREAMING_PROTOCOL = 1;
    public static final int HLS_STREAMING_PROTOCOL = 2;

    /**
     * Starts at v10 and is replaced as a whole by setProtocolVersion, so every command factory,
     * URL getter and capability check uses whichever instance is current at call time.
     */
    protected ReceiverParams _receiverParams = new ReceiverParams(ProtocolVersion.v10);
    private ControlThread _thr;
    protected Receiver _receiver;

    /**
     * Holds the latest state passed to setConnectionState despite its name; NA until the first
     * report, and clearState does not reset it.
     */
    private ReceiverState _oldState = ReceiverState.NA;
    private ConnectionStateListener _stateListener;


    /**
     * Returns true for any non-null info, even when info equals the current receiver and nothing
     * is restarted; null returns false and leaves the current connection untouched.
     */
    public synchronized boolean connect(Receiver info) {

        boolean result = info != null;

        if (info != null && (_receiver == null || !_receiver.equals(info))) {
            // if registry offered us different service - break current connection
            if (_receiver != null) {
                // Cancels the old thread and resets the protocol to v10 before adopting the new
                // receiver, so no command built for the old service is sent to the new one.
                clearState();
            }

            _receiver = info;
            // A port of 0 means none was given, so a Receiver offered with port 0 is contacted on
            // 50000; the passed object itself is modified.
            if (0 == _receiver.getPort()) _receiver.setPort(50000);

            // starting connection operations
            if (_thr != null) {
                // Cancels any earlier thread so that only one ControlThread is fed by this
                // controller.
                _thr.cancel();
            }

            _thr = new ControlThread(this);
            _thr.start();
            Log.d(TAG, "Connecting");
        }

        return result;
    }

    /**
     * Commands are dropped without notice when no thread exists, for example before connect or
     * after disconnect.
     */
    protected synchronized void enqueueCommand(Command cmd) {
        if (_thr != null) {
            _thr.enqueueCommand(cmd);
        }
    }

    public void doPing(final CommandHandler listener) {
        if (!isConnected()) {
            handleNotConnected();
        } else {
            enqueueCommand(_receiverParams.getPing(listener));
        }
    }

    /**
     * Negotiation starts at the highest known version and works downward; readMeta is carried
     * along so metadata is read only once the version is settled.
     */
    protected void getProtocolVersionFromReceiver(boolean readMeta) {
        if (!isConnected()) {
            handleNotConnected();
        } else {
            checkNextProtocolVersion(ReceiverParams.getTopProtocolVersion(), readMeta);
        }
    }

    /**
     * With known versions A newer than B, an error on A queues the check for B, and an OK on
     * either adopts it; if the oldest one also fails, v10 is set and metadata is not read even
     * when readMeta was true.
     */
    private void checkNextProtocolVersion(final ProtocolVersion version, final boolean readMeta) {
        enqueueCommand(new Command(HttpMethod.GET, ReceiverParams.getVersionCheckUrl(version), new CommandHandler() {
            @Override
            public void OnError(final CommandResult result) {
                final ProtocolVersion nextVersion = ReceiverParams.getNextProtocolVersion(version);
                if (null == nextVersion) {
                    // no older version left to try - fall back to the base protocol
                    setProtocolVersion(ProtocolVersion.v10, false);
                } else {
                    // Only queues another check, so each attempt is a separate command rather than
                    // a nested loop.
                    checkNextProtocolVersion(nextVersion, readMeta);
                }
            }

            @Override
            public void OnOk(final CommandResult result) {
                setProtocolVersion(version, readMeta);
            }
        }));
    }

    protected void setProtocolVersion(final ProtocolVersion protocolVersion, final boolean readMeta) {
        Log.d(TAG, "PROTOCOL VERSION " + protocolVersion);
        _receiverParams = new ReceiverParams(protocolVersion);
        if (readMeta) doReadMeta();
    }

    /**
     * Builds a CommandSequence from the current params and starts it; onReceiverMetaDone runs only
     * when the sequence finishes. If the current version defines no metadata request, the
     * exception is only logged and onReceiverMetaDone is never called.
     */
    public void doReadMeta() {
        if (!isConnected()) {
            handleNotConnected();
        } else {
            try {
                final CommandSequence sequence = _receiverParams.getMeta(this);
                sequence.setFinisher(new CommandSequence.SequenceFinisher() {
                    @Override
                    public void finishSeqExecution() {
                        onReceiverMetaDone();
                    }
                });
                sequence.startSequenceExecution();
            } catch (UndefinedInCurrentProtocolVersionException e) {
                Log.d(TAG, "doReadMeta", e);
            }
        }
    }

    public void doReadChannelEpg(final Channel ch, final CommandHandler listener) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }
        enqueueCommand(_receiverParams.getChannelEpg(ch, listener));
    }

    /**
     * Unlike most do* methods, these four media reads skip the isConnected check; enqueueCommand
     * still drops them when no thread exists.
     */
    public void doReadMediaRecords(final CommandHandler listener) {
        enqueueCommand(_receiverParams.getMediaRecords(listener));
    }

    public void doReadMediaMovies(final CommandHandler listener) {
        enqueueCommand(_receiverParams.getMediaMovies(listener));
    }

    public void doConditionalReadMediaRecords(final CommandHandler listener, final String updateTime) {
        enqueueCommand(_receiverParams.getMediaRecordsConditional(listener, updateTime));
    }

    public void doConditionalReadMediaMovies(final CommandHandler listener, final String updateTime) {
        enqueueCommand(_receiverParams.getMediaMoviesConditional(listener, updateTime));
    }

    public interface PullStreamingMetaCallback {

        void onStreamingMetaDone();
    }

    /**
     * Works like doReadMeta, but the given callback runs when the sequence finishes; if the
     * version defines no streaming metadata, the callback is never invoked.
     */
    public void pullStreamingMeta(final PullStreamingMetaCallback callback) {
        if (!isConnected()) {
            handleNotConnected();
        } else {
            try {
                final CommandSequence sequence = _receiverParams.getStreamingMeta(this);
                sequence.setFinisher(new CommandSequence.SequenceFinisher() {
                    @Override
                    public void finishSeqExecution() {
                        callback.onStreamingMetaDone();
                    }
                });
                sequence.startSequenceExecution();
            } catch (UndefinedInCurrentProtocolVersionException e) {
                // Logs under the "doReadMeta" label even though this is the streaming metadata
                // path.
                Log.d(TAG, "doReadMeta", e);
            }
        }
    }


    protected void onReceiverMetaDone() {

        Log.d(TAG, "Receiver protocol version " + _receiverParams.getProtocolVersion().toString());
    }

    public void doSwitchChannel(final StbChannel ch, final CommandHandler handler) {
        if (!isConnected()) {
            handleNotConnected();
        } else {
            // The channel is first turned into the JSON object form that the switch request
            // carries.
            enqueueCommand(_receiverParams.getSwitchChannel(_receiverParams.getJSONObjectForChannelSwitch(ch), handler));
        }
    }

    public void doSwitchChannel(StbChannel ch) {
        // Sends the switch with a null handler.
        doSwitchChannel(ch, null);
    }

    public void doUpdateStreamingSession(
            final int sessionId, final StbChannel channel, final CommandHandler listener) {
        doUpdateStreamingSession(sessionId, channel, listener, null);
    }

    /**
     * protocolVersion is passed unchanged to ReceiverParams; the shorter overload passes null.
     */
    public void doUpdateStreamingSession(
            final int sessionId, final StbChannel channel, final CommandHandler listener,
            final ProtocolVersion protocolVersion) {

        if (!isConnected()) {
            handleNotConnected();
            return;
        }
        enqueueCommand(_receiverParams.getStreamingSessionUpdate(sessionId,
                _receiverParams.getJSONObjectForChannelSwitch(channel), listener, protocolVersion));
    }

    public void doSendKey(RemoteButton remoteButton) {
        if (isConnected())
            enqueueCommand(_receiverParams.getKeyCommand(remoteButton));
        else
            handleNotConnected();
    }

    public void doQueryStreamingSession(final CommandHandler listener, StbChannel channel) {

        doQueryStreamingSession(listener, channel, null, null);
    }

    /**
     * The shorter overload passes null for both protocolVersion and pinCode.
     */
    public void doQueryStreamingSession(
            final CommandHandler listener, final StbChannel channel,
            final ProtocolVersion protocolVersion, final String pinCode) {

        if (!isConnected()) {
            handleNotConnected();
        } else {
            enqueueCommand(_receiverParams.getQueryStreamingSession(listener, channel, protocolVersion, pinCode));
        }
    }

    public void doDeleteStreamingSession(final int sessionId) {
        doDeleteStreamingSession(sessionId, null);
    }

    public void doDeleteStreamingSession(final int sessionId, final ProtocolVersion protocolVersion) {
        if (!isConnected()) {
            handleNotConnected();
        } else {
            enqueueCommand(_receiverParams.getDeleteStreamingSession(sessionId, protocolVersion));
        }
    }

    public void doInfoStreamingSession(final int sessionId, final CommandHandler listener,
                                       final ProtocolVersion protocolVersion) {
        if (!isConnected()) {
            handleNotConnected();
        } else {
            enqueueCommand(_receiverParams.getInfoStreamingSession(sessionId, listener, protocolVersion));
        }
    }

    public synchronized Receiver getServiceInfo() {
        return _receiver;
    }

    /**
     * Reports the current state to the new listener at once, so it need not wait for the next
     * change; passing null removes the listener.
     */
    public synchronized void setStateListener(ConnectionStateListener listener) {
        this._stateListener = listener;
        executeStateListener(getState());
    }

    /**
     * Only OFFLINE and NA count as disconnected; every other ReceiverState value counts as
     * connected.
     */
    public boolean isConnected() {
        boolean connected = true;

        switch (getState()) {
            case OFFLINE:
            case NA:
                connected = false;
                break;
        }

        return connected;
    }

    /**
     * Leaves _oldState untouched and does not notify the listener, so isConnected keeps its last
     * answer until a new state is reported.
     */
    protected synchronized void clearState() {
        if (_thr != null) {
            _thr.cancel();
        }
        _thr = null;

        setProtocolVersion(ProtocolVersion.v10, false);
        _receiver = null;
    }

    public synchronized String getHostUrl() {
        // Returns an empty string when no thread exists; URL builders below check for this before
        // appending paths.
        return _thr != null ? _thr.getUrl() : "";
    }

    public String getInfoStreamingSessionURL(int sessionId) {
        String url = null;

        try {
            url = getHostUrl().isEmpty() ? "" : getHostUrl().concat(_receiverParams.getUrlOnAirStreamingSession()).concat("/").concat(String.valueOf(sessionId));
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d(TAG, "getInfoStreamingSessionURL", e);
        }

        return url;
    }

    public String getLiveStreamSessionURL() {
        return getHostUrl().isEmpty() ? "" : getHostUrl() + _receiverParams.getLiveStreamSessionURL();
    }

    /**
     * path is appended as given, so it must supply its own leading separator.
     */
    public String getStreamingURL(String path) {
        return getHostUrl().isEmpty() ? "" : getHostUrl() + path;
    }

    public String getEPGURL() {
        String url = "";

        try {
            url = getHostUrl().isEmpty() ? "" : getHostUrl() + _receiverParams.getUrlEpg();
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d(TAG, "getEPGURL", e);
        }

        return url;
    }

    public String getCurrentChannelURL() {
        String url = "";

        try {
            url = getHostUrl().isEmpty() ? "" : getHostUrl() + _receiverParams.getUrlCurrentChannel();
        } catch (UndefinedInCurrentProtocolVersionException e) {
            // Logs under the "getEPGURL" label although this builds the current channel URL.
            Log.d(TAG, "getEPGURL", e);
        }

        return url;
    }

    public synchronized ReceiverState getState() {
        return _oldState;
    }

    public ProtocolVersion getProtocolVersion() {
        return _receiverParams.getProtocolVersion();
    }

    /**
     * The compare-and-set runs under the lock, while the listener call and refresh run after it is
     * released. A repeated state does nothing, and refresh runs on every change into any connected
     * state, including a change between two connected states.
     */
    void setConnectionState(ReceiverState newState) {
        synchronized (this) {
            if (newState == _oldState) return;

            _oldState = newState;
        }

        executeStateListener(newState);

        if (isConnected()) {
            refresh();
        }
    }

    Command getPingCommand(CommandHandler listener) {

        return _receiverParams.getPing(listener);
    }


    public String getUrlPing() throws UndefinedInCurrentProtocolVersionException {

        return _receiverParams.getUrlPing();
    }

    /**
     * The listener is called while the controller's lock is held.
     */
    private synchronized void executeStateListener(ReceiverState newState) {
        if (_stateListener != null) {
            _stateListener.stateChanged(newState);
        }
    }

    /**
     * Empty hook that runs after each change into a connected state.
     */
    protected void refresh() {

    }

    public void disconnect() {
        Log.d(TAG, "Disconnecting");
        clearState();
    }

    /**
     * Empty hook that the request methods call instead of sending when not connected.
     */
    protected void handleNotConnected() {

    }

    public boolean isStreamingAvailable() {
        return _receiverParams.isStreamingAvailible();
    }

    public boolean isMirrorStreamingAvailible() {
        return _receiverParams.isMirrorStreamingAvalible();
    }

    public boolean isIndependentStreamingAvailable() {
        // Reports true while disconnected; only once connected does it ask the current
        // ReceiverParams.
        return isConnected() == false ? true : _receiverParams.isIndependentStreamingAvalible();
    }

    public boolean isRecorderAvailable() {
        return _receiverParams.isRecorderAvalible();
    }

    public boolean isMediaAvailable() {
        return _receiverParams.isMediaAvalible();
    }


    public boolean isScheduledRecordsAvalible() {
        return _receiverParams.isSchedulingRecordsAvalible();
    }

    public boolean isScheduledViewingsAvalible() {
        return _receiverParams.isSchedulingViewingsAvalible();
    }

    public int getActualStreamingProtocol() {
        return _receiverParams.getActualStreamingProtocol();
    }

    public ReceiverParams getReceiverParams() {
        return _receiverParams;
    }

    public String getReceiverSoftwareVersion(){
        // _receiver is null before connect and after clearState, so this needs an active receiver.
        return _receiver.getSwVersion();
    }

}
