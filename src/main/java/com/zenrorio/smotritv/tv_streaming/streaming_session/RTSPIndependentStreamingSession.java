/*
 * Follows a streaming session's state through a push notification stream and ends it with an RTSP
 * TEARDOWN. setupSession subscribes to the session's info URL. The first notification that carries
 * a stream link reports the URL to the listener and completes the setup callback; any later one is
 * treated as a channel switch. The last URL seen is kept as the streaming URL. Both closeSession
 * and sessionError stop the subscription, so no further notifications reach the listener after
 * either.
 */
package com.zenrorio.smotritv.tv_streaming.streaming_session;

import android.util.Log;

import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.PushNotificationClient;
import com.zenrorio.smotritv.receiver.RtspClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RTSPIndependentStreamingSession extends IndependentStreamingSession {
    private PushNotificationClient _currentStreamPushEvent;
    private String _streamUrl;
    private String _rtspSessionId;

    public RTSPIndependentStreamingSession(Channel channel, SessionListener listener) {
        super(channel, listener);
    }

    @Override
    public void closeSession() {
        if (_rtspSessionId != null) {
            // The id is copied into a final local because the field is cleared below, before the
            // thread runs. The teardown goes out on a new thread so closing never waits on the
            // network.
            final String sessionId = _rtspSessionId;

            //send teardown Async
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // The RTSP endpoint is built from the receiver address held by
                    // MasterController. Failures are only printed, and the client is closed in
                    // every case.
                    RtspClient rtspClient = new RtspClient("rtsp://" + MasterController.getInstance().getServiceInfo().getIpAddress() + ":50554/test/rtsp");

                    try {
                        rtspClient.sendRequestTeardown(sessionId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        rtspClient.close();
                    }
                }
            })).start();
        }

        _rtspSessionId = null;

        if (_currentStreamPushEvent != null)
            _currentStreamPushEvent.stop();
        super.closeSession();
    }

    @Override
    protected void sessionError(int statusCode) {
        super.sessionError(statusCode);
        if (_currentStreamPushEvent != null)
            _currentStreamPushEvent.stop();
    }

    protected void setupSession(final SetupCallback callback) {
        Log.d("StreamingSession", "Get session info for id " + _sessionId);

        //get _sessionId handle
        _currentStreamPushEvent = new PushNotificationClient(MasterController.getInstance().getInfoStreamingSessionURL(_sessionId), new PushNotificationClient.Listener() {
            @Override
            public void onNotification(JSONObject streamingSessionJSON) {
                final String streamURL;
                final int channelNumber;
                final String channelListID;
                try {
                    JSONObject links = streamingSessionJSON.getJSONObject("_links");
                    channelNumber = streamingSessionJSON.getInt("channelNumber");
                    channelListID = streamingSessionJSON.getString("channelListId");

                    streamURL = links.getJSONObject("stream").getString("href");

                    if (streamURL == null)
                        return;

                } catch (JSONException e) {
                    sessionError(3);
                    e.printStackTrace();
                    return;
                }

                // A null _streamUrl means no stream has been reported yet, so this is the initial
                // setup. Once it is set, each further notification goes to onChannelSwitch with
                // the channel looked up by list id and number.
                if (_streamUrl == null) {
                    _sessionListener.onSessionDone(streamURL);
                    callback.onSetupFinished();
                } else {
                    //channel switch was requested
                    //find channel info
                    Channel ch = MasterController.getInstance().getChannelsRepository().findChannel(channelListID, channelNumber);
                    _sessionListener.onChannelSwitch(ch, streamURL);
                }

                _streamUrl = streamURL;
            }

            @Override
            public void onError(int errCode) {
                RTSPIndependentStreamingSession.this.sessionError(errCode);
            }
        }, "PushLiveStreaming");

        _currentStreamPushEvent.start();
    }


    @Override
    protected String getStreamingURL() {
        return _streamUrl;
    }
}
