/*
 * Specialises the independent session for HLS playback. Once a session id exists, setupSession
 * asks MasterController for the session info and takes the stream link from its JSON, and
 * getStreamingURL signs that link with a token. The token is the lowercase hex SHA-256 of the
 * session's Date header plus a fixed suffix, so it depends on _date being set during creation.
 * Session completion and channel switches go straight to the listener.
 */
package com.zenrorio.smotritv.tv_streaming.streaming_session;

import android.util.Log;

import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.CommandHandler;
import com.zenrorio.smotritv.receiver.CommandResult;
import com.zenrorio.smotritv.receiver.MasterController;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class HLSIndependentStreamingSession extends IndependentStreamingSession {

    /**
     * Playlist link taken from the session info; it stays empty until setup succeeds and is
     * emptied again by closeSession.
     */
    protected String _streamUrl = "";

    public HLSIndependentStreamingSession(Channel channel, SessionListener listener) {
        super(channel, listener);
    }

    @Override
    public void closeSession() {
        super.closeSession();
        _streamUrl = "";
    }

    @Override
    protected void setupSession(final SetupCallback callback) {

        Log.d(TAG, "Get session info for id " + _sessionId);
        // Runs after the base class has moved to SessionSetup; on success the callback lets the
        // base class become Working.
        MasterController.getInstance().doInfoStreamingSession(_sessionId, new CommandHandler() {
            @Override
            public void OnOk(CommandResult result) {
                try {
                    JSONObject obj = new JSONObject(result._data);

                    // Expects the JSON path _links.stream.href; any missing key throws and is
                    // reported as ErrorBadResponse.
                    _streamUrl = obj.getJSONObject("_links").getJSONObject("stream").getString("href");
                    Log.d(TAG, "Session playlist url " + _streamUrl);
                    callback.onSetupFinished();
                } catch (Exception e) {
                    Log.d(TAG, "Playlist get error", e);
                    sessionError(ErrorBadResponse);
                }
            }

            @Override
            public void OnError(CommandResult result) {
                Log.d(TAG, "Failed to get session info. " + result._data);
                sessionError(ErrorTransport);
            }
        });
    }

    @Override
    protected String getStreamingURL() {

        // _date is the raw Date header value from session creation, so the token changes with each
        // new session.
        String input = _date + "STREAMING_TOKEN_SALT";
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "No such algorithm", e);
            // Returns an empty URL instead of throwing if the hash algorithm is unavailable.
            return "";
        }

        byte[] result;
        try {
            result = digest.digest(input.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "Unsupported encoding", e);
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lowercase hex digits, so the 32-byte digest gives a 64-character
        // token; for example, byte 0x0a becomes "0a".
        for (byte b : result)
            sb.append(String.format("%02x", b));

        String messageDigest = sb.toString();

        // The signed link is passed to MasterController, and its result is returned unchanged.
        String streamingURL = MasterController.getInstance().getStreamingURL(_streamUrl +
                "?token=" + messageDigest);

        return streamingURL;
    }

    @Override
    public void onSessionDone(String streamMRL) {
        _sessionListener.onSessionDone(streamMRL);
    }

    @Override
    public void onChannelSwitchedOk(Channel ch, String streamMRL) {
        _sessionListener.onChannelSwitch(ch, streamMRL);
    }
}
