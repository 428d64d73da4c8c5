/*
 * Specialises the independent streaming session for HLS. setupSession asks MasterController for
 * session info, takes the playlist link from the JSON reply into _streamUrl and then calls the
 * setup callback. Once the session is established, the playlist URL with an appended token is
 * passed to onSessionDone. Replies arriving after the session is back in NoSession only close it,
 * and closeSession clears _streamUrl.
 */
package com.zenrorio.phoenix.stb.tv_streaming.streaming_session;

import android.util.Log;

import com.zenrorio.phoenix.stb.receiver.CommandHandler;
import com.zenrorio.phoenix.stb.receiver.CommandResult;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.ProtocolVersion;
import com.zenrorio.phoenix.stb.receiver.StbChannel;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class HLSIndependentStreamingSession extends IndependentStreamingSession {

    /**
     * Empty until setupSession receives the playlist link; reset by closeSession.
     */
    protected String _streamUrl = "";

    public HLSIndependentStreamingSession(StbChannel channel, SessionListener listener)
    {
        super(channel, listener);
    }

    public HLSIndependentStreamingSession(StbChannel channel, SessionListener listener, ProtocolVersion protocolVersion)
    {
        super(channel, listener, protocolVersion);
    }

    @Override
    public void closeSession() {
        super.closeSession();

        _streamUrl = "";
    }

    @Override
    protected void setupSession(final SetupCallback cb)
    {
        Log.d("StreamingSession", "Get session info for id " + _sessionId);
        MasterController.getInstance().doInfoStreamingSession(_sessionId, new CommandHandler(){
            @Override
            public void OnError(CommandResult result) {
                // The session was closed while the request was pending, so the reply is dropped
                // and no error is raised.
                if(getState() == State.NoSession) {
                    closeSession();
                    return;
                }
                Log.d("StreamingSession", "Failed to get session info. " + result._data);
                // Both failure paths report error code 1.
                sessionError(1);
            }

            @Override
            public void OnOk(CommandResult result) {
                if(getState() == State.NoSession) {
                    closeSession();
                    return;
                }

                try {
                    JSONObject json = new JSONObject(result._data);
                    // Expects a reply shaped like {"_links":{"stream":{"href":...}}}; any missing
                    // key throws and is reported below as sessionError(1).
                    _streamUrl = json.getJSONObject("_links").getJSONObject("stream").getString("href");

                    Log.d("StreamingSession", "Session playlist url " + _streamUrl);
                    cb.onSetupFinished();
                }
                catch(Exception e)
                {
                    Log.d("StreamingSession", "Playlist get error", e);
                    sessionError(1);
                }
            }
        }, protocolVersion);
    }

    @Override
    protected String getStreamingURL()
    {
        // Token is the hex SHA-256 of the session date followed by the salt
        String text = _date + "STREAMING_TOKEN_SALT_PLACEHOLDER";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        }
        catch(NoSuchAlgorithmException e)
        {
            Log.d("StreamingSession", "No such algorithm", e);
            // An empty string is returned instead of a URL when hashing cannot run.
            return "";
        }

        byte[]sha1hash;
        try {
            sha1hash = md.digest(text.getBytes("US-ASCII"));
        }
        catch(UnsupportedEncodingException e)
        {
            Log.d("StreamingSession", "Unsupported encoding", e);
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : sha1hash) {
            // Each byte becomes two lowercase hex digits, e.g. -1 gives "ff", so the 32-byte
            // SHA-256 digest yields 64 characters.
            sb.append(String.format("%02x", b));
        }
        String messageDigest = sb.toString();

        // MasterController turns the tokened playlist path into the full URL.
        String url =  MasterController.getInstance().getStreamingURL(_streamUrl + "?token=" + messageDigest);
        return url;
    }

    @Override
    protected void sessionEstablished()
    {
        super.sessionEstablished();
        // The URL is computed after the parent's establishment handling has run.
        onSessionDone(getStreamingURL());
    }

    @Override
    protected void onChannelSwitchedOk(StbChannel ch, String streamMRL)
    {
        // Runs the parent's switched-ok handling and then the parent's onChannelSwitched with the
        // same channel and stream.
        super.onChannelSwitchedOk(ch, streamMRL);
        super.onChannelSwitched(ch, streamMRL);
    }
}
