/*
 * A scheduled recording or viewing of one programme on a channel, with start and end times, made
 * from an EPG event or from the receiver's JSON. Only events read by fromJson get a location URL,
 * which is the list URL plus the event id. toJson writes the same fields that fromJson reads,
 * apart from the id.
 */
package com.zenrorio.smotritv.receiver;

import android.util.Log;

import com.zenrorio.smotritv.EpgEvent;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleEvent {

	private static final String TAG = ScheduleEvent.class.getSimpleName();

	public enum ScheduleEventType {
		RECORD, VIEWING
	}

	/**
	 * Orders by start time only, earliest first; events with equal starts compare as equal.
	 */
	public static class ScheduledEventComparator implements Comparator<ScheduleEvent> {
		@Override
		public int compare(ScheduleEvent lhs, ScheduleEvent rhs) {
			return Long.compare(lhs._startTime, rhs._startTime);
		}
	}

	private final ScheduleEventType _type;
	private final Channel _channel;
	private final String _title;
	private final long _startTime;
	private final long _endTime;
	private String _locationUrl = "";

	public ScheduleEvent(ScheduleEventType type, Channel channel, String title, long startTime, long endTime) {
		_type = type;
		_channel = channel;
		_title = title;
		_startTime = startTime;
		_endTime = endTime;
	}

	public static ScheduleEvent fromEpgEvent(Channel channel, EpgEvent event, ScheduleEventType type) {
		return new ScheduleEvent(type, channel, event._programName, event._startTime, event._endTime);
	}

	// an event as the receiver lists it under listUrl: its id, channel, times and title
	static ScheduleEvent fromJson(ScheduleEventType type, JSONObject json, String listUrl) throws JSONException {
		Channel ch = MasterController.getInstance().getChannelsRepository()
				.findChannel(json.getString("channelListId"), json.getInt("channelNumber"));
		ScheduleEvent event = new ScheduleEvent(type, ch, json.optString("name"),
				json.getLong("startTime"), json.getLong("endTime"));
		// A list URL ending in /records with id 7 gives .../records/7.
		event._locationUrl = listUrl + "/" + json.getInt("id");
		return event;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("channelListId", _channel.GetListId());
			json.put("channelNumber", _channel.GetNumber());
			json.put("startTime", _startTime);
			json.put("endTime", _endTime);
			json.put("name", _title);
		} catch (JSONException e) {
			Log.d(TAG, "toJson", e);
		}
		return json;
	}

	public ScheduleEventType getType() {
		return _type;
	}

	public Channel getChannel() {
		return _channel;
	}

	public String getTitle() {
		return _title;
	}

	public long getStartTime() {
		return _startTime;
	}

	public String getLocationUrl() {
		return _locationUrl;
	}

	/**
	 * Matches on the exact start time and the channel name, not on list id and number, so two
	 * channels that share a name both match.
	 */
	boolean isFor(EpgEvent event) {
		return _startTime == event._startTime && _channel.GetName().equals(event._channelName);
	}
}
