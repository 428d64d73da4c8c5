/*
 * Keeps a streaming session open on the set-top box for one channel. It asks the master controller
 * for a session and reads the session id from the reply's Location header. It then hands over to
 * the subclass's setupSession, and once that callback fires it moves to Working and sends a
 * keep-alive update every five seconds. State goes NoSession → SessionCreate → SessionSetup →
 * Working, or to Error on failure, and is read and written under the instance lock. Each
 * asynchronous reply first checks whether the session was closed in the meantime. A channel switch
 * asked for during setup is remembered and sent once the session works, and a per-minute timer
 * credits viewing time to the current channel.
 */
package com.zenrorio.phoenix.stb.tv_streaming.streaming_session;

import android.util.Log;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.MostViewedChannelsManager;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.receiver.CommandHandler;
import com.zenrorio.phoenix.stb.receiver.CommandResult;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.PinCode;
import com.zenrorio.phoenix.stb.receiver.ProtocolVersion;
import com.zenrorio.phoenix.stb.receiver.StbChannel;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public abstract class IndependentStreamingSession implements StreamingSession {
    public static final String TAG = "StreamingSession";
    /**
     * Keep-alive period in milliseconds: the first update is sent at once, then one every 5000 ms
     * while the session is Working.
     */
    private static final int SessionTTLMs = 5000;
    /**
     * Sentinel for "no session id held"; sessionClose sends a delete only when the id differs from
     * this.
     */
    public final static int BadSessionId = -1;

    enum State {
        NoSession,
        SessionCreate,
        SessionSetup,
        Working,
        Error
    }
    protected ProtocolVersion protocolVersion;

    protected String _date = "";
    protected String _sessionUrl = ""; // identification string for streaming session
    protected StbChannel _channel; // Stb channel info
    /**
     * Set when a different channel is chosen during SessionCreate or SessionSetup;
     * sessionEstablished clears it and sends one update right away.
     */
    protected boolean _switchChannel = false;
    private Timer _streamingSessionLifeTimer; // Timer for session update
    /**
     * Drives the per-minute viewing statistic; it is cancelled and replaced each time a stream is
     * reported.
     */
    private Timer _favoriteChannelStatTimer = new Timer();
    private SessionListener _sessionListener;
    protected int _sessionId = BadSessionId;
    private State _state = State.NoSession;

    public IndependentStreamingSession(StbChannel channel, SessionListener listener) {
        this(channel, listener, null);
    }

    public IndependentStreamingSession(StbChannel channel, SessionListener listener, ProtocolVersion protocolVersion) {
        _sessionListener = listener;
        this.protocolVersion = protocolVersion;
        // The session request starts inside the constructor, so subclass field initializers run
        // only after this returns.
        createSession(channel);
    }

    /**
     * A null channel does nothing. A new request starts only from NoSession or Error. The check
     * and the change to SessionCreate share one lock, so two callers cannot both start a request.
     */
    protected void createSession(StbChannel channel) {
        if (channel != null) {
            Log.d(TAG, "Start session");
            synchronized (this) {
                if (_state != State.NoSession && _state != State.Error) {
                    return;
                }
                _state = State.SessionCreate;
            }

            _channel = channel;

            // The pin is sent only when one exists and is active; otherwise null is passed.
            String pinCodeStr = null;
            PinCode pinCode = MasterController.getInstance().getPinCode();
            if (pinCode != null && pinCode.isActive()) {
                pinCodeStr = pinCode.get();
            }

            MasterController.getInstance().doQueryStreamingSession(new CommandHandler(true) {

                @Override
                public void OnError(CommandResult res) {
                    // State is back to NoSession only if closeSession ran while the request was
                    // pending, so the reply is dropped instead of reported.
                    if (getState() == State.NoSession) {
                        closeSession();
                    } else {
                        Log.d(TAG, "Failed to obtain session id. " + res._data);
                        streamingError(res);
                    }
                }

                @Override
                public void OnOk(CommandResult res) {
                    if (getState() == State.NoSession) {
                        closeSession();
                    } else {
                        if (!res._headers.containsKey("Location")) {
                            Log.d(TAG, "Bad response, no location");
                            sessionError(MirrorStreamingSession.ErrorBadResponse);
                        }
                        if (!res._headers.containsKey("Date")) {
                            Log.d(TAG, "Bad response, no date");
                            sessionError(MirrorStreamingSession.ErrorBadResponse);
                        }
                        try {
                            // A Location ending in "/17" gives the text after the last slash,
                            // "17", so the id is 17. A missing header or a non-numeric tail throws
                            // and is reported as ErrorBadResponse.
                            _sessionUrl = res._headers.get("Location").get(0);
                            _date = res._headers.get("Date").get(0);
                            String sessionUrl = _sessionUrl;
                            sessionUrl = sessionUrl.substring(sessionUrl.lastIndexOf("/") + 1);
                            _sessionId = Integer.parseInt(sessionUrl);
                        } catch (Exception e) {
                            Log.d(TAG, "Bad response, failed to get session id " + _sessionUrl);
                            sessionError(MirrorStreamingSession.ErrorBadResponse);
                            return;
                        }
                        Log.d(TAG, "Got session id " + _sessionId);
                        // Moves on to SessionSetup only if no close or error changed the state
                        // meanwhile.
                        startingSession();
                    }
                }
            }, _channel, protocolVersion, pinCodeStr);
        }
    }

    /**
     * Cancels any earlier timer so only one counter runs. The first tick comes 60 s after
     * scheduling, then one every minute, and a minute is added only while the state is Working.
     */
    private void scheduleFavoritehannelStat() {
        if (_favoriteChannelStatTimer != null) {
            _favoriteChannelStatTimer.cancel();
        }

        _favoriteChannelStatTimer = new Timer();
        _favoriteChannelStatTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if(_state == State.Working) {
                    MostViewedChannelsManager.getInstance().addOneMinute(_channel.getSNT());
                }
            }
        }, 60 * 1000, 60 * 1000);
    }

    /**
     * Maps HTTP 409 to ErrorConflict and 403 to ErrorDisallow; any other code is passed on
     * unchanged, so a 500 is reported as error 500.
     */
    protected void streamingError(CommandResult res) {
        int error = res._code;
        switch (res._code) {
            case HttpURLConnection.HTTP_CONFLICT:
                error = MirrorStreamingSession.ErrorConflict;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                error = MirrorStreamingSession.ErrorDisallow;
                break;
            default:
                Log.d(TAG, "Unknown session error " + res._code);
        }
        sessionError(error);
    }

    @Override
    public void closeSession() {
        // Keep-alive stops before the delete so no update is sent for a session being removed.
        enableSessionUpdate(false);
        // State and URL are reset only when sessionClose reports success. If the controller is
        // disconnected while an id is held, the state stays and the id is kept.
        if (sessionClose()) {
            synchronized (this) {
                _state = State.NoSession;
            }
            _sessionUrl = "";
            _switchChannel = false;
        }
    }

    @Override
    public void switchCurrentChannel() {
        switchChannel(_channel);
    }

    /**
     * A channel with no service id, or one the provider cannot map to a set-top-box channel, is
     * ignored. Otherwise the current state picks the action: open a new session, remember the
     * target for later, or switch the live session.
     */
    @Override
    public void switchChannel(Channel channel) {
        if (channel.getServiceID() != null) {
            IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
            StbChannel stbChannel = channelsProvider.getStbChannel(channel);
            if (stbChannel != null) {
                switch (getState()) {
                    case NoSession:
                    case Error:
                        createSession(stbChannel);
                        break;
                    case SessionCreate:
                    case SessionSetup:
                        // Only the target is stored here; sessionEstablished sends it as an update
                        // once setup ends.
                        if (!_channel.equals(channel)) {
                            _switchChannel = true;
                            _channel = stbChannel;
                        }
                        break;

                    case Working:
                        doSwitchStreamingChannel(stbChannel);
                        break;
                }
            }
        }
    }

    public boolean isWorking() {
        if (getState() == State.Working) return true;
        return false;
    }

    /**
     * The target is stored before the request so the OnOk callback reports it together with the
     * subclass's current stream URL.
     */
    protected void doSwitchStreamingChannel(StbChannel channel) {
        Log.d(TAG, "Switch current channel");

        _channel = channel;
        MasterController.getInstance().doUpdateStreamingSession(_sessionId, _channel, new CommandHandler() {
            @Override
            public void OnError(CommandResult res) {
                if (getState() == State.NoSession) {
                    closeSession();
                } else {
                    Log.d(TAG, "Failed to switch channel. " + res._data);
                    // On failure, keep-alive stops before the error is mapped and reported.
                    enableSessionUpdate(false);
                    streamingError(res);
                }
            }

            @Override
            public void OnOk(CommandResult res) {
                if (getState() == State.NoSession) {
                    closeSession();
                } else {
                    onChannelSwitchedOk(_channel, getStreamingURL());
                }
            }
        }, protocolVersion);
    }

    /**
     * Sends the same update request with the current channel, which keeps the session alive;
     * success reports nothing.
     */
    protected void doUpdateStreamingSession() {
        Log.d(TAG, "Switch current channel");

        MasterController.getInstance().doUpdateStreamingSession(_sessionId, _channel, new CommandHandler() {
            @Override
            public void OnError(CommandResult res) {
                if (getState() == State.NoSession) {
                    closeSession();
                } else {
                    Log.d(TAG, "Failed to switch channel. " + res._data);
                    enableSessionUpdate(false);
                    streamingError(res);
                }
            }

            @Override
            public void OnOk(CommandResult res) {
                if (getState() == State.NoSession) {
                    closeSession();
                }
            }
        }, protocolVersion);
    }

    /**
     * Runs only from SessionCreate, so a close or error that arrived first stops setup here.
     */
    private void startingSession() {
        synchronized (this) {
            if (_state != State.SessionCreate) {
                return;
            }
            _state = State.SessionSetup;
        }

        setupSession(new SetupCallback() {
            @Override
            public void onSetupFinished() {
                sessionEstablished();
            }
        });
    }

    /**
     * ErrorDisallow changes no state and only notifies the listener. Other errors are ignored in
     * NoSession. In the other states they delete the session on the box, stop keep-alive and set
     * Error, from which createSession can start again.
     */
    protected void sessionError(int error) {
        if (error != MirrorStreamingSession.ErrorDisallow) {
            synchronized (this) {
                switch (_state) {
                    case NoSession:
                        return;
                    case SessionCreate:
                    case SessionSetup:
                    case Working:
                        sessionClose();
                        enableSessionUpdate(false);
                        break;
                }
                _state = State.Error;
            }
        }
        Log.d(TAG, "Session error " + error);
        _sessionListener.onSessionError(error);
    }

    /**
     * Any switch chosen during setup is sent before the keep-alive timer starts, and that timer
     * also fires at once.
     */
    protected void sessionEstablished() {
        synchronized (this) {
            _state = State.Working;
        }
        if (_switchChannel) {
            // Channel has been switched while we were opening session
            _switchChannel = false;
            updateSession();
        }
        enableSessionUpdate(true);
    }


    /**
     * Returns false only when an id is held but the controller is disconnected; then the stat
     * timer stops and the id is kept. Once the delete is issued the id is cleared, whatever the
     * reply.
     */
    protected boolean sessionClose() {
        boolean sessionClosed = true;
        if (_sessionId != BadSessionId) {
            if (MasterController.getInstance().isConnected()) {
                MasterController.getInstance().doDeleteStreamingSession(_sessionId, protocolVersion);
                _sessionId = BadSessionId;
            } else {
                _favoriteChannelStatTimer.cancel();
                sessionClosed = false;
            }
        }
        return sessionClosed;
    }


    /**
     * Disabling cancels the timer and drops the reference, so disabling twice does no harm; any
     * exception is only logged.
     */
    private void enableSessionUpdate(boolean enable) {
        try {
            if (enable) {
                _streamingSessionLifeTimer = new Timer();
                _streamingSessionLifeTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        updateSession();
                    }
                }, 0, SessionTTLMs);
            } else {
                if (_streamingSessionLifeTimer != null) {
                    _streamingSessionLifeTimer.cancel();
                    _streamingSessionLifeTimer = null;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to change session update", e);
        }
    }

    /**
     * When the controller is disconnected, keep-alive stops instead of sending.
     */
    protected void updateSession() {
        if (!MasterController.getInstance().isConnected()) {
            enableSessionUpdate(false);
        } else {
            doUpdateStreamingSession();
        }
    }

    protected State getState() {
        synchronized (this) {
            return this._state;
        }
    }

    /**
     * Reports the first stream and restarts the per-minute counter for it.
     */
    public void onSessionDone(String streamMRL) {
        _sessionListener.onSessionDone(streamMRL);
        scheduleFavoritehannelStat();
    }

    /**
     * Hook run after a switch request succeeds; does nothing unless a subclass overrides it.
     */
    protected void onChannelSwitchedOk(StbChannel ch, String streamMRL) {}

    /**
     * Records the channel the box reports, notifies the listener, and restarts the minute counter.
     */
    public void onChannelSwitched(StbChannel ch, String streamMRL) {
        _channel = ch;
        _sessionListener.onChannelSwitch(ch, streamMRL);
        scheduleFavoritehannelStat();
    }

    @Override
    public void setSessionListener(SessionListener listener) {
        _sessionListener = listener;
    }

    /**
     * Stream URL reported with a successful switch; setupSession must call the callback once the
     * first stream is known.
     */
    protected abstract String getStreamingURL();
    protected abstract void setupSession(SetupCallback callback);


    public interface SetupCallback {
        void onSetupFinished();
    }
}
