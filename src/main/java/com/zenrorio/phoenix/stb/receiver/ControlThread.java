/*
 * A worker thread that sends Commands to a single receiver over HTTP or HTTPS, one at a time.
 * While the controller reports not connected, it builds a ping on every pass. Once connected, it
 * polls its queue and sends a ping after 5 seconds without commands. executeCommand marks the
 * controller ONLINE on a success code and hands the response to the command; error codes go to
 * processError. A transport failure instead marks the controller OFFLINE and waits 20 seconds.
 * cancel stops the loop, and on exit the state becomes NA; other threads add work through
 * enqueueCommand.
 */
package com.zenrorio.phoenix.stb.receiver;

import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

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

class ControlThread extends Thread {
    public static final String TAG = "ControlThread";
    /**
     * Default receiver's port
     */
    final static int DefaultPort = 50000;
    /**
     * Port 443 switches the scheme to https and drops the port from the URL.
     */
    private static final int HttpsPort = 443;
    /**
     * Holds the elapsedRealtime at which the current idle spell began or the last idle ping went
     * out. Zero means no idle spell is being timed; it is reset after any command runs and after a
     * failure.
     */
    long lastPing = 0;
    private Controller _ctrl;
    /**
     * The queue is unbounded, so offering a non-null command succeeds, and commands run in FIFO
     * order.
     */
    private BlockingQueue<Command> _queue = new LinkedBlockingQueue<>();
    private boolean _interrupted;
    private HttpURLConnection _connection = null;
    private String _url = "";

    /**
     * Конструктор
     *
     * @param controller - контроллер, к которому принадлежит контрол нитка
     */
    public ControlThread(Controller controller) {
        // The thread name carries the receiver's IP address, which tells apart threads for
        // different receivers.
        super("ReceiverControllerThread " + controller.getServiceInfo().getIpAddress());
        _ctrl = controller;
    }

    public String getUrl() {
        if (isHttps()) {
            _url = "https://" + _ctrl.getServiceInfo().getIpAddress();
        } else {
            _url = "http://" + _ctrl.getServiceInfo().getIpAddress() + ":" + _ctrl.getServiceInfo().getPort();
        }
        return _url;
    }

    protected boolean isHttps() {
        return _ctrl.getServiceInfo().getPort() == HttpsPort;
    }

    /**
     * Отключает нитку
     */
    public void cancel() {
        // The flag stops the loop at its next check, interrupt wakes a pending poll or back-off
        // sleep, and the disconnect aborts a request that is still in progress.
        _interrupted = true;
        interrupt();
        disconnectConnection();
    }

    /**
     * Выполняет разрыв соединения
     */
    private synchronized void disconnectConnection() {
        // The disconnect runs on a new thread, so cancel returns without waiting for it.
        if (_connection != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    _connection.disconnect();
                    _connection = null;
                }
            }).start();
        }
    }

    /**
     * The connection is also stored in _connection so that cancel can reach the request in
     * progress.
     */
    private synchronized HttpURLConnection getURLConnection(Command msg) throws IOException {
        final URL _url = new URL(getUrl() + msg._url);
        _connection = (HttpURLConnection) _url.openConnection();
        return _connection;
    }

    /**
     * Обработчик сообщений.
     * Поочередно вызывает доставку текущей команды
     */
    public void run() {
        _interrupted = false;
        Log.d(TAG, "Start control thread");
        while (!_interrupted) {
            Command msg;

            // Until the controller reports connected, the queue is not read, so queued commands
            // wait while pings probe the receiver.
            if (!_ctrl.isConnected()) {
                msg = _ctrl.getPingCommand(null);
            } else {
                try {
                    msg = _queue.poll(300, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    _interrupted = true;
                    break;
                }
            }


            if (msg == null) {

                // The first empty poll starts the idle timer. For example, with lastPing at 1000,
                // polls up to 5999 do nothing; at 6000 or later a ping is sent and the timer
                // restarts there.
                long tmpMillis = SystemClock.elapsedRealtime();
                if (lastPing == 0) lastPing = tmpMillis;

                //5 seconds - is the timeout between two pings
                if (tmpMillis - lastPing >= 5000) {
                    lastPing = tmpMillis;
                    msg = _ctrl.getPingCommand(null);
                }
                // No ping is due, so poll again.
                if (msg == null)
                    continue;
            } else lastPing = 0;


            executeCommand(msg);
        }
        // Reached only after cancel or an interrupt during poll.
        _ctrl.setConnectionState(ReceiverState.NA);
        Log.d(TAG, "End control thread");
    }

    private void executeCommand(Command msg) {
        boolean bDone = true;
        InputStream is = null;
        HttpURLConnection connection = null;

        try {
            connection = getURLConnection(msg);
            connection.setReadTimeout(msg.httpReadTimeout);
            connection.setConnectTimeout(msg.httpConnectTimeout);
            connection.setRequestMethod(msg._method.toString());

            if (isHttps()) {
                sslKeys((HttpsURLConnection) connection);
            }
            if (msg._content != null)
                connection.setRequestProperty("Content-Type", msg._content);

            // Basic auth with an empty user name: ":" plus the code is Base64-encoded, and NO_WRAP
            // keeps line breaks out of the header value.
            if (!msg._autorizationCode.isEmpty())
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((":" + msg._autorizationCode).getBytes(), Base64.NO_WRAP));

            if (_ctrl.getServiceInfo().getUserAgent() != null)
                connection.setRequestProperty("User-Agent", _ctrl.getServiceInfo().getUserAgent());

            switch (msg._method) {
                case POST:
                case PUT:
                    // The body is sent only when present, in fixed-length streaming mode, so
                    // Content-Length matches the byte array exactly.
                    if (msg._requestBody != null) {
                        connection.setDoOutput(true);
                        connection.setFixedLengthStreamingMode(msg._requestBody.length);
                        OutputStream writer = connection.getOutputStream();
                        writer.write(msg._requestBody);
                    }
                    break;
                case GET:
                    // GET requests ask for Russian content and add If-Modified-Since only for
                    // conditional commands.
                    connection.setRequestProperty("Accept-Language", "ru");
                    if (msg.isConditionalGet())
                        connection.setRequestProperty("If-Modified-Since", msg._conditionalGetTime);
                    break;
                default:
                    break;
            }
            connection.connect();
            int httpCode = connection.getResponseCode();
            Log.d(TAG, "Result " + msg._method.toString() + ": " + msg._url + " code " + httpCode + " " + connection.getResponseMessage());
            // 200, 201, 202, 204 and 304 count as success and set the controller ONLINE.
            switch (httpCode) {
                // Текущие успешные коды получения положительного ответа
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_NO_CONTENT:
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    _ctrl.setConnectionState(ReceiverState.ONLINE);
                    // A 304 answering a conditional GET skips processResult, so that command's
                    // handler gets no callback.
                    if (httpCode != HttpURLConnection.HTTP_NOT_MODIFIED || !msg.isConditionalGet()) {
                        is = connection.getInputStream();
                        msg.processResult(httpCode, is, connection.getHeaderFields());
                    }
                    break;
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    // A 503 on the ping path counts as a transport failure, leading to OFFLINE and
                    // the back-off. A 503 on any other path is reported to the command instead.
                    if (_ctrl.getUrlPing().equals(msg._url)) {
                        Log.d(TAG, "Ping unavailable");
                        bDone = false;
                    } else
                        msg.processError(httpCode, connection.getResponseMessage());
                    break;
                default:
                    // Processing other unknown responses as errors
                    msg.processError(httpCode, connection.getResponseMessage());
                    break;
            }
        } catch (SocketTimeoutException te) {
            // In this branch and in the catches below, bDone becomes false and the command's
            // handler is never called back. The null check guards getUrl against missing service
            // info.
            String url = "";
            if (_ctrl.getServiceInfo() != null) {
                url = getUrl();
            }
            Log.d(TAG, "Socket timeout to " + url);
            bDone = false;
        } catch (ConnectException ex) {
            // A refused connection caused by cancel's interrupt is not logged.
            if (!Thread.currentThread().isInterrupted()) {
                Log.d(TAG, "Socket " + ex.getMessage());
            }
            bDone = false;
        } catch (IOException ie) {
            Log.e(TAG, "Socket io error", ie);
            bDone = false;
        } catch (Exception ex) {
            //can't do real request
            bDone = false;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (connection != null)
                    connection.disconnect();

                // After a failure not caused by interruption, the idle timer is cleared and the
                // thread sleeps 20 seconds. Interrupting the thread ends that sleep early.
                if (!bDone && !Thread.currentThread().isInterrupted()) {
                    _ctrl.setConnectionState(ReceiverState.OFFLINE);
                    lastPing = 0;
                    Thread.sleep(20000);
                }
            } catch (InterruptedException e) {
                // Restoring the flag keeps the interrupt visible to the thread's next blocking
                // call.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Настройка ssl
     *
     * @param connection - соединение для которого устанавливаются параметры
     */
    protected void sslKeys(HttpsURLConnection connection) {
        try {
            Log.e(TAG, "Implement me");
        } catch (Exception e) {
            Log.e(TAG, "SSL", e);
        }
    }

    /**
     * A null command logs the caller's stack trace before the offer, so the source of the null can
     * be traced.
     */
    public boolean enqueueCommand(Command cmd) {
        if (cmd == null)
            Log.d(TAG, "enqueue null Command to controller " + Log.getStackTraceString(new Exception()));
        return _queue.offer(cmd);
    }

}
