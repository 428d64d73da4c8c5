/*
 * Keeps an HTTP or HTTPS link to one receiver and turns app requests into queued commands. Connect
 * starts a ControlThread that pings while the receiver is unreachable, and otherwise takes
 * commands from its queue and sends them one at a time. Each response moves the shared state
 * between ONLINE and OFFLINE, and the state becomes NA when the thread ends. Every change is
 * posted to the listener on the main thread and triggers refresh while connected. The do* methods
 * build each command from the current ReceiverParams, which the version probe replaces before it
 * reads the receiver metadata.
 */
package com.zenrorio.smotritv.receiver;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.zenrorio.smotritv.RemoteControlApplication;
import com.zenrorio.smotritv.mdns.ServiceInfo;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class Controller {

    public static final String TAG = "Controller";

    /**
     * Milliseconds the thread stays idle while online before it sends a keep-alive ping, measured
     * with elapsedRealtime.
     */
    public static final int ReceiverPingTimeout = 5000;
    /**
     * Read timeout for each request, 10 seconds; the connect timeout is set separately to 3
     * seconds.
     */
    public static final int HttpTimeOut = 10 * 1000;

    public static final int RTSP_STREAMING_PROTOCOL = 1;
    public static final int HLS_STREAMING_PROTOCOL = 2;

    /**
     * The receiver being controlled; null when not connected, and cleared by clearState.
     */
    protected ServiceInfo _serviceInfo;
    private ControlThread _thr;
    /**
     * Last Date header from a successful response, in milliseconds; 0 means none has been seen
     * yet.
     */
    private long _receiverDate = 0;
    private ConnectionStateListener _stateListener;

    /**
     * Last reported connection state; it starts as NA and changes only in setConnectionState,
     * under this object's lock.
     */
    private ReceiverState _oldState = ReceiverState.NA;

    /**
     * Builds command objects and URLs for the current protocol version; setProtocolVersion
     * replaces it as a whole, starting from v10.
     */
    protected ReceiverParams _receiverParams = new ReceiverParams(ProtocolVersion.v10);

    /**
     * Returns false only for null. The same service (by equals) is a no-op that returns true. A
     * different one clears the old state, gives port 0 the default 50000 on the passed object
     * itself, and starts a fresh control thread.
     */
    public synchronized boolean Connect(ServiceInfo service) {
        if (service == null) {
            return false;
        }
        if (_serviceInfo == null || !_serviceInfo.equals(service)) {
            if (_serviceInfo != null) {
                clearState();
            }

            _serviceInfo = service;
            if(_serviceInfo.getPort() == 0){
                _serviceInfo.setPort(50000);
            }

            if (_thr != null) {
                _thr.cancel();
            }
            _thr = new ControlThread(this);
            _thr.start();

            Log.d(TAG, "Connecting");
        }
        return true;
    }

    /**
     * A finished Thread cannot be restarted, so resuming creates a new ControlThread when the old
     * one is no longer alive. Suspending cancels the running one. Both do nothing without a
     * connection.
     */
    public synchronized void resumeControlThread(boolean resume) {
        if (_serviceInfo == null || _thr == null) {
            Log.d(TAG, "Skip control thread control, due no connection");
            return;
        }

        if (resume) {
            Log.d(TAG, "Resume control thread");
            if (!_thr.isAlive()) {
                _thr = new ControlThread(this);
                _thr.start();
            }
        } else {
            Log.d(TAG, "Suspend control thread");
            if (_thr.isAlive()) {
                _thr.cancel();
            }
        }
    }

    /**
     * A date of 0, which getDate returns when there is no Date header, is ignored. The first real
     * date logs the clock offset: local 1,000,000 ms against receiver 940,000 ms gives 60 sec.
     */
    private synchronized void updateReceiverDate(long date) {
        if (date != 0) {
            if (_receiverDate == 0) {
                long diff = System.currentTimeMillis() - date;
                diff /= 1000;
                Log.d(TAG, "Got receiver date " + date + " current-receiver = " + diff + " sec");
            }
            _receiverDate = date;
        }
    }

    public synchronized long getReceiverDate() {
        return _receiverDate;
    }

    protected void sslKeys(HttpsURLConnection conn) {
        try {
            Log.e(TAG, "Implement me");
        } catch (Exception e) {
            Log.e(TAG, "SSL", e);
        }
    }

    /**
     * One worker per connection. It owns an unbounded command queue and the connection in flight,
     * and sends commands strictly one after another.
     */
    class ControlThread extends Thread {
        private static final int DefaultPort = 50000;
        /**
         * A service port equal to 443 switches the thread to https.
         */
        private static final int HttpsPort = 443;
        private BlockingQueue<Command> _queue;
        private HttpURLConnection _connection;
        private Controller _ctrl;
        private String _url;

        /**
         * Loop exit flag, set by cancel or when the queue wait is interrupted.
         */
        private boolean _interrupted;

        public ControlThread(Controller ctrl) {
            super("ReceiverControllerThread " + ctrl.getServiceInfo().getIpAddress());
            _queue = new LinkedBlockingQueue<Command>();

            _ctrl = ctrl;
            _url = "";
            _connection = null;
        }

        public synchronized String getUrl() {
            if (_url.isEmpty()) {
                if (isHttps()) {
                    _url = "https://" + _ctrl.getServiceInfo().getIpAddress();
                } else {
                    _url = "http://" + _ctrl.getServiceInfo().getIpAddress() + ":" + _ctrl.getServiceInfo().getPort();
                }
            }

            return _url;
        }

        protected boolean isHttps() {
            return (_ctrl.getServiceInfo().getPort() == HttpsPort);
        }

        /**
         * Setting the flag ends the loop, interrupting wakes a blocked poll or sleep, and
         * disconnecting aborts a request in progress. It can be called from any thread.
         */
        public void cancel() {
            _interrupted = true;
            this.interrupt();
            disconnectConnection();
        }

        /**
         * Synchronized with getURLConnection so the field is not replaced while it is being
         * disconnected; the finally clears it even if disconnect throws.
         */
        private synchronized void disconnectConnection() {
            try {
                if (_connection != null) {
                    _connection.disconnect();
                }
            } finally {
                _connection = null;
            }
        }

        /**
         * Keeps the new connection in _connection so that cancel can abort it.
         */
        private synchronized HttpURLConnection getURLConnection(Command msg) throws IOException {
            URL url = new URL(getUrl() + msg._url);
            _connection = (HttpURLConnection) url.openConnection();
            return _connection;
        }

        /**
         * While offline, each pass sends a ping right away. While online, each pass waits up to
         * 300 ms for a command and pings after an idle gap. A failure sets OFFLINE and pauses for
         * 1 second. When the loop ends the state becomes NA.
         */
        public void run() {
            boolean bDone;
            _interrupted = false;

            long lastPing = 0;
            Log.d(TAG, "Start control thread");

            while (!_interrupted) {
                Command msg = null;
                // Cleared when a round trip fails; a failed pass sets OFFLINE and waits before the
                // next try.
                bDone = true;
                if (!isConnected()) {
                    // Offline passes never read the queue, so queued commands wait until a ping
                    // succeeds.
                    msg = _receiverParams.getPing(null);
                } else {
                    try {
                        msg = _queue.poll(300, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        _interrupted = true;
                        break;
                    }
                }

                // The first empty poll starts the idle timer, and a ping goes out once
                // ReceiverPingTimeout has passed. For example, a timer started at 10,000 and a
                // clock now at 15,100 give 5,100, so the thread pings and restarts the timer.
                // Otherwise the loop continues without network traffic.
                if (msg == null) {
                    long tmpMillis = SystemClock.elapsedRealtime();
                    if (lastPing == 0) {
                        lastPing = tmpMillis;
                    } else {
                        long diff = tmpMillis - lastPing;
                        if (diff >= Controller.this.ReceiverPingTimeout) {
                            lastPing = tmpMillis;
                            msg = _receiverParams.getPing(null);
                        }
                    }

                    if (msg == null) {
                        continue;
                    }
                } else {
                    // A dequeued command, or an offline ping, resets idle timing so that a ping
                    // only follows a full quiet gap.
                    lastPing = 0;
                }

                InputStream inputStream = null;

                try {
                    HttpURLConnection conn = getURLConnection(msg);
                    conn.setReadTimeout(Controller.HttpTimeOut);
                    conn.setConnectTimeout(3000);
                    conn.setRequestMethod(msg._method.toString());

                    if (this.isHttps()) {
                        sslKeys((HttpsURLConnection) conn);
                    }

                    if (msg._content != null) {
                        conn.setRequestProperty("Content-Type", msg._content);
                    }

                    // Only GET adds the language header and, for conditional commands,
                    // If-Modified-Since. POST and PUT must set the fixed length before
                    // getOutputStream. DELETE and OPTIONS send no body.
                    switch (msg._method) {
                        case GET:
                            conn.setRequestProperty("Accept-Language", "ru");
                            if (msg.isConditionalGet())
                                conn.setRequestProperty("If-Modified-Since", msg._conditionalGetTime);
                            break;

                        case POST:
                        case PUT:
                            if (msg._requestBody != null) {
                                conn.setDoOutput(true);
                                conn.setFixedLengthStreamingMode(msg._requestBody.length);

                                OutputStream out = conn.getOutputStream();
                                out.write(msg._requestBody);
                            }
                            break;
                    }

                    conn.connect();
                    int result = conn.getResponseCode();

                    Log.d(TAG, "Result " + msg._method.toString() + ": " + msg._url + " code " + result + " " + conn.getResponseMessage());

                    // Codes 200, 201, 202, 204 and 304 count as success: they record the Date
                    // header and mark the receiver ONLINE.
                    switch (result) {
                        case HttpStatus.SC_OK:
                        case HttpStatus.SC_CREATED:
                        case HttpStatus.SC_ACCEPTED:
                        case HttpStatus.SC_NO_CONTENT:
                        case HttpStatus.SC_NOT_MODIFIED:
                            updateReceiverDate(conn.getDate());
                            setConnectionState(ReceiverState.ONLINE);

                            // A 304 answer to a conditional GET has no body, so processResult is
                            // skipped. A 304 to any other request still reaches processResult.
                            if (result == HttpStatus.SC_NOT_MODIFIED && msg.isConditionalGet()) {
                                break;
                            }

                            inputStream = conn.getInputStream();
                            msg.processResult(result, inputStream, conn.getHeaderFields());
                            break;

                        // A 503 on the ping URL counts as a failure and leads to OFFLINE. For any
                        // other command it is logged only, with no processError call.
                        case HttpStatus.SC_SERVICE_UNAVAILABLE:
                            if (_receiverParams.getUrlPing().equals(msg._url)) {
                                Log.d(TAG, "Ping unavailable");
                                bDone = false;
                            }
                            break;

                        // Any other status goes to the command's error handler, and the connection
                        // state is left as it is.
                        default:
                            msg.processError(result, conn.getResponseMessage());
                            break;
                    }
                } catch (SocketTimeoutException e) {
                    Log.d(TAG, "Socket timeout to " + getUrl());
                    bDone = false;
                } catch (ConnectException e) {
                    if (!Thread.currentThread().isInterrupted()) {
                        Log.d(TAG, "Socket " + e.getMessage());
                    }
                    bDone = false;
                } catch (IOException e) {
                    Log.e(TAG, "Socket io error", e);
                    bDone = false;
                } catch (Exception e) {
                    bDone = false;
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                        // The OFFLINE update and the 1 second pause are skipped when the thread is
                        // interrupted, so cancel ends the loop promptly. An interrupted sleep
                        // restores the flag.
                        if (!bDone && !Thread.currentThread().isInterrupted()) {
                            setConnectionState(ReceiverState.OFFLINE);
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                    }
                }
            }

            // NA counts as not connected, and the change reaches the listener.
            setConnectionState(ReceiverState.NA);
            Log.d(TAG, "End control thread");
        }

        public boolean enqueueCommand(Command command) {
            // The queue has no capacity limit, so offer never rejects a command for being full.
            return _queue.offer(command);
        }
    }

    /**
     * Without a control thread the command is silently dropped.
     */
    protected synchronized void enqueueCommand(Command cmd) {
        if (_thr != null) {
            _thr.enqueueCommand(cmd);
        }
    }

    /**
     * Most do* methods follow this pattern: when not connected they call the handleNotConnected
     * hook and return. Otherwise they enqueue a command whose result callbacks run on the control
     * thread.
     */
    public void doPing(CommandHandler handler) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }

        enqueueCommand(_receiverParams.getPing(handler));
    }

    // get top protocol version that local params supports and check receiver cap from the top
    protected void getProtocolVersionFromReceiver() {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }
        checkNextProtocolVersion(ReceiverParams.getTopProtocolVersion());
    }

    /**
     * Sends a GET to the version-check URL. On OK that version is adopted. On error the next lower
     * version is tried, and v10 is used once none is left. Because commands run one at a time,
     * each probe waits for the previous answer.
     */
    private void checkNextProtocolVersion(final ProtocolVersion version ) {
        enqueueCommand(new Command(HttpMethod.GET, ReceiverParams.getVersionCheckUrl(version), new CommandHandler() {
            @Override
            public void OnError(CommandResult r) {
                ProtocolVersion p = ReceiverParams.getNextProtocolVersion(version);
                if ( p == null )
                    setProtocolVersion( ProtocolVersion.v10, true );
                else
                    checkNextProtocolVersion( p );
            }
            @Override
            public void OnOk(CommandResult r) {

                setProtocolVersion(version, true);
            }
        }));
    }

    /**
     * Replaces the params object rather than changing it, so commands already queued keep the URLs
     * of the old version.
     */
    private void setProtocolVersion(ProtocolVersion version, boolean doReadMeta) {
        Log.d( TAG, "PROTOCOL VERSION " + version );
        _receiverParams = new ReceiverParams( version );
        if ( doReadMeta ) {
            doReadMeta();
        }
    }

    /**
     * Runs the metadata sequence and calls OnReceiverMetaDone when it finishes. If the current
     * version defines no metadata, the exception is only logged.
     */
    public void doReadMeta() {

        if (!isConnected()) {
            handleNotConnected();
            return;
        }

        try {
            CommandSequence mc = _receiverParams.getMeta();
            mc.setFinisher(new CommandSequence.SequenceFinisher() {
                @Override
                public void finishSeqExecution() {
                    OnReceiverMetaDone();
                }
            });
            mc.startSequenceExecution();
        }catch(UndefinedInCurrentProtocolVersionException e ){
            Log.d(TAG, "doReadMeta", e);
        }
    }

    public void doReadChannelEpg(Channel channel, CommandHandler handler) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }

        enqueueCommand(_receiverParams.getChannelEpg(channel, handler));
    }

    /**
     * These media reads skip the connection check and are queued anyway; the offline loop holds
     * them until a ping succeeds.
     */
    public void doReadMediaRecords(CommandHandler handler) {
        enqueueCommand(_receiverParams.getMediaRecords(handler));
    }

    public void doReadMediaMovies(CommandHandler handler) {
        enqueueCommand(_receiverParams.getMediaMovies(handler));
    }

    /**
     * The time is sent as If-Modified-Since, and a 304 reply then skips the handler.
     */
    public void doConditionalReadMediaRecords(CommandHandler handler, String conditionalGetTime) {
        enqueueCommand(_receiverParams.getMediaRecordsConditional(handler, conditionalGetTime));
    }

    public void doConditionalReadMediaMovies(CommandHandler handler, String conditionalGetTime) {
        enqueueCommand(_receiverParams.getMediaMoviesConditional(handler, conditionalGetTime));
    }

    /**
     * Hook called when the metadata sequence finishes; here it only logs the negotiated version.
     */
    protected void OnReceiverMetaDone() {
        Log.d(TAG, "Receiver protocol version " + _receiverParams.getProtocolVersion().toString());
    }

    public void doSwitchChannel(Channel ch, CommandHandler listener) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }

        JSONObject jo = _receiverParams.getJSONObjectForChannelSwitch(ch);
        enqueueCommand(_receiverParams.getSwitchChannel(jo, listener));
    }

    public void doSwitchChannel(Channel ch) {
        doSwitchChannel(ch, null);
    }

    /**
     * Reuses the channel-switch JSON as the body of the session update.
     */
    public void doUpdateStreamingSession(int id, Channel ch, CommandHandler cmdh) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }
        JSONObject jo = _receiverParams.getJSONObjectForChannelSwitch(ch);
        enqueueCommand(_receiverParams.getStreamingSessionUpdate(id, jo, cmdh));
    }

    public void doSendKey(RemoteButton btn) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }

        enqueueCommand(_receiverParams.getKeyCommand(btn));
    }

    public void doQueryStreamingSession(CommandHandler cmdh, Channel ch) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }

        enqueueCommand(_receiverParams.getQueryStreamingSession(cmdh, ch));
    }

    public void doDeleteStreamingSession(int id) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }

        enqueueCommand(_receiverParams.getDeleteStreamingSession(id));
    }

    public void doInfoStreamingSession(int id, CommandHandler ch) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }

        enqueueCommand(_receiverParams.getInfoStreamingSession(id, ch));
    }

    public void doScheduleRecord(ScheduleEvent se, CommandHandler cmdh) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }

        try {
            enqueueCommand(_receiverParams.scheduleRecord(se, cmdh));
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d(TAG, "doScheduleRecord", e);
        }
    }

    public void doScheduleViewing(ScheduleEvent se, CommandHandler cmdh) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }

        try {
            enqueueCommand(_receiverParams.scheduleViewing(se, cmdh));
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d(TAG, "doScheduleViewing", e);
        }
    }

    public void doRemoveScheduledEvent(ScheduleEvent se, CommandHandler cmdh) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }

        enqueueCommand(_receiverParams.removeScheduledEvent(se, cmdh));
    }

    /**
     * Maps a button to the key name the receiver expects. Buttons that are not listed log an error
     * and yield an empty string.
     */
    public static String getButtonCode(RemoteButton value) {
        String v = "";
        switch (value) {
            case NavUp:
                v = "Up";
                break;
            case NavDown:
                v = "Down";
                break;
            case NavRight:
                v = "Right";
                break;
            case NavLeft:
                v = "Left";
                break;
            case NavSelect:
                v = "Select";
                break;
            case Back:
                v = "Back";
                break;
            case Menu:
                v = "Menu";
                break;
            case VolMute:
                v = "Volume Mute";
                break;
            case Power:
                v = "Power Off";
                break;
            case RecFastForward:
                v = "Fast Forward";
                break;
            case RecPlay:
                v = "Pause";
                break;
            case RecRecord:
                v = "Record";
                break;
            case RecRewind:
                v = "Rewind";
                break;
            case Stop:
                v = "Stop";
                break;
            default:
                Log.e(TAG, "Unsupported button " + value.toString());
                break;
        }
        return v;
    }

    /**
     *
     * @return true if receiver is accessible by network
     */
    public boolean isConnected() {
        // Any state other than NA and OFFLINE, such as ONLINE, counts as reachable.
        switch (getState()) {
            case NA:
            case OFFLINE:
                return false;
            default:
                return true;
        }
    }

    public synchronized ReceiverState getState() {
        return _oldState;
    }

    public ProtocolVersion getProtocolVersion() { return _receiverParams.getProtocolVersion(); }

    /**
     * The check and set run under the lock, so only a real change notifies. refresh runs outside
     * the lock, on the calling thread, each time the new state counts as connected.
     */
    private void setConnectionState(ReceiverState state) {
        synchronized (this) {
            if (state == _oldState) {
                return;
            }
            _oldState = state;
        }

        executeStateListener(state);

        if ( isConnected() )
            refresh();

    }

    /**
     * Posts to the main looper so the listener runs on the UI thread. The field is read when the
     * post runs, and exceptions from the listener are swallowed.
     */
    private synchronized void executeStateListener(final ReceiverState state) {
        if (_stateListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        _stateListener.stateChanged(state);
                    } catch (Exception ex ) {
                        // do nothing
                    }
                }
            });
        }
    }

    /**
     * Hook that subclasses override; it is called on every change into a connected state.
     */
    protected void refresh() {
        // in derived class refresh local data
    }

    /**
     * Clears the saved receiver info before it stops the thread and resets state.
     */
    public void Disconnect() {
        Log.d(TAG, "Disconnecting");
        RemoteControlApplication.getInstance().saveReceiverInfo(null);
        clearState();
    }

    /**
     * Cancels the thread, forgets the receiver date, and goes back to v10 without reading
     * metadata. The URL getters then return empty strings.
     */
    protected synchronized void clearState() {
        if (_thr != null) {
            _thr.cancel();
        }
        _thr = null;
        _receiverDate = 0;
        setProtocolVersion( ProtocolVersion.v10, false );
        _serviceInfo = null;
    }

    /**
     * Empty when there is no control thread; the URL builders below test for that and return "".
     */
    public synchronized String getHostUrl() {
        return (_thr != null) ? _thr.getUrl() : "";
    }

    /**
     * Appends the session id, e.g. id 7 gives host plus the on-air session path plus "/7".
     */
    public String getInfoStreamingSessionURL( int id) {
        try {
            String host = getHostUrl();
            return (!host.isEmpty()) ? getHostUrl() + _receiverParams.getUrlOnAirStreamingSession() + "/" + id : "";
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d(TAG, "getInfoStreamingSessionURL", e);
        }
        return null;
    }
    public String getLiveStreamSessionURL() {
        String host = getHostUrl();
        return (!host.isEmpty()) ? getHostUrl() + _receiverParams.getLiveStreamSessionURL() : "";
    }

    public String getStreamingURL(String url) {
        String host = getHostUrl();
        return (!host.isEmpty()) ? getHostUrl() + url : "";
    }
    public String getEPGURL() {
        try {
            String host = getHostUrl();
            return (!host.isEmpty()) ? getHostUrl() + _receiverParams.getUrlEpg() : "";
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d(TAG, "getEPGURL", e);
        }
        return "";
    }

    public String getCurrentChannelURL() {
        try {
            String host = getHostUrl();
            return (!host.isEmpty()) ? getHostUrl() + _receiverParams.getUrlCurrentChannel() : "";
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d(TAG, "getEPGURL", e);
        }
        return "";
    }

    public synchronized ServiceInfo getServiceInfo() {
        return _serviceInfo;
    }

    /**
     * Requires a service with a non-empty name, not just any service.
     */
    public synchronized boolean isConfigured() {
        return (_serviceInfo != null && !_serviceInfo.getName().isEmpty());
    }

    /**
     * The new listener is given the current state right away, on the main thread.
     */
    public synchronized void setStateListener(ConnectionStateListener listener) {
        _stateListener = listener;
        executeStateListener(getState());
    }

    protected void handleNotConnected() {
    }

    /**
     * Capability checks come from the current ReceiverParams, so they reflect the version agreed
     * so far.
     */
    public boolean isStreamingAvailable() {
        return _receiverParams.isStreamingAvailible();
    }

    public boolean isMirrorStreamingAvailible() {
        return _receiverParams.isMirrorStreamingAvalible();
    }

    public boolean isIndependentStreamingAvailible() {
        return _receiverParams.isIndependentStreamingAvalible();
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
}
