/*
 * Describes one scheduled alarm: its type, trigger time in milliseconds, numeric id and a
 * Parcelable payload. It is written to a Parcel as a type string, then the time, the id and the
 * payload, and the Parcel constructor reads them back in that order.
 */
package com.zenrorio.phoenix.timers;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorio.phoenix.EpgEvent;

public class TimerEvent implements Parcelable {

    TimerType type;
    long alarmTimeInMillis;
    int id;

    Parcelable eventEntityObject;

    public TimerEvent(TimerType type, long alarmTimeInMillis, Parcelable eventEntityObject, int id) {
        this.type = type;
        this.alarmTimeInMillis = alarmTimeInMillis;
        this.eventEntityObject = eventEntityObject;
        this.id = id;
    }

    protected TimerEvent(Parcel in) {

        // The type string chooses the class loader for the payload; "epg_event" uses EpgEvent's
        // loader. Any other string, including the empty one written for other types, leaves both
        // type and loader null.
        String typeString = in.readString();

        ClassLoader loader = null;
        switch (typeString) {
            case "epg_event":
                type = TimerType.EPG_EVENT;
                loader = EpgEvent.class.getClassLoader();
                break;
        }

        alarmTimeInMillis = in.readLong();
        id = in.readInt();
        this.eventEntityObject = in.readParcelable(loader);
    }

    public static final Creator<TimerEvent> CREATOR = new Creator<TimerEvent>() {
        @Override
        public TimerEvent createFromParcel(Parcel in) {
            return new TimerEvent(in);
        }

        @Override
        public TimerEvent[] newArray(int size) {
            return new TimerEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Every TimerType except EPG_EVENT is written as an empty string, which the Parcel
        // constructor turns back into a null type.
        String typeString = "";
        switch (type) {
            case EPG_EVENT:
                typeString = "epg_event";
                break;
        }

        parcel.writeString(typeString);
        parcel.writeLong(alarmTimeInMillis);
        parcel.writeInt(id);
        parcel.writeParcelable(eventEntityObject, i);

    }
}
