/*
 * Maps a chosen receiver protocol version to the HTTP paths, request bodies and Command objects
 * used to talk to the receiver, and records which features the receiver reports. Path builders put
 * a version segment from getProtocolString in front of each suffix: "/v1.3/" for v13, "/v1.2/" for
 * v12 and nothing for v10. Several builders throw UndefinedInCurrentProtocolVersionException where
 * v10 has no such path. Features go into the shared _features set, filled either by parsing the
 * v12 meta document or by the v13 OPTIONS probes assembled in getMeta. The is...Avalible checks
 * read that set, so they only turn true after those commands succeed. Static helpers walk the
 * enum's version list so a caller can try versions in turn.
 */
package com.zenrorio.smotritv.receiver;

import com.zenrorio.phoenix.stb.receiver.SNT;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverParams{

	private final static String TAG = ReceiverParams.class.getSimpleName();
	/**
	 * Response header names for the conditional-GET timestamp; conditionalGetTimeHeaderStr picks
	 * the _13 name for v13 and the _12 name for every other version.
	 */
	protected final static String CONDITIONAL_GET_TIME_HEADER_12 = "Date";
	public final static String CONDITIONAL_GET_TIME_HEADER_13 = "Last-Modified";
    /**
     * Feature keys stored in _features; they come from the v12 meta "features" array or are added
     * by the v13 probe handlers.
     */
    protected final static String FEATURE_LIVE_STREAMING = "live_streamin";
    protected final static String FEATURE_INDEPENDENT_STREAMING = "live_streamin";
    protected final static String FEATURE_RECORDER = "recorder";
    protected final static String FEATURE_MEDIA_SERVER = "mediaServer";
    protected final static String FEATURE_STREAMING = "streaming";
    protected final static String FEATURE_RECORD_SCHEDULING = "record_scheduling";
    protected final static String FEATURE_VIEW_SCHEDULING = "view_scheduling";

	/**
	 * These probe paths carry their own leading slash and no version segment. The suffixes below
	 * are appended after "/" plus getProtocolString(true).
	 */
	private final static String URL_PING = "/ping";
	private final static String URL_META_V12 = "/meta-info.json";
	private final static String URL_RECEIVER_INFO_V13 = "/v1.3/receiver-info";

	private final static String URL_CHANNELS_LIST_SUFFIX = "channels";
	private final static String URL_PAD_KEY_V10_SUFFIX = "keys";
	private final static String URL_PAD_KEY_SUFFIX = "input/events";
	private final static String URL_CHANNEL_SWITCH_SUFFIX = "channels/current";

	private final static String URL_MEDIA_MOVIES_SUFFIX = "media/movies";
	private final static String URL_MEDIA_RECORDS_SUFFIX = "media/records";

	private final static String URL_ON_AIR_STREAMING_SESSION_SUFFIX = "streaming/sessions";
	private final static String URL_ON_AIR_STREAMING_SESSION_LIFE_SUFFIX = "streaming/sessions/live";

	private final static String URL_SCHEDULE_REC_SUFFIX = "schedule/records";
	private final static String URL_SCHEDULE_VIEW_SUFFIX = "schedule/viewings";
	private final static String URL_EPG_SUFFIX = "epg/current-following";
	private final static String URL_CHANNEL_EPG_SUFFIX = "epg/schedule";
	private final static String URL_CURRENT_CHANNEL_SUFFIX = "channels/current";

	/**
	 * Every ProtocolVersion in enum declaration order; getTopProtocolVersion returns index 0 and
	 * getNextProtocolVersion steps forward from there. The list is static and getProtocolsList
	 * returns it directly, so changing it changes the fallback order for all instances.
	 */
	private final static ArrayList<ProtocolVersion> _protocolVersionStack = new ArrayList<ProtocolVersion>( Arrays.asList(ProtocolVersion.values()));

	/**
	 * Fixed at construction; every URL, body format and feature check branches on it.
	 */
	private ProtocolVersion _protcolVersion;

	private String _recevierModel = "";

	private String _receiverSoftwareVersion = "";

	/**
	 * Features reported by the receiver. As a set it ignores repeats, so probes that succeed twice
	 * add a name once. It starts empty, so every feature check is false until getMeta's commands
	 * have succeeded.
	 */
	protected HashSet<String> _features = new HashSet<String>();

	public ReceiverParams( ProtocolVersion versionToUse ) {
		_protcolVersion = versionToUse;
	}

	/**
	 * Returns the path used to test whether the receiver speaks the given version; a value outside
	 * the three cases gives an empty string.
	 */
	public static String getVersionCheckUrl(ProtocolVersion version) {
		String protocolCheckUrl ="";
		switch (version) {
			case v10:
				protocolCheckUrl = URL_PING;
				break;
			case v12:
				protocolCheckUrl = URL_META_V12;
				break;
			case v13:
				protocolCheckUrl = URL_RECEIVER_INFO_V13;
				break;
		}
		return protocolCheckUrl;
	}
	
	public static ProtocolVersion getTopProtocolVersion() {
		return getProtocolsList().get(0);
	}
	
	/**
	 * Returns the entry after the given version, or null when it is the last one, meaning there is
	 * no further fallback. A version not in the list gives index -1, which also differs from
	 * size-1, so the first entry is returned.
	 */
	public static ProtocolVersion getNextProtocolVersion(ProtocolVersion version) {
		ProtocolVersion nextProtocol = null;
		
		int i = _protocolVersionStack.indexOf( version );
		
		if ( i != _protocolVersionStack.size() - 1 ) {
			nextProtocol = _protocolVersionStack.get( i + 1 );
		}
		
		return nextProtocol;
	}

	public String conditionalGetTimeHeaderStr() {
		return (_protcolVersion == ProtocolVersion.v13) ? CONDITIONAL_GET_TIME_HEADER_13 : CONDITIONAL_GET_TIME_HEADER_12;
	}
	
	public static ArrayList<ProtocolVersion> getProtocolsList() {
		return _protocolVersionStack;
	}

	/**
	 * Only v12 and v13 have a meta path; v10 or any other value throws.
	 */
	public String getUrlMeta() throws UndefinedInCurrentProtocolVersionException {
		String res;
		switch ( _protcolVersion ) {
			case v12:
				res = URL_META_V12;
				break;
			case v13:
				res = URL_RECEIVER_INFO_V13;
				break;
			default:
				throw new UndefinedInCurrentProtocolVersionException();
		}
		return res;
	}


	/**
	 * v10 and v12 share /ping, while v13 probes its version root, "/v1.3" with no trailing slash.
	 */
	public String getUrlPing() throws UndefinedInCurrentProtocolVersionException {
		String url;
		switch ( _protcolVersion ) {
			case v10:
			case v12:
				url = URL_PING;
				break;
			case v13:
				url = "/" + getProtocolString(false);
				break;
			default:
				throw new UndefinedInCurrentProtocolVersionException( "getUrlPing" );
		}
		return url;
	}

	/**
	 * Example: v12 gives "/v1.2/channels" and v10 gives "/channels".
	 */
	public String getUrlChannelsList() {
		return "/" + getProtocolString(true) + URL_CHANNELS_LIST_SUFFIX;
	}

	public String getLiveStreamSessionURL() {
		return "/" + getProtocolString(true) + URL_ON_AIR_STREAMING_SESSION_LIFE_SUFFIX;
	}

	public String getUrlMediaRecords() {
		return "/" + getProtocolString(true) + URL_MEDIA_RECORDS_SUFFIX;
	}

	public String getUrlMediaMovies() {
		return "/" + getProtocolString(true) + URL_MEDIA_MOVIES_SUFFIX;
	}


	/**
	 * v12 and v13 use input/events under their version prefix, and v10 uses the unversioned
	 * "/keys". Any other value falls through the switch and yields an empty string.
	 */
	public String getUrlPadKey() {
		String url="";
		switch ( _protcolVersion ) {
		case v12:
		case v13:
			url = "/" + getProtocolString(true) + URL_PAD_KEY_SUFFIX;
			break;
		case v10:
			url = "/" + URL_PAD_KEY_V10_SUFFIX;
			break;
		}
		return url;
	}

	/**
	 * This getter and the other guarded ones throw for v10 rather than return a path, so callers
	 * must catch or propagate UndefinedInCurrentProtocolVersionException.
	 */
	public String getUrlEpg() throws UndefinedInCurrentProtocolVersionException {
		if ( _protcolVersion == ProtocolVersion.v10 ) {
			throw new UndefinedInCurrentProtocolVersionException( "getUrlEpg" );
		}
		return "/" + getProtocolString(true) + URL_EPG_SUFFIX;
	}

	public String getUrlChannelEpg() throws UndefinedInCurrentProtocolVersionException {
		if ( _protcolVersion == ProtocolVersion.v10 ) {
			throw new UndefinedInCurrentProtocolVersionException( "getUrlChannelEpg" );
		}
		return "/" + getProtocolString(true) + URL_CHANNEL_EPG_SUFFIX;
	}

	public String getUrlCurrentChannel() throws UndefinedInCurrentProtocolVersionException {
		if ( _protcolVersion == ProtocolVersion.v10 ) {
			throw new UndefinedInCurrentProtocolVersionException( "getUrlCurrentChannel" );
		}
		return "/" + getProtocolString(true) + URL_CURRENT_CHANNEL_SUFFIX;
	}

	/**
	 * Uses the same suffix as getUrlCurrentChannel but has no v10 guard, so v10 gets
	 * "/channels/current".
	 */
	public String getUrlChannelSwitch() {
		return "/" + getProtocolString(true) + URL_CHANNEL_SWITCH_SUFFIX;
	}

	/**
	 * Example: session 42 under v13 gives "/v1.3/streaming/sessions/42".
	 */
	public String getUrlStreamingSessionUpdate( int sessionId ) {
		return "/" + getProtocolString(true) + URL_ON_AIR_STREAMING_SESSION_SUFFIX + "/" + sessionId;
	}

	public String getUrlOnAirStreamingSession() throws UndefinedInCurrentProtocolVersionException {
		if ( _protcolVersion == ProtocolVersion.v10 ) {
			throw new UndefinedInCurrentProtocolVersionException( "getUrlOnAirStreamingSession" );
		}
		return "/" + getProtocolString(true) + URL_ON_AIR_STREAMING_SESSION_SUFFIX;
	}

	public String getUrlScheduleRecords() throws UndefinedInCurrentProtocolVersionException {
		if ( _protcolVersion == ProtocolVersion.v10 ) {
			throw new UndefinedInCurrentProtocolVersionException( "getUrlScheduleRecords" );
		}
		return "/" + getProtocolString(true) + URL_SCHEDULE_REC_SUFFIX;
	}
	
	public String getUrlScheduleViewings() throws UndefinedInCurrentProtocolVersionException {
		if ( _protcolVersion == ProtocolVersion.v10 ) {
			throw new UndefinedInCurrentProtocolVersionException( "getUrlScheduleViewings" );
		}
		return "/" + getProtocolString(true) + URL_SCHEDULE_VIEW_SUFFIX;
	}
	

	public boolean isUpdateChannelsTime() {
		return _protcolVersion != ProtocolVersion.v10;
	}
	
	public ProtocolVersion getProtocolVersion() {
		return _protcolVersion;
	}

	public void setReceiverSoftwareVersion( String swVersion ) {
		_receiverSoftwareVersion = swVersion;
	}

	public String getReceiverSoftwareVersion() {
		return _receiverSoftwareVersion;
	}

	public void setReceiverModel( String model ) {
		_recevierModel = model;
	}

	public String getReceiverModel() {
		return _recevierModel;
	}

    /**
     * True if either streaming key is present; v10 always gets false here and in the checks below
     * that test the version.
     */
    public boolean isStreamingAvailible() {
        return _protcolVersion != ProtocolVersion.v10 && (_features.contains(FEATURE_STREAMING) || _features.contains(FEATURE_LIVE_STREAMING));
    }

	public boolean isMirrorStreamingAvalible() {
		return _protcolVersion != ProtocolVersion.v10 && _features.contains(FEATURE_LIVE_STREAMING);
	}

    public boolean isIndependentStreamingAvalible() {
        return _protcolVersion != ProtocolVersion.v10 && _features.contains(FEATURE_STREAMING);
    }

	public boolean isRecorderAvalible() {
		return _protcolVersion != ProtocolVersion.v10 && _features.contains( FEATURE_RECORDER );
	}
	
	public boolean isMediaAvalible() {
		return _protcolVersion != ProtocolVersion.v10 && _features.contains( FEATURE_MEDIA_SERVER );
	}

	/**
	 * Unlike the checks above, the scheduling checks ignore the protocol version and rely only on
	 * the feature set.
	 */
	public boolean isSchedulingRecordsAvalible() {
		return _features.contains(FEATURE_RECORD_SCHEDULING);
	}

	public boolean isSchedulingViewingsAvalible() {
		return _features.contains(FEATURE_VIEW_SCHEDULING);
	}

	public void addFeature( String feature ) {
		Log.d(TAG, "added feature " + feature);
		_features.add( feature );
	}

	/**
	 * Returns 2 for v10 and v12 and 1 for every other version.
	 */
	public int getActualStreamingProtocol() {
		return _protcolVersion == ProtocolVersion.v12 || _protcolVersion == ProtocolVersion.v10 ? 2 : 1;
	}


	/*
	 * return JSON data for Command.PUT object during channel switch
	 */
	public JSONObject getJSONObjectForChannelSwitch( Channel ch ) {
		// v10 names the list with ch.GetList() under "channelList", while later versions use
		// ch.GetListId() under "channelListId". If put throws, the error is logged and the object
		// is returned with whatever keys were already set.
		JSONObject data = new JSONObject();
		try {
			if ( _protcolVersion == ProtocolVersion.v10 ) {
				data.put( "channelList", ch.GetList() );
				data.put( "channelNumber", ch.GetNumber() );
			}
			else {
				data.put( "channelListId", ch.GetListId() );
				data.put( "channelNumber", ch.GetNumber() );
			}
		}
		catch ( JSONException e ) {
			Log.d(TAG, "getJSONObjectForChannelSwitch", e);
		}
		return data;
	}

	public Command getKeyCommand( RemoteButton button ) {

		
		Command command;
		// v10 posts the bare button code as a JSON string literal: code X is sent as the bytes of
		// "X" with its quotes, in the platform default charset. Later versions post the object
		// {"key": X} instead.
		if ( _protcolVersion == ProtocolVersion.v10 ) {
			command = new Command( HttpMethod.POST, 
					getUrlPadKey(), // url
					null, // handler
					JSONObject.quote( Controller.getButtonCode( button ) ).getBytes() ); // string with quotes
		}
		else {
			JSONObject data = new JSONObject();

			try {
				data.put( "key", Controller.getButtonCode( button ) );
			} catch (JSONException e) {
				Log.d(TAG, "getKeyCommand", e);
			}
			command = new Command( HttpMethod.POST, getUrlPadKey(), null, data );
		}
		return command;
	}

	/*
	 * return Command
	 * send simple http check command
	 */
	protected Command getPing( CommandHandler handler ) {
		// Returns null instead of throwing when the version has no ping path, so callers must
		// check for null.
		Command command;
		try {
			command = new Command( HttpMethod.OPTIONS, getUrlPing(), handler );
		} catch ( UndefinedInCurrentProtocolVersionException e ) {
			Log.d(TAG, "getPing", e);
			command = null;
		}
		
		return command;
	}

	/*
	 * return Command,
	 * send request for media records
	 */
	protected Command getMediaRecords( CommandHandler handler ) {
		return new Command( HttpMethod.GET, getUrlMediaRecords(), handler );
	}
	
	/**
	 * Uses the same path as getMediaRecords, with lastModifiedTime passed as Command's fourth
	 * argument; the other Conditional builders follow this pattern.
	 */
	protected Command getMediaRecordsConditional( CommandHandler handler, String lastModifiedTime ) {
		return new Command( HttpMethod.GET, getUrlMediaRecords(), handler, lastModifiedTime );
	}
	
	protected Command getMediaMovies( CommandHandler handler ) {
		return new Command( HttpMethod.GET, getUrlMediaMovies(), handler );
	}
	
	
	protected Command getMediaMoviesConditional( CommandHandler handler, String lastModifieddTime ) {
		return new Command( HttpMethod.GET, getUrlMediaMovies(), handler, lastModifieddTime );
	}
	
	protected Command getChannelsUpdate( CommandHandler handler ) {
		return new Command( HttpMethod.GET, getUrlChannelsList(), handler );
	}
	
	/*
	 * return Command,
	 * send request to update channel list if is any update
	 */
	protected Command getChannelsConditionUpdate( CommandHandler handler, String lastModifiedTime ) {
		return new Command( HttpMethod.GET, getUrlChannelsList(), handler, lastModifiedTime );
	}

	/*
	 * return Command,
	 * JSONObject data, data for switching channel
	 */ 
	protected Command getSwitchChannel( JSONObject data, CommandHandler handler ) {
		return new Command( HttpMethod.PUT, getUrlChannelSwitch(), handler, data );
	}


	/*
	 * return Command,
	 * JSONObject data, data for updating streaming session
	 */ 
	protected Command getStreamingSessionUpdate( int sessionId, JSONObject data, CommandHandler handler ) {
		return new Command( HttpMethod.PUT, getUrlStreamingSessionUpdate( sessionId ), handler, data );
	}

	/*
	 * return Command,
	 * command sequence for get receiver meta data
	 */
	protected CommandSequence getMeta() throws UndefinedInCurrentProtocolVersionException {

		Command cmd;
		CommandSequence seqCmd = new CommandSequence();
		// v12 fetches one document, while v13 sends seven OPTIONS probes, each adding a feature
		// when it succeeds; both fill _features through addFeature.
		switch( _protcolVersion ) {
			case v12:
				// Reads features, modelName and softwareVersion from the response body.
				// getJSONArray throws when "features" is absent, and the catch then skips model
				// and version as well. Features added before a failure stay in the set.
				cmd = new Command( HttpMethod.GET, getUrlMeta(), new CommandHandler() {
					public void OnOk(CommandResult result) {
						try {
							final JSONObject json = new JSONObject( result._data );
							final JSONArray array = json.getJSONArray( "features" );
							if ( array != null ) {
								for ( int i = 0; i < array.length(); ++i ) {
									addFeature( array.getString( i ) );
								}
							}
							if ( json.has( "modelName" ) ) {
								setReceiverModel( json.getString( "modelName" ) );
							}
							
							if ( json.has( "softwareVersion" ) ) {
								setReceiverSoftwareVersion( json.getString( "softwareVersion" ) );
							}
							
							Log.d( TAG, "Receiver model " + getReceiverModel() + " v." + getReceiverSoftwareVersion() );
						}
						catch ( Exception e ) {
							Log.d( TAG, "Failed to parse meta", e );
						}
					}
				});
				
				// This branch adds the command but does not start the sequence; only the v13
				// branch calls startSequenceExecution here.
				seqCmd.addCommand( cmd );
			break;
			case v13:
				// Both media probes add FEATURE_MEDIA_SERVER, so a success on either path is
				// enough. The recorder and record-scheduling probes hit the same schedule/records
				// path and add different features.
				seqCmd.addCommand( checkReceiverIsStreaming() );
				seqCmd.addCommand( checkReceiverIsMirrorStreaming() );
				seqCmd.addCommand( checkReceiverIsRecorder() );
				seqCmd.addCommand( checkReceiverIsMediaMovies() );
				seqCmd.addCommand( checkReceiverIsMediaRecorder() );
				seqCmd.addCommand( checkSchedulingRecords() );
				seqCmd.addCommand( checkSchedulingViewings() );
				// Execution starts before the sequence is returned to the caller.
				seqCmd.startSequenceExecution();
				break;
			
			// v10 has neither a meta document nor probe paths.
			default:
				throw new UndefinedInCurrentProtocolVersionException();
		}
		return seqCmd;
	}


	private Command checkReceiverIsStreaming() throws UndefinedInCurrentProtocolVersionException {

		// A successful OPTIONS on streaming/sessions adds FEATURE_STREAMING. If the response's
		// Allow header also contains POST, FEATURE_LIVE_STREAMING is added too.
		Command cmd = new Command( HttpMethod.OPTIONS, 	getUrlOnAirStreamingSession(), new CommandHandler() {

			@Override
			public void OnOk(CommandResult result) {
                addFeature(FEATURE_STREAMING);

                if(result._headers.containsKey("Allow")) {
                    if(result._headers.get("Allow").contains("POST")) {
                        addFeature(FEATURE_LIVE_STREAMING);
                    }
                }
			}
		});
		return cmd;
	}

	private Command checkReceiverIsMirrorStreaming() throws UndefinedInCurrentProtocolVersionException {

		// Probes streaming/sessions/live; success alone adds FEATURE_LIVE_STREAMING, whatever
		// methods are allowed.
		Command cmd = new Command( HttpMethod.OPTIONS, 	getLiveStreamSessionURL(), new CommandHandler() {

			@Override
			public void OnOk(CommandResult result) {
				addFeature( FEATURE_LIVE_STREAMING );
			}
		});
		return cmd;
	}
	
	/**
	 * Probes the schedule/records path, the same one checkSchedulingRecords probes.
	 */
	private Command checkReceiverIsRecorder() throws UndefinedInCurrentProtocolVersionException {

		Command cmd = new Command( HttpMethod.OPTIONS, 	getUrlScheduleRecords(), new CommandHandler() {
			
			@Override
			public void OnOk(CommandResult result) {
				addFeature( FEATURE_RECORDER );
			}
		});
		return cmd;
	}
	
	private Command checkReceiverIsMediaRecorder() throws UndefinedInCurrentProtocolVersionException {

		Command cmd = new Command( HttpMethod.OPTIONS, 	getUrlMediaRecords(), new CommandHandler() {
			
			@Override
			public void OnOk(CommandResult result) {
				addFeature( FEATURE_MEDIA_SERVER );
			}
		});
		return cmd;
	}
	
	private Command checkReceiverIsMediaMovies() throws UndefinedInCurrentProtocolVersionException {

		Command cmd = new Command( HttpMethod.OPTIONS, getUrlMediaMovies(), new CommandHandler() {

			@Override
			public void OnOk(CommandResult result) {
				addFeature(FEATURE_MEDIA_SERVER);
			}
		});
		return cmd;
	}
	
	private Command checkSchedulingRecords() throws UndefinedInCurrentProtocolVersionException {
		Command cmd = new Command( HttpMethod.OPTIONS, getUrlScheduleRecords(), new CommandHandler() {

			@Override
			public void OnOk(CommandResult result) {
				addFeature(FEATURE_RECORD_SCHEDULING);
			}
		});
		return cmd;
	}
	
	private Command checkSchedulingViewings() throws UndefinedInCurrentProtocolVersionException {
		Command cmd = new Command( HttpMethod.OPTIONS, getUrlScheduleViewings(), new CommandHandler() {

			@Override
			public void OnOk(CommandResult result) {
				addFeature(FEATURE_VIEW_SCHEDULING);
			}
		});
		return cmd;
	}
	
	public Command getScheduledRecords(CommandHandler handler) throws UndefinedInCurrentProtocolVersionException {
		return new Command(HttpMethod.GET, getUrlScheduleRecords(), handler);
	}
	
	public Command getScheduledrecordsConditional(CommandHandler handler, final String lastModifiedTime) throws UndefinedInCurrentProtocolVersionException {
        return new Command(HttpMethod.GET, getUrlScheduleRecords(), handler, lastModifiedTime);
	}

	public Command getScheduledViewings(CommandHandler handler) throws UndefinedInCurrentProtocolVersionException {
		return new Command(HttpMethod.GET, getUrlScheduleViewings(), handler);
	}
	
	public Command getScheduledViewingsConditional(CommandHandler handler, final String lastModifiedTime) throws UndefinedInCurrentProtocolVersionException {
		return new Command(HttpMethod.GET, getUrlScheduleViewings(), handler, lastModifiedTime);
	}

	protected Command scheduleRecord( ScheduleEvent event, CommandHandler handler ) throws UndefinedInCurrentProtocolVersionException {
		// POSTs the event's JSON with an explicit application/json content type.
		return new Command(HttpMethod.POST, getUrlScheduleRecords(), handler, event.toJson(), "application/json" );
	}

	protected Command scheduleViewing( ScheduleEvent event, CommandHandler handler ) throws UndefinedInCurrentProtocolVersionException {
		return new Command(HttpMethod.POST, getUrlScheduleViewings(), handler, event.toJson(), "application/json" );
	}

	protected Command removeScheduledEvent(ScheduleEvent event, CommandHandler handler) {
		// Deletes through the event's own location URL, so no version prefix or v10 guard applies.
		return new Command(HttpMethod.DELETE, event.getLocationUrl(), handler);
	}
	
	protected String getChannelEpgURL( Channel ch ) {
		SNT snt = ch.getSNT();
		StringBuilder builder = new StringBuilder();
		// Builds the channel id as JSON from the SNT fields. For example, s=1, n=2, t=3 gives
		// {"s":1,"n":2,"t":3}, which URL-encodes to %7B%22s%22%3A1%2C%22n%22%3A2%2C%22t%22%3A3%7D.
		// Under v13 the full result is /v1.3/epg/schedule?channelId= followed by that.
		builder.append( "{" ).append( "\"s\":" ).append( snt._s ).append( "," ); 
		builder.append( "\"n\":" ).append( snt._n ).append( "," ); 
		builder.append( "\"t\":" ).append( snt._t ).append( "}" );

		String channelId = builder.toString();
		
		// If encoding fails, channelId keeps the raw JSON text.
		try {
			channelId = URLEncoder.encode( builder.toString(), "UTF-8" );
		} catch ( UnsupportedEncodingException e ) {
			Log.d( TAG, "getChannelEpgURL", e );
		}
		
		String baseUrl;
		try {
			// v10 has no EPG path, so the base becomes empty and the result is only the query
			// string.
			baseUrl = getUrlChannelEpg();
		} catch ( UndefinedInCurrentProtocolVersionException e ) {
			baseUrl = "";
			Log.d( TAG, "getChannelEpgURL", e );
		}
		return baseUrl + "?channelId=" + channelId;
	}
	

	public Command getChannelEpg(Channel ch, CommandHandler handler ) {
		
		String urlString = getChannelEpgURL( ch );
		Log.d( TAG, "CHANNEL_EPG_REQUEST " + urlString );
		return new Command( HttpMethod.GET, urlString, handler );
	}
	
	
	/**
	 * POSTs the channel as channelListId and channelNumber. Returns null for v10 or when building
	 * the JSON fails, so callers must check.
	 */
	protected Command getQueryStreamingSession( CommandHandler handler, Channel channel ) {
		try {
			JSONObject jsoChannel = new JSONObject();
			jsoChannel.put( "channelListId", channel.GetListId() );
			jsoChannel.put( "channelNumber", channel.GetNumber() );

			return new Command( HttpMethod.POST, getUrlOnAirStreamingSession(), handler, jsoChannel );

		} catch ( UndefinedInCurrentProtocolVersionException e ) {

			Log.d( TAG, "getQueryStreamingSession", e );

		} catch ( JSONException e ) {
            Log.e(TAG, "Query session", e);
        }
		return null;
	}

	protected Command getDeleteStreamingSession( int sessionId ) {
		Command command;
		
		try {
			// DELETE with no handler; the method returns null for v10.
			command = new Command( HttpMethod.DELETE, getUrlOnAirStreamingSession() + "/" + sessionId );
		} catch ( UndefinedInCurrentProtocolVersionException e ) {
			
			Log.d( TAG, "getDeleteStreamingSession", e );
			command = null;
		}
	
		return command;
	}
	
	protected Command getInfoStreamingSession( int sessionId, CommandHandler handler ) {
		Command command;
		
		try {
			// Returns null for v10, like the other session builders.
			command = new Command( HttpMethod.GET, getUrlOnAirStreamingSession() + "/" + sessionId, handler );
		} catch ( UndefinedInCurrentProtocolVersionException e ) {
			
			Log.d( TAG, "getInfoStreamingSession", e );
			command = null;
		}
	
		return command;
	}
	
	
	public void pushNotificationStartQuery() {
		
		// Skipped for v10; for other versions the shared MasterController instance starts push
		// notification.
		if ( getProtocolVersion() != ProtocolVersion.v10 ) {
			MasterController.getInstance().startPushNotification();
		}
	}
	
	/**
	 * Returns "v1.2" or "v1.3", with a trailing slash when requested. v10 gets an empty string
	 * either way, which is why v10 paths have no version segment.
	 */
	private String getProtocolString( boolean withTrailSlash ) {
		
		String protStr = "";
		switch ( _protcolVersion ) {
			case v12: 
				protStr = "v1.2";
				if ( withTrailSlash ) {
					protStr = protStr + "/";
				}
				break;
			case v13:
				protStr = "v1.3";
				if ( withTrailSlash ) {
					protStr = protStr + "/";
				}
				break;
			case v10: 
				protStr = "";
				break;
		}
		
		return protStr;
	}
}
