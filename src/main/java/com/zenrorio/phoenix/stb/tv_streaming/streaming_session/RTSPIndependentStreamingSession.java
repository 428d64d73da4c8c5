/*
 * Completes an independent session by subscribing to push notifications on that session's info URL
 * once the base class has its id. The first notification gives the stream URL, which finishes
 * setup through onSessionDone and the callback. Later notifications are reported as channel
 * switches. When the pin is active the client sends it as Basic auth, and after a successful
 * switch such a client is rebuilt.
 */
package com.zenrorio.phoenix.stb.tv_streaming.streaming_session;

import android.util.Base64;
import android.util.Log;

import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.PinCode;
import com.zenrorio.phoenix.stb.receiver.PushNotificationClient;
import com.zenrorio.phoenix.stb.receiver.StbChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class RTSPIndependentStreamingSession extends IndependentStreamingSession {

    public static final String TAG = "RTSPIndependentSSession";
    private PushNotificationClient _currentStreamPushEvent;
    /**
     * Null until the first notification; returned by getStreamingURL for switch reports.
     */
    private String _streamUrl;
    private boolean pushWithPin = false;


    public RTSPIndependentStreamingSession(StbChannel channel, SessionListener listener) {
        super(channel, listener);
    }

    @Override
    public void closeSession() {
        // The push client stops before the base class deletes the session.
        if (_currentStreamPushEvent != null) {
            Log.d(TAG, "closePushEvent  " + _currentStreamPushEvent.toString());
            _currentStreamPushEvent.stop();
        }
        super.closeSession();
    }

    @Override
    protected void sessionError(int error) {
        // Base handling runs first; the push client stops for every error, ErrorDisallow too,
        // although the base leaves the state unchanged for that code.
        super.sessionError(error);
        if (_currentStreamPushEvent != null) _currentStreamPushEvent.stop();
    }

    @Override
    protected void setupSession(final SetupCallback callback) {
        // The URL is built from _sessionId, so this must run after the base class has parsed it.
        _currentStreamPushEvent = new PushNotificationClient(
                MasterController.getInstance().getInfoStreamingSessionURL(_sessionId),
                new PushNotificationClient.Listener() {
            @Override
            public void onNotification(final JSONObject streamingSessionJSON) {
                // A notification after the session was closed is ignored, and the close is
                // repeated.
                if (getState() == State.NoSession) {
                    closeSession();
                } else {
                    int stbChannelNumber;
                    String stbChannelListId;
                    String streamingURL;
                    try {
                        JSONObject linksJSON = streamingSessionJSON.getJSONObject("_links");
                        stbChannelNumber = streamingSessionJSON.getInt("channelNumber");
                        stbChannelListId = streamingSessionJSON.getString("channelListId");
                        streamingURL = linksJSON.getJSONObject("stream").getString("href");
                        if (streamingURL == null) return;
                    } catch (JSONException e) {
                            sessionError(MirrorStreamingSession.ErrorBadResponse);
                            e.printStackTrace();
                            return;
                    }

                    // Only the first stream with a callback finishes setup; setupSession(null)
                    // from onChannelSwitchedOk leads here too, so its streams are reported as
                    // switches.
                    if (_streamUrl == null && callback != null) {
                        onSessionDone(streamingURL);
                        callback.onSetupFinished();
                    } else {
                        StbChannel channel = MasterController.getInstance().getChannelsRepository().findChannel(stbChannelListId, stbChannelNumber);
                        onChannelSwitched(channel, streamingURL);
                    }
                    _streamUrl = streamingURL;
                }
            }

            @Override
            public void onError(int httpCode) {
                if (getState() == State.NoSession) {
                    closeSession();
                } else {
                    sessionError(httpCode);
                }
            }
        }, "PushLiveStreaming");

        PinCode pinCode = MasterController.getInstance().getPinCode();
        if (pinCode != null && pinCode.isActive()) {
            String b64encPinStr = ":" + pinCode.get();
            String h = "Basic " + Base64.encodeToString(b64encPinStr.getBytes(), Base64.NO_WRAP);
            _currentStreamPushEvent.addHeader("Authorization", h);
            pushWithPin = true;
        }
        Log.d(TAG, "startPushEvent  " + _currentStreamPushEvent.toString());
        _currentStreamPushEvent.start();
    }

    @Override
    protected String getStreamingURL() {
        return _streamUrl;
    }

    @Override
    protected void onChannelSwitchedOk(StbChannel ch, String streamMRL) {
        super.onChannelSwitchedOk(ch, streamMRL);
        // Rebuilds the push client, which reads the pin again and sets the header and flag only if
        // the pin is still active.
        if (pushWithPin) {
            _currentStreamPushEvent.stop();
            pushWithPin = false;
            setupSession(null);
        }
    }
}
