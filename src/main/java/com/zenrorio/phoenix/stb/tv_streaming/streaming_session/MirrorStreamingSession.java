/*
 * Follows the stream the set-top box is already playing instead of opening a session of its own. A
 * push client listens on the controller's live-stream URL. Each notification gives a channel list
 * id, a channel number and a stream link. The first one is reported as a ready session, later ones
 * as channel switches. Switching asks the box to change channel and restarts the push client if it
 * is not running, and errors stop the client and map HTTP codes to session error codes.
 */
package com.zenrorio.phoenix.stb.tv_streaming.streaming_session;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.PinCode;
import com.zenrorio.phoenix.stb.receiver.PushNotificationClient;
import com.zenrorio.phoenix.stb.receiver.StbChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class MirrorStreamingSession implements StreamingSession {

    public static final String TAG = "MirrorStreamingSession";

    /**
     * Error codes also used by IndependentStreamingSession; ErrorNotFound keeps the HTTP value
     * 404.
     */
    public final static int ErrorTransport = 1; // Transport error has occurred
    public final static int ErrorConflict = 2;
    public final static int ErrorBadResponse = 3;
    public final static int ErrorDisallow = 4;
    public final static int ErrorNotFound = 404;

    /**
     * Null until the first notification and again after closeSession; while null, the next stream
     * is reported through onSessionDone.
     */
    private String _sessionURL;
    private SessionListener _sessionListener;
    /**
     * True when the push client carries the pin header; switchChannel then closes that client so a
     * new one is built.
     */
    private boolean pushWithPin = false;

    private PushNotificationClient _currentStreamPushEvent;

    public MirrorStreamingSession(SessionListener listener) {
        _sessionListener = listener;
        createSession();
    }

    /**
     * Each call builds a new push client and replaces the stored one.
     */
    protected void createSession() {
        _currentStreamPushEvent = new PushNotificationClient(MasterController.getInstance().getLiveStreamSessionURL(), new PushNotificationClient.Listener() {
            @Override
            public void onNotification(final JSONObject streamingSessionJSON) {

                int stbChannelNumber;
                String stbChannelListId;
                String streamingURL;
                try {
                    JSONObject linksJSON = streamingSessionJSON.getJSONObject("_links");
                    stbChannelNumber = streamingSessionJSON.getInt("channelNumber");
                    stbChannelListId = streamingSessionJSON.getString("channelListId");
                    streamingURL = linksJSON.getJSONObject("stream").getString("href");
                } catch (JSONException e) {
                    sessionError(ErrorBadResponse);
                    e.printStackTrace();
                    return;
                }

                // The box channel is found by list id and number, then mapped to an app channel by
                // its service id.
                StbChannel stbChannel = MasterController.getInstance().getChannelsRepository().findChannel(stbChannelListId, stbChannelNumber);
                IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
                Channel channel = channelsProvider.getChannel(stbChannel.getServiceID());

                if (streamingURL != null) {
                    // The first stream of a session goes to onSessionDone, and each later one to
                    // onChannelSwitch.
                    if (_sessionURL == null) {
                        _sessionListener.onSessionDone(streamingURL);
                    } else {
                        _sessionListener.onChannelSwitch(channel, streamingURL);
                    }
                    _sessionURL = streamingURL;
                }
            }

            @Override
            public void onError(int httpCode) {
                sessionError(httpCode);
            }
        }, "PushLiveStreaming");

        PinCode pinCode = MasterController.getInstance().getPinCode();
        if (pinCode != null && pinCode.isActive()) {
            // Basic auth with an empty user name and the pin as password; NO_WRAP keeps the Base64
            // text on one line, as a header needs.
            String b64encPinStr = ":" + pinCode.get();
            String h = "Basic " + Base64.encodeToString(b64encPinStr.getBytes(), Base64.NO_WRAP);
            _currentStreamPushEvent.addHeader("Authorization", h);
            pushWithPin = true;
        }
        _currentStreamPushEvent.start();
    }


    /**
     * Stops the push client, then maps 409 to ErrorConflict, 403 to ErrorDisallow and 404 to
     * ErrorNotFound; other codes pass through as they are.
     */
    protected void sessionError(int httpCode) {
        if (_currentStreamPushEvent != null) _currentStreamPushEvent.stop();

        int error = httpCode;
        switch (httpCode) {
            case HttpURLConnection.HTTP_CONFLICT:
                error = ErrorConflict;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                error = ErrorDisallow;
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                error = ErrorNotFound;
                break;
            default:
                Log.d(TAG, "Unknown session error " + httpCode);
        }
        Log.d(TAG, "Session error " + error);
        _sessionListener.onSessionError(error);
    }

    @Override
    public void switchCurrentChannel() {
        // With no stream yet the push client is started again; otherwise the box's current channel
        // is reported with the last stream URL.
        if (_sessionURL == null) {
            createSession();
        } else {
            String channelServiceId = MasterController.getInstance().getCurrentChannelServiceId();
            IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
            Channel channel = channelsProvider.getChannel(channelServiceId);
            _sessionListener.onChannelSwitch(channel, _sessionURL);
        }
    }

    @Override
    public void switchChannel(Channel channel) {
        if (channel.getServiceID() != null) {
            IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
            StbChannel stbChannel = channelsProvider.getStbChannel(channel);
            if (stbChannel != null) {
                // Only tells the box to change channel; the new stream URL arrives as a push
                // notification.
                MasterController.getInstance().doSwitchChannel(stbChannel);
                // Closing also clears _sessionURL, so the next stream is reported as a new
                // session.
                if (pushWithPin) {
                    closeSession();
                    pushWithPin = false;
                }
                if (_currentStreamPushEvent == null || !_currentStreamPushEvent.isActive()) {
                    // Restarts after 200 ms through a Handler on the calling thread's Looper.
                    new Handler().postDelayed(MirrorStreamingSession.this::createSession, 200);
                }
            }
        }
    }

    @Override
    public void closeSession() {
        // A null URL makes the next notification count as a new session.
        _currentStreamPushEvent.stop();
        _sessionURL = null;
    }

    @Override
    public void setSessionListener(SessionListener listener) {
        _sessionListener = listener;
    }
}
