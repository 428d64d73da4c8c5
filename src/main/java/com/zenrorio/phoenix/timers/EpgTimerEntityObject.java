/*
 * Holds the details of one program reminder (start time, program name, channel name and channel
 * id) and converts them to and from an Android Parcel and a JSON object. The Parcel constructor
 * must read fields in the order writeToParcel writes them, and the JSON constructor must use the
 * keys toJson writes, so that both kinds of data round-trip.
 */
package com.zenrorio.phoenix.timers;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgTimerEntityObject implements Parcelable {

    public long startTime;
    public String programName;
    public String channelName;
    public String channelId;



    public EpgTimerEntityObject(long startTime, String programName, String channelName, String channelId) {
        this.startTime = startTime;
        this.programName = programName;
        this.channelName = channelName;
        this.channelId = channelId;
    }

    /**
     * If a key is missing or has the wrong type, the exception is only printed. That field and
     * every field after it keep their defaults (0 or null), and the object is still built.
     */
    public EpgTimerEntityObject(JSONObject json){

        try {
            this.startTime = json.getLong("start_time");
            this.programName = json.getString("program_name");
            this.channelName = json.getString("channelName");
            this.channelId = json.getString("channelId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads startTime, programName, channelName, channelId in the same order writeToParcel writes
     * them. Changing one order without the other shifts every later field.
     */
    protected EpgTimerEntityObject(Parcel in) {
        startTime = in.readLong();
        programName = in.readString();
        channelName = in.readString();
        channelId = in.readString();
    }

    public static final Creator<EpgTimerEntityObject> CREATOR = new Creator<EpgTimerEntityObject>() {
        @Override
        public EpgTimerEntityObject createFromParcel(Parcel in) {
            return new EpgTimerEntityObject(in);
        }

        @Override
        public EpgTimerEntityObject[] newArray(int size) {
            return new EpgTimerEntityObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(startTime);
        parcel.writeString(programName);
        parcel.writeString(channelName);
        parcel.writeString(channelId);
    }

    /**
     * Uses the same keys the JSON constructor reads. If any put fails, the method returns null
     * rather than a partly filled object.
     */
    public JSONObject toJson(){

        JSONObject serialized = new JSONObject();
        try {
            serialized.put("start_time" , startTime);
            serialized.put("program_name" , programName);
            serialized.put("channelName" , channelName);
            serialized.put("channelId" , channelId);
        } catch (JSONException e) {
            e.printStackTrace();
            serialized = null;
        }


        return serialized;
    }
}
