/*
 * Follows a stream driven elsewhere instead of owning a server session. It listens to
 * MasterController's live-stream push notifications and reports each stream URL to the
 * SessionListener. The first URL is reported through onSessionDone and later ones through
 * onChannelSwitch, together with the matching channel from the channels repository, while a radio
 * channel is reported as a disallow error. switchChannel asks MasterController to change the
 * channel and restarts the push client after two seconds if it is not active, and closeSession
 * stops the client and forgets the URL.
 */
package com.zenrorio.smotritv.tv_streaming.streaming_session;

import android.os.Handler;
import android.util.Log;

import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.PushNotificationClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MirrorStreamingSession implements StreamingSession {
    public static final String TAG = "MirrorStreamingSession";

    /**
     * These codes use the same values as the ones in IndependentStreamingSession.
     */
    public static final int ErrorTransport = 1;
    public static final int ErrorConflict = 2;
    public static final int ErrorBadResponse = 3;
    public static final int ErrorDisallow = 4;
    public static final int ErrorNotFound = 404;

    private SessionListener _sessionListener;
    /**
     * Last reported stream URL; null means nothing has been reported since creation or the last
     * close, which decides between onSessionDone and onChannelSwitch.
     */
    private String _sessionURL;
    private PushNotificationClient _currentStreamPushEvent;

    public MirrorStreamingSession(SessionListener listener) {
        _sessionListener = listener;

        createSession();
    }

    protected void createSession() {
        // The last argument is a name for the client; start is called only after the listener is
        // in place.
        _currentStreamPushEvent = new PushNotificationClient(MasterController.getInstance().getLiveStreamSessionURL(), new PushNotificationClient.Listener() {
            @Override
            public void onNotification(JSONObject streamingSessionJSON) {
                String url = null;
                int channelNumber;
                String channelListId;

                try {
                    // A notification must carry channelNumber, channelListId and
                    // _links.stream.href; any missing key is reported as ErrorBadResponse.
                    JSONObject linksJson = streamingSessionJSON.getJSONObject("_links");
                    channelNumber = streamingSessionJSON.getInt("channelNumber");
                    channelListId = streamingSessionJSON.getString("channelListId");
                    url = linksJson.getJSONObject("stream").getString("href");
                } catch (JSONException e) {
                    sessionError(ErrorBadResponse);
                    e.printStackTrace();
                    return;
                }

                // Looks up the channel by its list id and number.
                Channel ch = MasterController.getInstance().getChannelsRepository().findChannel(channelListId,channelNumber);

                if (ch.isRadio()){
                    // Passes 403 so that the mapping below yields ErrorDisallow; no URL is
                    // reported for a radio channel.
                    sessionError(403);
                } else if (url != null) {
                    if (_sessionURL == null) {
                        _sessionListener.onSessionDone(url);
                    } else {
                        _sessionListener.onChannelSwitch(ch,url);
                    }
                    _sessionURL = url;
                }
            }

            @Override
            public void onError(int httpCode) {
                sessionError(httpCode);
            }
        }, "PushLiveStreaming");

        _currentStreamPushEvent.start();
    }


    /**
     * Maps the HTTP code: 403 becomes ErrorDisallow, 409 becomes ErrorConflict, 404 becomes
     * ErrorNotFound, and anything else becomes ErrorTransport.
     */
    protected void sessionError(int HTTPcode) {
        int error = -1;

        switch (HTTPcode) {
            case 403:
                error = MirrorStreamingSession.ErrorDisallow;
                break;

            case 409:
                error = MirrorStreamingSession.ErrorConflict;
                break;

            case 404:
                error = MirrorStreamingSession.ErrorNotFound;
                break;

            default:
                Log.d(MirrorStreamingSession.TAG, "Unknown session error " + HTTPcode);
                error = MirrorStreamingSession.ErrorTransport;
                break;
        }

        Log.d(MirrorStreamingSession.TAG, "Session error " + error);
        _sessionListener.onSessionError(error);
    }

    @Override
    public void switchCurrentChannel() {
        // Re-reports the last known URL with the repository's current channel without any request;
        // before the first notification that URL is null.
        _sessionListener.onChannelSwitch(MasterController.getInstance().getChannelsRepository().getCurrentChannel(),_sessionURL);
    }

    @Override
    public void switchChannel(Channel channel) {
        // Reports nothing by itself; the new URL reaches the listener only through a later
        // notification.
        MasterController.getInstance().doSwitchChannel(channel);
        if (_currentStreamPushEvent == null || !_currentStreamPushEvent.isActive()) {

            // Restart the push session after a short delay.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    MirrorStreamingSession.this.createSession();
                }
            }, 2000);
        }
    }

    @Override
    public void closeSession() {
        // Relies on the client that the constructor created; once the URL is cleared, the next
        // notification counts as a new session again.
        _currentStreamPushEvent.stop();
        _sessionURL = null;
    }
}
