/*
 * Base for streaming sessions that each own a server-side session. It creates the session through
 * MasterController, parses the returned id, lets a subclass finish setup, and then keeps the
 * session alive with a timer. A small state machine guarded by synchronized(this) moves from
 * NoSession through SessionCreate and SessionSetup to Working, or to Error on failure, and
 * closeSession returns it to NoSession. Channel changes requested before Working are remembered
 * and sent once the session is up. Errors are mapped to the Error* codes and passed to the
 * SessionListener, while subclasses supply setupSession and getStreamingURL.
 */
package com.zenrorio.smotritv.tv_streaming.streaming_session;

import android.util.Log;

import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.CommandHandler;
import com.zenrorio.smotritv.receiver.CommandResult;
import com.zenrorio.smotritv.receiver.MasterController;

import java.util.Timer;
import java.util.TimerTask;

public abstract class IndependentStreamingSession implements StreamingSession {

    public static final String TAG = "StreamingSession";

    /**
     * Marks that no server session id is held, in which case sessionClose has nothing to delete.
     */
    public static final int BadSessionId = -1;

    enum State {
        NoSession,
        SessionCreate,
        SessionSetup,
        Working,
        Error
    }

    /**
     * Read and written under the instance lock, because the keep-alive Timer runs updateSession on
     * its own thread.
     */
    private State _state;

    public static final int ErrorTransport = 1;
    public static final int ErrorConflict = 2;
    public static final int ErrorBadResponse = 3;
    public static final int ErrorDisallow = 4;
    /**
     * Equal to the HTTP status it stands for; streamingError never produces it.
     */
    public static final int ErrorNotFound = 404;

    /**
     * Keep-alive period in milliseconds, so the timer calls updateSession every 5 seconds.
     */
    private static final int SessionTTLMs = 5000;

    /**
     * Raw Date header of the creation response; a subclass can use it, for example to build a
     * stream token.
     */
    protected String _date;
    protected String _sessionUrl;
    protected Channel _channel;
    /**
     * Set when a different channel is requested while the session is still being created or set
     * up, so that the update is sent once the session is Working.
     */
    protected boolean _switchChannel;
    protected SessionListener _sessionListener;
    private Timer _streamingSessionLifeTimer;
    protected int _sessionId;

    public IndependentStreamingSession(Channel channel, SessionListener listener) {
        _date = "";
        _sessionUrl = "";
        // Placeholder that keeps _channel non-null until createSession replaces it.
        _channel = new Channel();
        _switchChannel = false;
        _sessionListener = listener;

        _sessionId = BadSessionId;
        _state = State.NoSession;
        // Creation starts inside the constructor, so a new instance is already requesting a
        // session when it is returned.
        createSession(channel);
    }

    protected void createSession(Channel channel) {
        Log.d(TAG, "Start session");

        synchronized (this) {
            // A new session may start only from NoSession or Error; a call made during creation,
            // setup or work is ignored.
            if (_state != State.NoSession && _state != State.Error) {
                return;
            }
            _state = State.SessionCreate;
        }

        _channel = channel;
        // The success path needs both a Location and a Date header; if either is missing, the
        // result is ErrorBadResponse.
        MasterController.getInstance().doQueryStreamingSession(new CommandHandler(true) {
            @Override
            public void OnOk(CommandResult result) {

                if (!result._headers.containsKey("Location")) {
                    Log.d(TAG, "Bad response, no location");
                    sessionError(ErrorBadResponse);
                    return;
                }

                if (!result._headers.containsKey("Date")) {
                    Log.d(TAG, "Bad response, no date");
                    sessionError(ErrorBadResponse);
                    return;
                }

                try {
                    _sessionUrl = result._headers.get("Location").get(0);
                    _date = result._headers.get("Date").get(0);

                    // The id is the last path segment of Location; for example, a Location ending
                    // in /42 gives 42, while a non-numeric tail throws and becomes
                    // ErrorBadResponse.
                    _sessionId = Integer.parseInt(_sessionUrl.substring(_sessionUrl.lastIndexOf("/") + 1));
                } catch (Exception e) {
                    Log.d(TAG, "Bad response, failed to get session id " + _sessionUrl);
                    sessionError(ErrorBadResponse);
                    return;
                }

                Log.d(TAG, "Got session id " + _sessionId);
                startingSession();
            }

            @Override
            public void OnError(CommandResult result) {
                Log.d(TAG, "Failed to obtain session id. " + result._data);
                streamingError(result);
            }
        }, _channel);
    }

    protected void streamingError(CommandResult result) {
        // Maps the HTTP status: 403 becomes ErrorDisallow, 409 becomes ErrorConflict, and anything
        // else, including 404, becomes ErrorTransport.
        int error = -1;

        switch (result._code) {
            case 403:
                error = IndependentStreamingSession.ErrorDisallow;
                break;

            case 409:
                error = IndependentStreamingSession.ErrorConflict;
                break;

            default:
                Log.d(IndependentStreamingSession.TAG, "Unknown session error " + result._code);
                error = IndependentStreamingSession.ErrorTransport;
                break;
        }

        sessionError(error);
    }

    @Override
    public void closeSession() {
        // Stops keep-alive first, so the timer sends no more updates for a session that is being
        // deleted.
        enableSessionUpdate(false);
        // When the master is not connected, the server session and the state are kept, so a later
        // close can still delete the session.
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

    @Override
    public void switchChannel(Channel channel) {

        // Picks the action by state: start a new session, defer the switch until the session is
        // Working, or update the live session.
        switch (getState()) {
            case NoSession:
            case Error:
                createSession(channel);
                break;
            case SessionCreate:
            case SessionSetup:
                // Relies on Channel.equals; only the latest requested channel is kept.
                if (!_channel.equals(channel)) {
                    _switchChannel = true;
                    _channel = channel;
                }
                break;

            case Working:
                doSwitchStreamingChannel(channel);
                break;
        }
    }

    public boolean isWorking() {
        return  getState() == State.Working;
    }

    /**
     * Sets _channel before the request, so the success callback reports the new channel together
     * with a freshly signed URL.
     */
    protected void doSwitchStreamingChannel(Channel channel) {
        Log.d(TAG, "Switch current channel");
        _channel = channel;
        MasterController.getInstance().doUpdateStreamingSession(_sessionId, _channel, new CommandHandler() {
            @Override
            public void OnOk(CommandResult result) {
                onChannelSwitchedOk(_channel, getStreamingURL());
            }

            @Override
            public void OnError(CommandResult result) {
                Log.d(TAG, "Failed to switch channel. " + result._data);
                // A failed switch stops keep-alive before the error handler closes the session.
                enableSessionUpdate(false);
                streamingError(result);
            }
        });
    }

    /**
     * Keep-alive request that resends the current channel for the current id; a success needs no
     * action.
     */
    protected void doUpdateStreamingSession() {
        Log.d(TAG, "Switch current channel");
        MasterController.getInstance().doUpdateStreamingSession(_sessionId, _channel, new CommandHandler() {
            @Override
            public void OnOk(CommandResult result) {
            }

            @Override
            public void OnError(CommandResult result) {
                Log.d(TAG, "Failed to switch channel. " + result._data);
                enableSessionUpdate(false);
                streamingError(result);
            }
        });
    }

    private void startingSession() {

        synchronized (this) {
            // Ignores a late creation response if the session was closed or failed in the
            // meantime.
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

    protected void sessionError(int error) {
        // ErrorDisallow is only reported, leaving the state and the server session untouched. Any
        // other error closes the server session, stops keep-alive and sets Error, except in
        // NoSession, where the method returns without reporting anything.
        if (error != ErrorDisallow) {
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

    protected void sessionEstablished() {

        synchronized (this) {
            // The state becomes Working before the callbacks run, so a switchChannel call made
            // from onSessionDone goes straight to doSwitchStreamingChannel.
            _state = State.Working;
        }

        onSessionDone(getStreamingURL());

        // Sends the channel that was chosen during creation or setup, after the listener has
        // already received the first URL.
        if (_switchChannel) {
            _switchChannel = false;
            updateSession();
        }
        // The timer's first run has a delay of 0, so an update is sent at once and then every
        // SessionTTLMs.
        enableSessionUpdate(true);
    }

    protected boolean sessionClose() {
        // Returns false only when an id is held and the master is disconnected; the id is then
        // kept so that deletion can be retried.
        boolean should_update = true;
        if (_sessionId != BadSessionId) {

            boolean connectable = MasterController.getInstance().isConnected();
            if (connectable) {
                MasterController.getInstance().doDeleteStreamingSession(_sessionId);
                _sessionId = BadSessionId;
            } else {
                should_update = false;
            }
        }
        return should_update;
    }

    private void enableSessionUpdate(boolean enable) {
        try {
            if (enable) {
                // Each enable creates a fresh Timer thread; disabling cancels it and clears the
                // reference.
                _streamingSessionLifeTimer = new Timer();
                //When the task is active it sends packet per each 5 seconds to master to support keep_alive process.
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

    protected void updateSession() {
        // When the master is disconnected, keep-alive stops instead of sending, and nothing here
        // restarts it.
        boolean updatable = MasterController.getInstance().isConnected();
        if (!updatable) {
            enableSessionUpdate(false);
        } else {
            doUpdateStreamingSession();
        }
    }


    protected State getState() {
        synchronized (this) {
            return _state;
        }
    }

    public interface SetupCallback {
        void onSetupFinished();
    }

    /**
     * Hooks for subclasses, called with the URL from getStreamingURL; both do nothing here.
     */
    public void onSessionDone(String streamMRL) {
    }

    public void onChannelSwitchedOk(Channel ch, String streamMRL) {
    }

    protected abstract void setupSession(SetupCallback callback);

    protected abstract String getStreamingURL();
}
