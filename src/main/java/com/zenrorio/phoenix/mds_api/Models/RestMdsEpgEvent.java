/*
 * Program guide entry parsed from a JSON:API programs resource, linked to its channel and show.
 * Start and end arrive as UTC strings and become epoch milliseconds lazily on first request, with
 * 0 meaning not yet parsed; the setters can supply these values directly instead. The Parcel
 * constructor and writeToParcel carry the strings, texts, rating and channel link in one fixed
 * order. The cached times are not parcelled, so they are parsed again after unparcelling.
 */
package com.zenrorio.phoenix.mds_api.Models;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;

import com.zenrorio.phoenix.EpgEvent;
import com.squareup.moshi.Json;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type="programs")
public class RestMdsEpgEvent extends Resource implements MdsEpgEvent
{
    private static final String TAG = "MDS_EPG_EVENT";
    public final static Parcelable.Creator<MdsEpgEvent> CREATOR = new Parcelable.Creator<MdsEpgEvent>()
    {
        @Override
        public MdsEpgEvent createFromParcel(Parcel in)
        {
            return new RestMdsEpgEvent(in);
        }

        @Override
        public MdsEpgEvent[] newArray(int size)
        {
            return new MdsEpgEvent[size];
        }
    };

    /**
     * Cached epoch milliseconds; 0 means the matching string has not been parsed yet.
     */
    public Long _startTime = 0L;
    public Long _endTime = 0L;
    public @Json(name = "start-time") String _startTimeString;
    public @Json(name = "end-time") String _endTimeString;

    public @Json(name = "description") String _description = "";
    public @Json(name = "text") String _text = "";
    public @Json(name = "name") String _programName = "";
    public @Json(name = "poster-url") String _poster_url;
    public @Json(name = "age-rating") Integer _rating;
    /**
     * Relationship link: getChannelID reads only its id, while getServiceId resolves it against
     * the parsed document.
     */
    public HasOne<RestMdsChannel>  channel;
    public HasOne<Show> show;

    public RestMdsEpgEvent() {}

    public RestMdsEpgEvent(Parcel in) {
        super();

        this._startTimeString = in.readString();
        this._endTimeString = in.readString();
        this._description = in.readString();
        this._text = in.readString();
        this._programName = in.readString();
        this._poster_url = in.readString();
        // Must mirror writeToParcel's order, ending with the rating int and then the serialized
        // channel link.
        this._rating = in.readInt();

        this.channel = (HasOne<RestMdsChannel>) in.readSerializable();
    }

    @Override
    public String toString()
    {
        return getId() + " " + _startTimeString + "  " + _endTime + " " + _description + " " + _text + " " + _programName + " " + _poster_url + " " + _startTime + " " + _endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this._startTimeString);
        dest.writeString(this._endTimeString);
        dest.writeString(this._description);
        dest.writeString(this._text);
        dest.writeString(this._programName);
        dest.writeString(this._poster_url);
        dest.writeInt(this._rating);

        dest.writeSerializable(this.channel);
    }

    @Override
    public int compareTo(@NonNull EpgEvent otherEvent)
    {
        // Compares this event's stored start field, which stays 0 until getStartTime or
        // setStartTime fills it, with the other event's getStartTime; the earlier start sorts
        // first.
        return this._startTime.compareTo(otherEvent.getStartTime());
    }


    @Override
    public String getPosterUrl()
    {
        return _poster_url;
    }

    @Override
    public Long getStartTime()
    {
        // Parses only while the cache is 0, and later calls return the cached value. A
        // ParseException leaves 0, so the next call tries again.
        if (_startTime == 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            // The trailing Z is matched as a literal character, so the zone has to be set to UTC
            // explicitly for the parsed instant to be right.
            dateFormat.setTimeZone( TimeZone.getTimeZone("UTC"));

            try
            {
                _startTime = dateFormat.parse(_startTimeString).getTime();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return _startTime;
    }

    @Override
    public Long getEndTime()
    {
        // Same lazy parse as getStartTime, applied to the end string.
        if (_endTime == 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try
            {
                _endTime = dateFormat.parse(_endTimeString).getTime();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return _endTime;
    }

    @Override
    public String getName()
    {
        return _programName;
    }

    @Override
    public String getDescription()
    {
        return _description;
    }

    @Override
    public String getShortDescription()
    {
        return _text;
    }

    @Override
    public String getChannelID()
    {
        // Takes the id from the link itself without looking up the channel resource.
        return channel.get().getId();
    }

    @Override
    public String getServiceId()
    {
        // Resolves the included channel resource through the document context, so the result is
        // the DVB-based service id when that channel has one.
        return channel.get(getContext()).getServiceID();
    }
    /**
     * Any nonzero value stops getStartTime from parsing the string; setting 0 makes the next call
     * parse again.
     */
    public void setStartTime(long startTime) {
        this._startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this._endTime = endTime;
    }

    public String getShowId() {
        // Returns the linked show's id without resolving the show resource.
        return show.get().getId();
    }
}
