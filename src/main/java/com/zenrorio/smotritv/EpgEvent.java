/*
 * Holds one programme-guide event: channel, start and end times, descriptive strings, programme
 * name and rating. It moves between components as a Parcelable, is built from JSON arrays or from
 * database cursor rows, and compares equal only when all seven fields match. Its natural ordering
 * uses the start time alone.
 */
package com.zenrorio.smotritv;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenrorio.smotritv.provider.ReceiverContentProvider;
import com.zenrorio.smotritv.receiver.Channel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpgEvent implements Parcelable, Comparable<EpgEvent>{
   private static final String TAG = "EPG_EVENT";
   public String       _channelName ="";
   public Long         _startTime;
   public Long         _endTime;
   public String       _description = "";
   public String       _text = "";
   public String       _programName = "";
   public Integer      _rating;

   public EpgEvent(
      String channelName,
      Long startTime,
      Long endTime,
      String description,
      String text,
      String programName,
      Integer rating )
   {
      _channelName = channelName;
      _startTime   = startTime;
      _endTime     = endTime;
      _description = description;
      _text        = text;
      _programName = programName;
      _rating      = rating;
   }
   
   public  EpgEvent(){
      // Zeros and empty strings keep every field non-null, which equals and hashCode rely on.
      this("", (long)0, (long)0, "", "", "", 0);
     
   }
   
   public EpgEvent(Parcel src) {
       // The read order must mirror writeToParcel exactly, field by field.
       _channelName = src.readString();
       _startTime = src.readLong();
       _endTime = src.readLong();
       _description = src.readString();
       _text = src.readString();
       _programName = src.readString();
       _rating = src.readInt();
   }
   
   @Override
   public int describeContents() {
       return 0;
   }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_channelName);
        // writeLong and writeInt unbox the Long and Integer fields, so they must be non-null here.
        dest.writeLong(_startTime);
        dest.writeLong(_endTime);
        dest.writeString(_description);
        dest.writeString(_text);
        dest.writeString(_programName);
        dest.writeInt(_rating);
    }

    public static final Parcelable.Creator<EpgEvent> CREATOR = new Parcelable.Creator<EpgEvent>() {
        @Override
        public EpgEvent createFromParcel(Parcel in) {
            return new EpgEvent(in);
        }

        @Override
        public EpgEvent[] newArray(int size) {
            return new EpgEvent[size];
        }
    };

   public static ArrayList<EpgEvent> JsonArrayToEpgEventList(JSONArray epgsObjects, String channelName, Context context) {
      // The HashSet drops rows that are equal in all fields; the order of the returned list is not
      // defined, so callers must sort it themselves if they need order.
      Set<EpgEvent> result = new HashSet<EpgEvent>();

      for ( int i = 0; i < epgsObjects.length(); ++i )
      {
         String programName = "";
         Long startTime = (long)0;
         Long endTime = (long)0;
         String description = "";
         String text = context.getResources().getString(R.string.empty_description);
         Integer rating = 0;

         try
         {
            JSONObject row = (JSONObject)epgsObjects.get(i); 

            programName = row.getString("programName");

            startTime = row.getLong("startTime");
            endTime = row.getLong("endTime");
            description = row.getString("description");

            // The localized placeholder is used only when both strings are empty; if only the text
            // is empty, it stays empty.
            if( row.getString("text").isEmpty() && description.isEmpty()) {
               text = context.getResources().getString(R.string.empty_description);
            } else {
               text = row.getString("text");
            }
            rating = row.getInt("rating");
         }
         catch ( JSONException e )
         {
            Log.d(TAG, "JsonArrayToEpgEventList error, event data corrupted", e);
         } finally {
            result.add( new EpgEvent(channelName, startTime, endTime, description, text, programName, rating) );
         }
      }
      
      ArrayList<EpgEvent> r = new ArrayList<EpgEvent>();
      r.addAll(result);
      return r;
   }

   @Override
   public boolean equals(Object obj) {
         if (this == obj) return true;
         if( !(obj instanceof EpgEvent) ) return false;
         EpgEvent that = (EpgEvent) obj;
         // Every field is dereferenced, so a null field, for example from a NULL cursor column,
         // throws NullPointerException here and in hashCode.
         return (   _channelName.equals(that._channelName)
               && _startTime.equals(that._startTime)
               && _endTime.equals(that._endTime)
               && _description.equals(that._description)
               && _text.equals(that._text)
               && _programName.equals(that._programName)
               && _rating.equals(that._rating) );
   }

   @Override
   public int hashCode() {
      int ret = _channelName.hashCode();
      ret = ret * 31 + _startTime.hashCode();
      ret = ret * 31 + _endTime.hashCode();
      ret = ret * 31 + _description.hashCode();
      ret = ret * 31 + _text.hashCode();
      ret = ret * 31 + _programName.hashCode();
      ret = ret * 31 + _rating.hashCode();
      return ret;
   }

   @Override
   public int compareTo(EpgEvent eventObj) {
      // Two events that start at the same time compare as 0 even though equals may be false.
      return this._startTime.compareTo(eventObj._startTime);
   }
   
   public static EpgEvent getEventFromCursor(Channel ch, Cursor cursor){
      return getEventFromCursor(ch.GetName(), cursor);
   }
   
   public static EpgEvent getEventFromCursor( Cursor cursor ) {
      return getEventFromCursor("", cursor);
   }

   /**
    * The cursor must already be positioned on a row that has all six named columns.
    */
   public static EpgEvent getEventFromCursor( String channelName, Cursor cursor ) {
      EpgEvent event = new EpgEvent( 
            channelName,
            cursor.getLong(cursor.getColumnIndex("startTime")),
            cursor.getLong(cursor.getColumnIndex("endTime")),
            cursor.getString(cursor.getColumnIndex("description")),
            cursor.getString(cursor.getColumnIndex("text")),
            cursor.getString(cursor.getColumnIndex("programName")),
            cursor.getInt(cursor.getColumnIndex("rating")) );
      return event;
   }
   
   public int getDurationTimeSec(){
      // The division by 1000 treats times as milliseconds; for example, start 1000000 and end
      // 4600000 give 3600.
      return (int) ( (_endTime - _startTime) / 1000 );
   }
   
   public int getPassedTimeSec(){
      // This is negative before the event starts, and getLeftTimeSec is negative after it ends.
      return (int)((ReceiverContentProvider.currentUnixTime() - _startTime)/1000);
   }
   
   public int getLeftTimeSec(){
      return (int)((_endTime - ReceiverContentProvider.currentUnixTime())/1000);
   }
   
   public String getChannelName(){
      return _channelName; 
   }
}
