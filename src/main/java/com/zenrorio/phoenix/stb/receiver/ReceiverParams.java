/*
 * Builds the request paths and Command objects for talking to a receiver over HTTP, and records
 * the receiver's model, software version and features. Each instance is fixed to one
 * ProtocolVersion. Most path helpers put a version segment from getProtocolString in front
 * ("v1.2/", "v1.3/", or nothing for v10), and several throw
 * UndefinedInCurrentProtocolVersionException for v10. getMeta and getStreamingMeta return a
 * CommandSequence of probe commands, and their handlers fill _features through addFeature. The
 * is...Avalible checks read that set afterwards, so they only reflect probes that have already
 * succeeded. The static helpers walk all ProtocolVersion values in declaration order, so a caller
 * can step from the top version down to the next fallback.
 */
package com.zenrorio.phoenix.stb.receiver;

import android.util.Log;

import com.zenrorio.phoenix.Channel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverParams {
    private static final String TAG = ReceiverParams.class.getSimpleName();
    /**
     * Holds every ProtocolVersion in enum declaration order. Index 0 is the top version, and each
     * following entry is the next fallback.
     */
    private static final ArrayList<ProtocolVersion> _protocolVersionStack = new ArrayList<ProtocolVersion>(Arrays.asList(ProtocolVersion.values()));
    /**
     * Default software version, kept until a meta response supplies softwareVersion.
     */
    public static final String OLD_SW_VERSION = "2.4";
    /* special paths */
    private static final String URL_PING = "/ping";
    /**
     * Version-check paths, also used by getUrlMeta. They are used as they stand, without a version
     * prefix.
     */
    private static final String URL_META_V12 = "/meta-info.json";
    private static final String URL_RECEIVER_INFO_V13 = "/v1.3/receiver-info";
    /* metadata fields */
    protected static final String FEATURE_STREAMING = "streaming";
    protected static final String FEATURE_LIVE_STREAMING = "live_streaming";
    protected static final String FEATURE_INDEPENDENT_STREAMING = "independent_streaming";
    protected static final String FEATURE_MEDIA_SERVER = "mediaServer";
    protected static final String FEATURE_RECORDER = "recorder";
    protected static final String FEATURE_RECORD_SCHEDULING = "record_scheduling";
    protected static final String FEATURE_VIEW_SCHEDULING = "view_scheduling";
    /* protocol dependent paths */
    private static final String URL_PAD_KEY_SUFFIX = "input/events";
    /**
     * v10 key presses go to "/keys" with no version segment. Later versions use the input/events
     * suffix.
     */
    private static final String URL_PAD_KEY_V10_SUFFIX = "keys";
    private static final String URL_ON_AIR_STREAMING_SESSION_SUFFIX = "streaming/sessions";
    /**
     * The live variant is what the mirror-streaming probe sends OPTIONS to.
     */
    private static final String URL_ON_AIR_STREAMING_SESSION_LIFE_SUFFIX = "streaming/sessions/live";
    private static final String URL_CURRENT_CHANNEL_SUFFIX = "channels/current";
    /**
     * Reading the current channel and switching channels share one path. The switch is sent as a
     * PUT.
     */
    private static final String URL_CHANNEL_SWITCH_SUFFIX = "channels/current";
    private static final String URL_SCHEDULE_REC_SUFFIX = "schedule/records";
    private static final String URL_SCHEDULE_VIEW_SUFFIX = "schedule/viewings";
    private static final String URL_EPG_SUFFIX = "epg/current-following";
    private static final String URL_CHANNEL_EPG_SUFFIX = "epg/schedule";
    private static final String URL_MEDIA_RECORDS_SUFFIX = "media/records";
    private static final String URL_MEDIA_MOVIES_SUFFIX = "media/movies";
    private static final String URL_CHANNELS_LIST_SUFFIX = "channels";
    /**
     * Stays empty unless a meta response contains modelName.
     */
    private String _recevierModel = "";
    private String _receiverSoftwareVersion = OLD_SW_VERSION;
    /**
     * Filled only by addFeature. Nothing in this class removes entries, so a feature stays set
     * once any probe succeeds.
     */
    protected HashSet<String> _features = new HashSet<String>();

    /**
     * Header names for conditional GETs. conditionalGetTimeHeaderStr picks the v13 one for v13 and
     * this one for every other version.
     */
    protected final static String CONDITIONAL_GET_TIME_HEADER_12 = "Date";
    public static final String CONDITIONAL_GET_TIME_HEADER_13 = "Last-Modified";

    private ProtocolVersion _protcolVersion;

    /**
     * Returns the path to probe for a given version: "/v1.3/receiver-info", "/meta-info.json" or
     * "/ping". Any other enum value gives an empty string.
     */
    public static String getVersionCheckUrl(ProtocolVersion ver) {
        switch (ver) {
            case v13:
                return URL_RECEIVER_INFO_V13;
            case v12:
                return URL_META_V12;
            case v10:
                return URL_PING;
            default:
                return "";
        }
    }

    /**
     * Returns the same static list that getTopProtocolVersion and getNextProtocolVersion read, so
     * a change made through it affects them too.
     */
    public static ArrayList<ProtocolVersion> getProtocolsList() {
        return _protocolVersionStack;
    }

    public ReceiverParams(ProtocolVersion ver) {
        _protcolVersion = ver;
    }

    /**
     * Sequence without the streaming-meta GET. For v13 it probes streaming sessions, media movies
     * and media records.
     */
    protected CommandSequence getMeta(final Controller controller) throws UndefinedInCurrentProtocolVersionException {
        return getMetaCommon(controller, false);
    }

    /**
     * Sequence for v13 that probes streaming sessions, reads receiver-info and probes live
     * streaming. For v12 it gives the same single meta GET as getMeta.
     */
    protected CommandSequence getStreamingMeta(final Controller controller) throws UndefinedInCurrentProtocolVersionException {
        return getMetaCommon(controller, true);
    }

    /**
     * Only builds the commands; their handlers run when the controller executes the sequence. The
     * v13 probes follow the same order as the addCommand calls. For v10 or any other version it
     * throws instead of returning an empty sequence.
     */
    protected CommandSequence getMetaCommon(final Controller controller, boolean withStreaming) throws UndefinedInCurrentProtocolVersionException {
        Command command = null;
        CommandSequence seq = new CommandSequence(controller);
        switch (_protcolVersion) {
            case v13:
                // Always first for v13. It cannot throw here, because getUrlOnAirStreamingSession
                // only rejects v10.
                seq.addCommand(checkReceiverIsStreaming());
                if (withStreaming) {
                    command = new Command(HttpMethod.GET, getUrlMeta(), new CommandHandler() {

                        @Override
                        public void OnOk(CommandResult result) {
                            try {
                                // A parse error is logged and swallowed, so the model and version
                                // keep their previous values.
                                JSONObject obj = new JSONObject(result._data);
                                if (obj.has("modelName"))
                                    setReceiverModel(obj.getString("modelName"));
                                if (obj.has("softwareVersion")) {
                                    setReceiverSoftwareVersion(obj.getString("softwareVersion"));
                                    // The version is stored both here and on the controller's
                                    // receiver, so the two stay in step.
                                    controller._receiver.setSwVersion(obj.getString("softwareVersion"));
                                }
                                Log.d(TAG, "Receiver model " + getReceiverModel() + " v." + getReceiverSoftwareVersion());
                            } catch (Exception ex) {
                                Log.d(TAG, "Failed to parse meta", ex);
                            }
                        }

                    });
                    seq.addCommand(command);
                    seq.addCommand(checkReceiverIsMirrorStreaming());
                } else {
                    seq.addCommand(checkReceiverIsMediaMovies());
                    seq.addCommand(checkReceiverIsMediaRecorder());
                }
                break;
            case v12:
                command = new Command(HttpMethod.GET, getUrlMeta(), new CommandHandler() {

                    @Override
                    public void OnOk(CommandResult result) {
                        try {
                            JSONObject obj = new JSONObject(result._data);
                            // getJSONArray throws if "features" is absent or not an array. The
                            // catch below then also skips modelName and softwareVersion.
                            JSONArray arr = obj.getJSONArray("features");
                            if (arr != null) for (int i=0; i < arr.length(); i++) {
                                // Feature names from the array are added as given. Any that match
                                // the FEATURE_ constants enable the matching checks.
                                addFeature(arr.getString(i));
                            }
                            if (obj.has("modelName"))
                                setReceiverModel(obj.getString("modelName"));
                            if (obj.has("softwareVersion")) {
                                setReceiverSoftwareVersion(obj.getString("softwareVersion"));
                                controller._receiver.setSwVersion(obj.getString("softwareVersion"));
                            }
                            Log.d(TAG, "Receiver model " + getReceiverModel() + " v." + getReceiverSoftwareVersion());
                        } catch (Exception ex) {
                            Log.d(TAG, "Failed to parse meta", ex);
                        }
                    }

                });
                seq.addCommand(command);
                break;
            default:
                throw new UndefinedInCurrentProtocolVersionException();
        }

        return seq;
    }

    /**
     * Any OK reply to OPTIONS marks basic streaming. If the reply's Allow header value also
     * contains POST, the receiver is marked as supporting independent streaming too.
     */
    private Command checkReceiverIsStreaming() throws UndefinedInCurrentProtocolVersionException {
        return new Command(HttpMethod.OPTIONS, getUrlOnAirStreamingSession(), new CommandHandler() {

            @Override
            public void OnOk(CommandResult result) {
                addFeature(FEATURE_STREAMING);
                if (result._headers.containsKey("Allow") && result._headers.get("Allow").contains("POST"))
                    addFeature(FEATURE_INDEPENDENT_STREAMING);
            }
        });
    }

    private Command checkReceiverIsMirrorStreaming() throws UndefinedInCurrentProtocolVersionException {
        return new Command(HttpMethod.OPTIONS, getLiveStreamSessionURL(), new CommandHandler() {

            @Override
            public void OnOk(CommandResult result) {
                addFeature(FEATURE_LIVE_STREAMING);
            }
        });
    }

    /**
     * Probes the same schedule/records path as checkSchedulingRecords but records
     * FEATURE_RECORDER, which isRecorderAvalible reads.
     */
    private Command checkReceiverIsRecorder() throws UndefinedInCurrentProtocolVersionException {
        return new Command(HttpMethod.OPTIONS, getUrlScheduleRecords(), new CommandHandler() {

            @Override
            public void OnOk(CommandResult result) {
                addFeature(FEATURE_RECORDER);
            }

        });
    }

    /**
     * This and checkReceiverIsMediaMovies both add FEATURE_MEDIA_SERVER, so success of either one
     * enables isMediaAvalible.
     */
    private Command checkReceiverIsMediaRecorder() throws UndefinedInCurrentProtocolVersionException {
        return new Command(HttpMethod.OPTIONS, getUrlMediaRecords(), new CommandHandler() {

            @Override
            public void OnOk(CommandResult result) {
                addFeature(FEATURE_MEDIA_SERVER);
            }

        });
    }

    private Command checkReceiverIsMediaMovies() throws UndefinedInCurrentProtocolVersionException {
        return new Command(HttpMethod.OPTIONS, getUrlMediaMovies(), new CommandHandler() {

            @Override
            public void OnOk(CommandResult result) {
                addFeature(FEATURE_MEDIA_SERVER);
            }

        });
    }

    /**
     * Success marks record scheduling, which isSchedulingRecordsAvalible checks without any
     * version test.
     */
    private Command checkSchedulingRecords() throws UndefinedInCurrentProtocolVersionException {
        return new Command(HttpMethod.OPTIONS, getUrlScheduleRecords(), new CommandHandler() {

            @Override
            public void OnOk(CommandResult result) {
                addFeature(FEATURE_RECORD_SCHEDULING);
            }

        });
    }

    private Command checkSchedulingViewings() throws UndefinedInCurrentProtocolVersionException {
        return new Command(HttpMethod.OPTIONS, getUrlScheduleViewings(), new CommandHandler() {

            @Override
            public void OnOk(CommandResult result) {
                addFeature(FEATURE_VIEW_SCHEDULING);
            }

        });
    }

    /**
     * Returns null when getUrlPing throws, that is, for a version other than v10, v12 or v13.
     */
    protected Command getPing(CommandHandler listener) {
        Command command = null;
        try {
            command = new Command(HttpMethod.OPTIONS, getUrlPing(), listener);
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d(TAG, "getPing", e);
        }
        return command;
    }

    protected Command getMediaRecords(CommandHandler handler) {
        Command command = new Command(HttpMethod.GET, getUrlMediaRecords(), handler);
        return command;
    }

    /**
     * Same request as getMediaRecords, with dateStr handed to Command for a conditional request.
     */
    protected Command getMediaRecordsConditional(CommandHandler handler, String dateStr) {
        Command command = new Command(HttpMethod.GET, getUrlMediaRecords(), handler, dateStr);
        return command;
    }

    protected Command getMediaMovies(CommandHandler handler) {
        Command command = new Command(HttpMethod.GET, getUrlMediaMovies(), handler);
        return command;
    }

    protected Command getMediaMoviesConditional(CommandHandler handler, String dateStr) {
        Command command = new Command(HttpMethod.GET, getUrlMediaMovies(), handler, dateStr);
        return command;
    }

    protected Command getChannelsUpdate(CommandHandler listener) {
        Command msg = new Command(HttpMethod.GET, getUrlChannelsList(), listener);
        // Channel lists get an explicit read timeout of 10000, which is also set on the
        // conditional variant below.
        msg.setHttpReadTimeout(10000);
        return msg;
    }

    protected Command getChannelsConditionUpdate(CommandHandler listener, String getStamp) {
        Command msg = new Command(HttpMethod.GET, getUrlChannelsList(), listener, getStamp);
        msg.setHttpReadTimeout(10000);
        return msg;
    }

    protected Command getSwitchChannel(JSONObject params, CommandHandler handler) {
        Command command = new Command(HttpMethod.PUT, getUrlChannelSwitch(), handler, params);
        return command;
    }

    /**
     * forPr overrides the instance version for the path prefix only. Null means the instance
     * version is used.
     */
    protected Command getStreamingSessionUpdate(int sessionId, JSONObject params, CommandHandler handler, ProtocolVersion forPr) {
        Command command = new Command(HttpMethod.PUT, getUrlStreamingSessionUpdate(sessionId, forPr), handler, params);
        return command;
    }

    /**
     * POSTs the channel's list id and number to start a session. The pin is attached only when
     * non-empty, and the read timeout is 25000. Returns null if the instance version is v10, even
     * when forPr is given, or if building the JSON fails.
     */
    protected Command getQueryStreamingSession(CommandHandler handler, StbChannel ch, ProtocolVersion forPr, final String pin) {
        Command command = null;
        try {
            JSONObject jsoChannel = new JSONObject();
            jsoChannel.put("channelListId", ch.getListId());
            jsoChannel.put("channelNumber", ch.getNumber());

            command = new Command(HttpMethod.POST, getUrlOnAirStreamingSession(forPr), handler, jsoChannel);
            if (pin != null && !pin.isEmpty())
                command._autorizationCode = pin;
            command.setHttpReadTimeout(25000);
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d(TAG, "getQueryStreamingSession", e);
        } catch (JSONException e) {
            Log.e(TAG, "Query session", e);
        }
        return command;
    }

    /**
     * DELETE on ".../streaming/sessions/<id>" with no handler. Returns null for v10 instances.
     */
    protected Command getDeleteStreamingSession(int sessionId, ProtocolVersion forPr) {
        Command command = null;
        try {
            command = new Command(HttpMethod.DELETE, getUrlOnAirStreamingSession(forPr) + "/" + sessionId);
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d(TAG, "getDeleteStreamingSession", e);
        }
        return command;
    }

    protected Command getInfoStreamingSession(int sessionId, CommandHandler handler, ProtocolVersion forPr) {
        Command command = null;
        try {
            command = new Command(HttpMethod.GET, getUrlOnAirStreamingSession(forPr)+ "/" + sessionId, handler);
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d(TAG, "getInfoStreamingSession", e);
        }
        return command;
    }

    /**
     * Push notifications start for every version except v10.
     */
    public void pushNotificationStartQuery() {
        if (getProtocolVersion() != ProtocolVersion.v10)
            MasterController.getInstance().startPushNotification();
    }

    public String getUrlOnAirStreamingSession() throws UndefinedInCurrentProtocolVersionException {
        return getUrlOnAirStreamingSession(null);
    }

    /**
     * The v10 check uses the instance version, not forPr. For example, a v13 instance gives
     * "/v1.3/streaming/sessions" with forPr null, and "/v1.2/streaming/sessions" with forPr v12.
     */
    public String getUrlOnAirStreamingSession(ProtocolVersion forPr) throws UndefinedInCurrentProtocolVersionException {
        if (_protcolVersion == ProtocolVersion.v10) {
            throw new UndefinedInCurrentProtocolVersionException("getUrlOnAirStreamingSession");
        }
        return "/" + getProtocolString(true, forPr) + URL_ON_AIR_STREAMING_SESSION_SUFFIX;
    }

    /**
     * No v10 check here: for v10 the result is "/streaming/sessions/live".
     */
    public String getLiveStreamSessionURL() {
        return "/" + getProtocolString(true) + URL_ON_AIR_STREAMING_SESSION_LIFE_SUFFIX;
    }

    public String getUrlScheduleRecords() throws UndefinedInCurrentProtocolVersionException {
        if (_protcolVersion == ProtocolVersion.v10) {
            throw new UndefinedInCurrentProtocolVersionException("getUrlScheduleRecords");
        }
        return "/" + getProtocolString(true) + URL_SCHEDULE_REC_SUFFIX;
    }

    public String getUrlMediaRecords() {
        return "/" + getProtocolString(true) + URL_MEDIA_RECORDS_SUFFIX;
    }

    public String getUrlMediaMovies() {
        return "/" + getProtocolString(true) + URL_MEDIA_MOVIES_SUFFIX;
    }

    /**
     * Gives "/keys" for v10, "/v1.2/input/events" for v12 and "/v1.3/input/events" for v13. The
     * v13 case runs into default, which only breaks, so the assigned path stands. Any other
     * version gives "".
     */
    public String getUrlPadKey() {
        String url = "";
        switch (_protcolVersion) {
            case v10:
                url = "/" + URL_PAD_KEY_V10_SUFFIX;
                break;
            case v12:
                url = "/" + getProtocolString(true) + URL_PAD_KEY_SUFFIX;
                break;
            case v13:
                url = "/" + getProtocolString(true) + URL_PAD_KEY_SUFFIX;
            default:
                break;
        }
        return url;
    }

    public String getUrlEpg() throws UndefinedInCurrentProtocolVersionException {
        if (_protcolVersion == ProtocolVersion.v10) {
            throw new UndefinedInCurrentProtocolVersionException("getUrlEpg");
        }
        return "/" + getProtocolString(true) + URL_EPG_SUFFIX;
    }

    public String getUrlChannelEpg() throws UndefinedInCurrentProtocolVersionException {
        if (_protcolVersion == ProtocolVersion.v10) {
            throw new UndefinedInCurrentProtocolVersionException("getUrlChannelEpg");
        }
        return "/" + getProtocolString(true) + URL_CHANNEL_EPG_SUFFIX;
    }

    public String getUrlCurrentChannel() throws UndefinedInCurrentProtocolVersionException {
        if (_protcolVersion == ProtocolVersion.v10) {
            throw new UndefinedInCurrentProtocolVersionException("getUrlCurrentChannel");
        }
        return "/" + getProtocolString(true) + URL_CURRENT_CHANNEL_SUFFIX;
    }

    /**
     * No v10 check, so for v10 this is "/channels/current".
     */
    public String getUrlChannelSwitch() {
        return "/" + getProtocolString(true) + URL_CHANNEL_SWITCH_SUFFIX;
    }

    /**
     * Not guarded for v10. A v10 instance with forPr null and session 5 gives
     * "/streaming/sessions/5".
     */
    public String getUrlStreamingSessionUpdate(int sessionId, ProtocolVersion forPr) {
        return "/" +  getProtocolString(true, forPr) + URL_ON_AIR_STREAMING_SESSION_SUFFIX +  "/" + sessionId;
    }

    public String getUrlScheduleViewings() throws UndefinedInCurrentProtocolVersionException {
        if (_protcolVersion == ProtocolVersion.v10) {
            throw new UndefinedInCurrentProtocolVersionException("getUrlScheduleViewings");
        }

        return "/" + getProtocolString(true) + URL_SCHEDULE_VIEW_SUFFIX;
    }

    /**
     * v10 and v12 share "/ping". v13 pings the bare version root "/v1.3", built without a trailing
     * slash.
     */
    public String getUrlPing() throws UndefinedInCurrentProtocolVersionException {
        switch (_protcolVersion) {
            case v10:
                return URL_PING;
            case v12:
                return URL_PING;
            case v13:
                return "/" + getProtocolString(false);
            default:
                throw new UndefinedInCurrentProtocolVersionException("getUrlPing");
        }
    }

    public String getUrlChannelsList() {
        return "/" + getProtocolString(true) + URL_CHANNELS_LIST_SUFFIX;
    }

    public String getUrlMeta() throws UndefinedInCurrentProtocolVersionException {
        switch (_protcolVersion) {
            case v12:
                return URL_META_V12;
            case v13:
                return URL_RECEIVER_INFO_V13;
            default:
                throw new UndefinedInCurrentProtocolVersionException();
        }
    }

    /**
     * The set ignores duplicates, but the log line is written on every call.
     */
    public void addFeature(String featureId) {
        Log.d(TAG, "added feature " + featureId);
        _features.add(featureId);
    }

    /**
     * v13 and any other version get streaming protocol 1.
     */
    public int getActualStreamingProtocol() {
        // v12 and v10 use streaming protocol 2
        return (_protcolVersion == ProtocolVersion.v12 || _protcolVersion == ProtocolVersion.v10) ? 2 : 1;
    }

    /**
     * v10 expects the key "channelList" where later versions use "channelListId". On a
     * JSONException the object is returned as far as it was filled.
     */
    public JSONObject getJSONObjectForChannelSwitch(StbChannel channel) {
        JSONObject result = new JSONObject();
        try {
            if (_protcolVersion == ProtocolVersion.v10) {
                result.put("channelList", channel.getListId());
                result.put("channelNumber", channel.getNumber());
            } else {
                result.put("channelListId", channel.getListId());
                result.put("channelNumber", channel.getNumber());
            }
        } catch (JSONException e) {
            Log.d(TAG, "getJSONObjectForChannelSwitch", e);
        }
        return result;
    }

    /**
     * Both branches pass a null handler. For v10 the body is the button code as a JSON string
     * literal, quotes included, sent as raw bytes. For later versions it is an object with the
     * code under "key".
     */
    public Command getKeyCommand(RemoteButton button) {
        Command command = null;

        if (_protcolVersion == ProtocolVersion.v10)
            command = new Command(HttpMethod.POST, getUrlPadKey(), null, JSONObject.quote(RemoteButton.getButtonCode(button)).getBytes());
        else {
            JSONObject json = new JSONObject();
            try {
                json.put("key", RemoteButton.getButtonCode(button));
            } catch (JSONException e) {
                Log.d(TAG, "getKeyCommand", e);
            }
            command = new Command(HttpMethod.POST, getUrlPadKey(), null, json);
        }
        return command;
    }

    private String getProtocolString(boolean withSlash) {
        return getProtocolString(withSlash, null);
    }
    /**
     * forPr, when not null, replaces the instance version. For example, v12 with withSlash true
     * gives "v1.2/", and v13 with false gives "v1.3". v10 and unknown versions give "" whatever
     * the slash flag.
     */
    private String getProtocolString(boolean withSlash, ProtocolVersion forPr) {
        String protocolSting = "";
        String slash = (withSlash == true) ? "/" : "";
        ProtocolVersion verToParse = (forPr == null) ? _protcolVersion : forPr;
        switch (verToParse) {
            case v10:
                protocolSting = "";
                break;
            case v12:
                protocolSting = "v1.2" + slash;
                break;
            case v13:
                protocolSting = "v1.3" + slash;
                break;
            default:
                break;
        }
        return protocolSting;
    }

    /**
     * Only versions after v10 support time-stamped channel updates.
     */
    public boolean isUpdateChannelsTime() {
        return (_protcolVersion != ProtocolVersion.v10);
    }

    public ProtocolVersion getProtocolVersion() {
        return _protcolVersion;
    }

    public void setReceiverSoftwareVersion(String ver) {
        _receiverSoftwareVersion = ver;
    }

    public String getReceiverSoftwareVersion() {
        return _receiverSoftwareVersion;
    }

    public void setReceiverModel(String model) {
        _recevierModel = model;
    }

    public String getReceiverModel() {
        return _recevierModel;
    }

    /**
     * True if either streaming probe has succeeded, provided the version is not v10.
     */
    public boolean isStreamingAvailible() {
        return _protcolVersion != ProtocolVersion.v10 && ( _features.contains(FEATURE_STREAMING) || _features.contains(FEATURE_LIVE_STREAMING) );
    }

    public boolean isMirrorStreamingAvalible() {
        return _protcolVersion != ProtocolVersion.v10 && (_features.contains(FEATURE_LIVE_STREAMING));
    }

    /**
     * v13 needs the independent feature, set from the Allow header. v12 accepts plain "streaming"
     * from the meta features array. v10 is always false.
     */
    public boolean isIndependentStreamingAvalible() {
        boolean isFeatureFound = false;
        switch (_protcolVersion) {
            case v13:
                isFeatureFound = _features.contains(FEATURE_INDEPENDENT_STREAMING);
                break;
            case v12:
                isFeatureFound = _features.contains(FEATURE_STREAMING);
                break;
        }
        return isFeatureFound;
    }

    public boolean isRecorderAvalible() {
        return _protcolVersion != ProtocolVersion.v10 && _features.contains(FEATURE_RECORDER);
    }

    public boolean isMediaAvalible() {
        return _protcolVersion != ProtocolVersion.v10 && _features.contains(FEATURE_MEDIA_SERVER);
    }

    /**
     * No version test here or in the next method. They depend only on the feature set.
     */
    public boolean isSchedulingRecordsAvalible() {
        return _features.contains(FEATURE_RECORD_SCHEDULING);
    }

    public boolean isSchedulingViewingsAvalible() {
        return _features.contains(FEATURE_VIEW_SCHEDULING);
    }

    /**
     * Writes the three SNT fields as a small JSON object, URL-encodes it as UTF-8 and appends it
     * as channelId. For example, values 1, 2 and 3 give
     * "/v1.3/epg/schedule?channelId=%7B%22s%22%3A1%2C%22n%22%3A2%2C%22t%22%3A3%7D". For v10 the
     * path part is "" because getUrlChannelEpg throws.
     */
    protected String getChannelEpgURL(Channel ch) {
        SNT snt = ch.getSNT();
        StringBuilder strbChannel = new StringBuilder();
        strbChannel.append("{").append("\"s\":").append(snt._s).append(",");
        strbChannel.append("\"n\":").append(snt._n).append(",");
        strbChannel.append("\"t\":").append(snt._t).append("}");
        String data = strbChannel.toString();
        try {
            data = URLEncoder.encode(strbChannel.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "getChannelEpgURL", e);
        }
        String url = "";
        try {
            url = getUrlChannelEpg();
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d(TAG, "getChannelEpgURL", e);
        }
        return url + "?channelId=" + data;
    }

    public Command getChannelEpg(Channel ch, CommandHandler listener) {
        String url = getChannelEpgURL(ch);
        Log.d(TAG, "CHANNEL_EPG_REQUEST " + url);
        Command command = new Command(HttpMethod.GET, url, listener);
        return command;
    }

    /**
     * The first enum value declared is treated as the newest protocol to try.
     */
    public static ProtocolVersion getTopProtocolVersion() {
        return getProtocolsList().get(0);
    }

    /**
     * For the last entry it returns null, which ends the fallback. A version not in the list gives
     * index -1, so the first entry is returned.
     */
    public static ProtocolVersion getNextProtocolVersion(ProtocolVersion ver) {
        int currentIndex = _protocolVersionStack.indexOf(ver);
        return ( (currentIndex == _protocolVersionStack.size() - 1) ? null : _protocolVersionStack.get(currentIndex + 1));
    }

    /**
     * Only v13 uses Last-Modified. v12 and v10 use Date.
     */
    public String conditionalGetTimeHeaderStr() {
        return (_protcolVersion == ProtocolVersion.v13) ? CONDITIONAL_GET_TIME_HEADER_13 : CONDITIONAL_GET_TIME_HEADER_12;
    }

}
