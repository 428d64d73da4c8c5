/*
 * Streams newline-delimited JSON notifications from an HTTP URL on its own thread. The executor
 * repeatedly issues a GET, reads the body line by line, parses each line as a JSONObject and hands
 * it to the listener. A status other than 200 goes to onError. After each connection ends, the
 * loop waits one second and reconnects until stop clears the running flag. The constructor only
 * builds the thread; start must be called once to run it.
 */
package com.zenrorio.smotritv.receiver;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PushNotificationClient {
    private RequestExecutor _executor;
    private Thread _thread;

    /**
     * True only after the executor thread sets mRunning and until stop clears it; false before
     * start runs.
     */
    public boolean isActive() {
        return (_executor != null && _executor.isRunning());
    }

    public PushNotificationClient(String url, Listener listener, String thread_name) {
        _executor = new RequestExecutor(url, listener);
        _thread = new Thread(_executor, thread_name);
    }

    public void start() {
        _thread.start();
    }

    public void stop() {
        // Locks the executor, as isRunning does. Aborting the in-flight request makes a blocked
        // execute or readLine fail, so the loop sees the cleared flag without waiting for more
        // data.
        synchronized(_executor) {
            _executor.mRunning = false;
            if (_executor._request != null)
                _executor._request.abort();
        }
    }

    public static interface Listener {
        public void onNotification(JSONObject obj);
        public void onError(int code);
    }

    private class RequestExecutor implements Runnable {
        public static final String TAG = "ControllerNotification";

        private Listener _listener;
        private boolean mRunning;

        private HttpUriRequest _request;
        private final String _url;

        public RequestExecutor(String url, Listener listener) {
            _url = url;
            _listener = listener;
        }

        public boolean isRunning() {
            synchronized (this) {
                return mRunning;
            }
        }

        /**
         * Returns the body only for status 200; on an execution failure or any other status it
         * returns null, and the caller reads nothing. Any previous request is aborted first, and
         * each call uses a new DefaultHttpClient.
         */
        protected HttpEntity getEntity() {
            HttpEntity entity = null;
            if (_request != null)
                _request.abort();

            _request = new HttpGet(_url);
            DefaultHttpClient httpclient = new DefaultHttpClient();

            HttpResponse response;
            try {
                response = httpclient.execute(_request);
            }
            catch (Exception ex) {
                Log.d(TAG, "Execution error", ex);
                return entity;
            }

            StatusLine statusLine = response.getStatusLine();
            Log.d(TAG, "statusLine : " + statusLine.toString());
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                _listener.onError(statusLine.getStatusCode());
            }
            else {
                entity = response.getEntity();
            }

            return entity;
        }

        @Override
        public void run() {
            synchronized (this) {
                mRunning = true;
            }

            // The one-second pause follows every attempt, success or failure, so reconnects happen
            // at most once per second. An interrupt during the pause is swallowed, so only stop
            // ends the loop.
            while (isRunning()) {
                try {
                    HttpEntity entity = getEntity();
                    if (entity != null) {
                        InputStream content = entity.getContent();
                        InputStreamReader in = new InputStreamReader(content);
                        receiveNotifications(in);
                    }

                } catch (Exception ex) {
                    Log.d(TAG, "Unexpected error occurred", ex);
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * Reads until end of stream, a read error, or stop. A read error after stop comes from the
         * abort, so it is not logged.
         */
        private void receiveNotifications(InputStreamReader reader) {
            if (reader != null) {
                BufferedReader in = new BufferedReader(reader);
                while (isRunning()) {
                    String dataReceived = null;
                    try {
                        dataReceived = in.readLine();
                        if (dataReceived == null) {
                            break;
                        }
                    } catch (Exception ex) {
                        if (isRunning())
                            Log.d(TAG, "Socket exception", ex);

                        break;
                    }

                    executeListener(dataReceived);
                }
                try {
                    reader.close();
                } catch (Exception ex) {

                }
            }
        }

        /**
         * Each line must hold one complete JSON object. Invalid lines and listener exceptions are
         * logged and skipped without ending the stream.
         */
        protected void executeListener(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                _listener.onNotification(obj);

            } catch (Exception ex) {
                Log.e(TAG, "Listener error occurred", ex);
            }
        }
    }
}
