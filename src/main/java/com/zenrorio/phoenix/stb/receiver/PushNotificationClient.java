/*
 * Long-polls a URL over HTTP on a thread of its own and passes each line of the response body to a
 * Listener as a JSON object. The RequestExecutor loop sends a GET and reads lines until the stream
 * ends or stop is called, then sleeps one second and reconnects. A status other than 200 is sent
 * to onError instead. stop clears the running flag and aborts the request in progress, which ends
 * a blocked read. Headers added with addHeader are sent with each later request.
 */
package com.zenrorio.phoenix.stb.receiver;

import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PushNotificationClient {
    public interface Listener {
        void onNotification(JSONObject jsonObject);
        void onError(int code);
    }

    private Thread _thread;
    private RequestExecutor _executor;

    public boolean isActive() {
        // False before run has set the flag, after stop, and for the whole life of a client whose
        // URL is empty.
        return (_executor != null) && (_executor.isRunning());
    }

    private class RequestExecutor implements Runnable {
        public static final String TAG = "ControllerNotification";
        private final String _url;
        private Listener _listener;
        private ArrayList<Pair<String, String>> headers;

        private HttpUriRequest _request;
        private boolean mRunning;

        public RequestExecutor(String url, Listener listener) {
            _url = url;
            _listener = listener;
        }

        public boolean isRunning() {
            synchronized(this) {
                return mRunning;
            }
        }

        /**
         * Aborts any earlier request so only one connection is open. Returns null after a failed
         * execute, and also after a status other than 200, once onError has been called on this
         * thread.
         */
        protected HttpEntity getEntity() {
            if (_request != null)
                _request.abort();

            _request = new HttpGet(_url);

            if (headers != null)
                for (Pair<String, String> header: headers)
                    _request.addHeader(header.first, header.second);

            DefaultHttpClient httpclient = new DefaultHttpClient();

            HttpResponse response;
            try {
                response = httpclient.execute(_request);
            } catch(Exception e) {
                Log.d(TAG, "Execution error", e);
                return null;
            }

            StatusLine statusLine = response.getStatusLine();
            Log.d(TAG, "statusLine : "+statusLine.toString());

            HttpEntity entity = null;
            if (statusLine.getStatusCode() == 200) {
                entity = response.getEntity();
            } else {
                _listener.onError(statusLine.getStatusCode());
            }

            return entity;
        }

        @Override
        public void run() {

            // With an empty URL the thread ends at once without setting mRunning, so isActive
            // stays false.
            if (_url.isEmpty())
                return;

            synchronized(this) {
                mRunning = true;
            }

            // The one-second sleep also separates failed attempts, so with a refused connection a
            // new request goes out about once a second until stop.
            while (isRunning()) {
                try {
                    HttpEntity entity = getEntity();

                    if (entity != null)
                        receiveNotifications(new InputStreamReader(entity.getContent()));
                } catch (IOException e) {
                    Log.d(TAG, "Unexpected error occurred", e);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * Each line must be a whole JSON object. Reading ends at end of stream, on a read error,
         * or when the running flag is cleared.
         */
        private void receiveNotifications(InputStreamReader stream) {
            if (stream == null)
                return;

            BufferedReader reader = new BufferedReader(stream);

            while (isRunning()) {
                String line;
                try {
                    line = reader.readLine();

                    if (line == null) {
                        break;
                    }
                } catch(Exception e) {
                    // After stop, aborting the request makes readLine throw; that case is not
                    // logged because the flag is already false.
                    if (isRunning())
                        Log.d(TAG, "Socket exception", e);
                    break;
                }

                executeListener(line);
            }
            try {
                stream.close();
            } catch(Exception e) {
            }

            return;
        }

        /**
         * A parse failure and a listener exception are both logged and reading goes on; for
         * example, a blank keep-alive line fails the JSONObject constructor and is logged.
         */
        protected void executeListener(String line) {
            try {
                JSONObject obj = new JSONObject(line);
                _listener.onNotification(obj);
            } catch (Exception e) {
                Log.e(TAG, "Listener error occurred", e);
            }
        }
    }

    public PushNotificationClient(String url, Listener listener, String threadName) {
        _executor = new RequestExecutor(url, listener);
        _thread = new Thread(_executor, threadName);
    }

    /**
     * A Thread can be started only once, so a second start on the same client throws
     * IllegalThreadStateException.
     */
    public void start() {
        _thread.start();
    }

    public void stop() {
        synchronized(this) {
            // Aborting the request is what wakes a readLine that is blocked on the open stream.
            _executor.mRunning = false;
            if (_executor._request != null)
                _executor._request.abort();
        }
    }

    /**
     * The list is created on the first call, and getEntity reads it on every request, so a header
     * added after start applies from the next reconnect.
     */
    public void addHeader(String name, String value) {
        if (_executor.headers == null)
            _executor.headers = new ArrayList<Pair<String, String>>();

        _executor.headers.add(new Pair<String, String>(name, value));
    }
}
