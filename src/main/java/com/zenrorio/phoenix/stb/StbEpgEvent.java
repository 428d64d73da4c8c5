/*
 * Models one programme-guide entry with start and end times, a name, two description texts, a
 * rating and an optional service id, and converts it to and from org.json objects. Parsing goes
 * through the getEpgEventFromJson overloads, which JsonArrayToEpgEventList calls for each array
 * element before dropping duplicates through a HashSet. equals and hashCode cover every field
 * except the service id, so that deduplication merges otherwise identical events from different
 * services. compareTo orders events by start time alone. epgEventToJsonObject and getEventFromJson
 * write and read the same six keys, and neither includes the service id.
 */
package com.zenrorio.phoenix.stb;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StbEpgEvent implements EpgEvent {
    public static final String EPG_ID = "_id";
    public static final String EPG_CHANNEL_ID  = "channelId";
    public static final String EPG_PROGRAM_NAME = "programName";
    public static final String EPG_START_TIME = "startTime";
    public static final String EPG_END_TIME = "endTime";
    public static final String EPG_DESCRIPTION = "description";
    public static final String EPG_TEXT = "text";
    public static final String EPG_RATING = "rating";
    public static final String CHANNELID_S = "s";
    public static final String CHANNELID_N = "n";
    public static final String CHANNELID_T = "t";

    private static final String TAG = "EPG_EVENT";

    /**
     * Rebuilds events through the Parcel constructor, which reads start, end, description, text,
     * name, rating and service id in that order.
     */
    public static final Parcelable.Creator<StbEpgEvent> CREATOR =new Parcelable.Creator<StbEpgEvent>() {
        public StbEpgEvent createFromParcel(Parcel in) {
            return new StbEpgEvent(in);
        }

        public StbEpgEvent[] newArray(int size) {
            return new StbEpgEvent[size];
        }
    };

    public Long _startTime;
    public Long _endTime;
    public String _description = "";
    public String _text = "";
    public String _programName = "";
    public Integer _rating;
    /**
     * Stays empty unless the seven-argument constructor or the Parcel constructor sets it; it is
     * what getChannelID and getServiceId return.
     */
    public String _serviceId = "";

    /**
     * Gives zero times, empty strings, rating 0 and an empty service id, so equals and hashCode
     * meet no null field on a fresh default event.
     */
    public StbEpgEvent() {
        this(0L, 0L, "", "", "", 0);
    }

    public StbEpgEvent(Parcel src) {
        _startTime = src.readLong();
        _endTime = src.readLong();
        _description = src.readString();
        _text = src.readString();
        _programName = src.readString();
        _rating = src.readInt();
        _serviceId = src.readString();
    }

    public StbEpgEvent(Long startTime, Long endTime, String description, String text, String programName, Integer rating) {
        _startTime = startTime;
        _endTime = endTime;
        _description = description;
        _text = text;
        _programName = programName;
        _rating = rating;
    }

    public StbEpgEvent(Long startTime, Long endTime, String description, String text, String programName, Integer rating, String serviceID) {
        _startTime = startTime;
        _endTime = endTime;
        _description = description;
        _text = text;
        _programName = programName;
        _rating = rating;
        _serviceId = serviceID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Reads name, times, description, text and rating; a missing key or a value that cannot be
     * coerced throws JSONException to the caller. The text falls back to the empty_description
     * resource only when both text and description are empty: text "" with description "" gives
     * the resource string, while text "" with description "News" keeps the empty text.
     */
    public static StbEpgEvent getEpgEventFromJson(JSONObject singleEvent, Context context) throws JSONException {
        String programName = singleEvent.getString(EPG_PROGRAM_NAME);
        Long startTime = singleEvent.getLong(EPG_START_TIME);
        Long endTime = singleEvent.getLong(EPG_END_TIME);
        String description = singleEvent.getString(EPG_DESCRIPTION);
        String text;
        if(singleEvent.getString(EPG_TEXT).isEmpty() && description.isEmpty()){
            text = context.getResources().getString(R.string.empty_description);
        } else {
            text = singleEvent.getString(EPG_TEXT);
        }
        Integer rating = singleEvent.getInt(EPG_RATING);

        return new StbEpgEvent(startTime, endTime, description, text, programName, rating);
    }

    /**
     * Same parsing and text fallback as the public overload, but also stamps the given service id
     * onto the event.
     */
    private static EpgEvent getEpgEventFromJson(JSONObject singleEvent, Context context, String serviceID) throws JSONException {
        String programName = singleEvent.getString(EPG_PROGRAM_NAME);
        Long startTime = singleEvent.getLong(EPG_START_TIME);
        Long endTime = singleEvent.getLong(EPG_END_TIME);


        String description = singleEvent.getString(EPG_DESCRIPTION);

        String text;
        if(singleEvent.getString(EPG_TEXT).isEmpty() && description.isEmpty()){
            text = context.getResources().getString(R.string.empty_description);
        } else {
            text = singleEvent.getString(EPG_TEXT);
        }
        Integer rating = singleEvent.getInt(EPG_RATING);

        return new StbEpgEvent(startTime, endTime, description, text, programName, rating, serviceID);
    }

    /**
     * Elements that fail to parse are logged and skipped, so a partly corrupt array still yields
     * its good events. Collecting through the HashSet drops events that equals treats as
     * duplicates, and the returned list follows the set's iteration order, not the array order, so
     * callers that need time order must sort, for example with compareTo.
     */
    public static ArrayList<EpgEvent> JsonArrayToEpgEventList(JSONArray eventArray, Context context, String serviceID) {
        Set<EpgEvent> eventset = new HashSet<>();
        for (int i = 0; i < eventArray.length(); i++) {
            JSONObject singleEvent;
            try {
                singleEvent = (JSONObject) eventArray.get(i);
                eventset.add(getEpgEventFromJson(singleEvent, context, serviceID));
            } catch (JSONException e) {
                Log.d(TAG, "JsonArrayToEpgEventList error, event data corrupted", e);
            }
        }

        ArrayList<EpgEvent> outList = new ArrayList<>();
        outList.addAll(eventset);

        return outList;
    }

    /**
     * Same as the overload above but without a service id, so every event's service id stays
     * empty.
     */
    public static ArrayList<EpgEvent> JsonArrayToEpgEventList(JSONArray eventArray, Context context) {

        Set<EpgEvent> eventset = new HashSet<>();
        for (int i = 0; i < eventArray.length(); i++) {
            JSONObject singleEvent;
            try {
                singleEvent = (JSONObject) eventArray.get(i);
                eventset.add(getEpgEventFromJson(singleEvent, context));
            } catch (JSONException e) {
                Log.d(TAG, "JsonArrayToEpgEventList error, event data corrupted", e);
            }
        }

        ArrayList<EpgEvent> outList = new ArrayList<>();
        outList.addAll(eventset);

        return outList;
    }

    /**
     * Writes name, times, both texts and rating but not the service id; on a JSONException the
     * trace is printed and the partly filled object is still returned.
     */
    public static JSONObject epgEventToJsonObject(StbEpgEvent event) {
        JSONObject result = new JSONObject();

        try {

            result.put(EPG_PROGRAM_NAME, event._programName);
            result.put(EPG_START_TIME, event._startTime);
            result.put(EPG_END_TIME, event._endTime);
            result.put(EPG_DESCRIPTION, event._description);
            result.put(EPG_TEXT, event._text);
            result.put(EPG_RATING, event._rating);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Compares all fields except _serviceId by calling equals on this object's boxed fields, so
     * those fields must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StbEpgEvent)) return false;

        StbEpgEvent that = (StbEpgEvent) o;

        return _startTime.equals(that._startTime) && _endTime.equals(that._endTime) && _description.equals(that._description)
                && _text.equals(that._text) && _programName.equals(that._programName) && _rating.equals(that._rating);

    }

    /**
     * Combines the same six fields as equals with the multiply-by-31 scheme, so equal events hash
     * alike in the HashSet.
     */
    @Override
    public int hashCode() {
        int result =  _startTime.hashCode();
        result = 31 * result + _endTime.hashCode();
        result = 31 * result + _description.hashCode();
        result = 31 * result + _text.hashCode();
        result = 31 * result + _programName.hashCode();
        result = 31 * result + _rating.hashCode();
        return result;
    }

    /**
     * Orders by start time only, so two different events starting at the same moment compare as 0.
     */
    @Override
    public int compareTo(EpgEvent o) {
        return _startTime.compareTo(o.getStartTime());
    }

    /**
     * Reads the keys epgEventToJsonObject writes: a rating that is absent or JSON null becomes 0,
     * any other missing key prints the error and returns null, and no empty-text fallback is
     * applied.
     */
    public static StbEpgEvent getEventFromJson(JSONObject jsonObj){
        try {
            int rating = 0;
            if(!jsonObj.isNull(EPG_RATING))
                rating = jsonObj.getInt(EPG_RATING);

            return new StbEpgEvent (jsonObj.getLong(EPG_START_TIME), jsonObj.getLong(EPG_END_TIME), jsonObj.getString(EPG_DESCRIPTION),
                    jsonObj.getString(EPG_TEXT), jsonObj.getString(EPG_PROGRAM_NAME), rating);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getPosterUrl() {
        return null;
    }

    @Override
    public Long getStartTime() {
        return _startTime;
    }

    @Override
    public Long getEndTime() {
        return _endTime;
    }

    @Override
    public String getName() {
        return _programName;
    }

    /**
     * Returns the long text field, while getShortDescription returns the description field.
     */
    @Override
    public String getDescription() {
        return _text;
    }

    @Override
    public String getShortDescription() {
        return _description;
    }

    @Nullable
    @Override
    public String getChannelID() {
        // An empty string rather than null for events built without a service id.
        return _serviceId;
    }

    @Override
    public String getServiceId() {
        return _serviceId;
    }
}
