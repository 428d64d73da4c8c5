/*
 * Keeps the app's list of timers, saves it as a JSON array in a private file, and sets or cancels
 * an AlarmManager broadcast to TimerReceiver for each timer. A lazily created singleton loads the
 * file when it is constructed. scheduleNewTimer and deleteTimer each change the list, save it, set
 * or cancel the alarm and then notify listeners, in that order. Each id comes from maxId, which is
 * restored as the largest saved id, and also serves as the PendingIntent request code so an alarm
 * can be cancelled by rebuilding the same intent.
 */
package com.zenrorio.phoenix.timers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.util.ParcelableUtil;
import com.zenrorio.smotritv.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerManager {

    public interface OnTimersListChangedListener {

        public void onTimersListChanged();
    }

    private static TimerManager mInstance;
    private static final String FILENAME = "timers";


    private AlarmManager alarmManager;
    private ArrayList<TimerEvent> _events = new ArrayList<TimerEvent>();

    /**
     * 600000 ms is 10 minutes, the gap between the alarm and the program start.
     */
    private static final int alarmTimeDelay = 600000; // 10 minutes before program start
    private Context _context;

    private ArrayList<OnTimersListChangedListener> listeners = new ArrayList<OnTimersListChangedListener>();

    /**
     * Starts at -1 so the first timer gets id 0 when nothing was restored.
     */
    int maxId = -1;

    /**
     * Created with the application context on first use; the check is not synchronized.
     */
    public static TimerManager getInstance() {
        if (mInstance == null)
            mInstance = new TimerManager(App.getContext());
        return mInstance;
    }

    public TimerManager(Context context) {
        _context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        restoreEvents();
    }

    public void scheduleNewTimer(EpgEvent event, Channel ch){

        // Example: a program starting at 1,000,000 ms gets an alarm at 400,000 ms.
        long alarmTime = event.getStartTime() - alarmTimeDelay;
        EpgTimerEntityObject entityObject = new EpgTimerEntityObject(event.getStartTime(), event.getName(), ch.getName(), ch.getServiceID());

        // Pre-increment means each new id is one above the largest id used or restored so far.
        TimerEvent timerEvent = new TimerEvent(TimerType.EPG_EVENT, alarmTime, entityObject, ++maxId);

        _events.add(timerEvent);
        saveEvents();

        // The intent carries the event so the receiver can rebuild it when the alarm fires.
        PendingIntent pendingIntent = createPendingIntent(timerEvent);

        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

        notifyTimersChanged();

        Toast toast = Toast.makeText(_context, R.string.timer_info_scheduled, Toast.LENGTH_SHORT);
        toast.show();
    }

    public boolean isTimerScheduled(EpgEvent epgEvent){
        for (TimerEvent timerEvent : _events){

            if (timerEvent.type != TimerType.EPG_EVENT) continue;

            if (compareEpgEvent(timerEvent, epgEvent)){

                return true;
            }
        }

        return false;
    }

    private boolean compareEpgEvent(TimerEvent timerEvent, EpgEvent epgEvent){

        // Matches on channel id, program name and exact start time. Any payload that is not an
        // EpgTimerEntityObject never matches.
        return timerEvent.eventEntityObject instanceof EpgTimerEntityObject ?
                ((EpgTimerEntityObject) timerEvent.eventEntityObject).channelId.equals(epgEvent.getChannelID()) &&
                ((EpgTimerEntityObject) timerEvent.eventEntityObject).programName.equals(epgEvent.getName()) &&
                ((EpgTimerEntityObject) timerEvent.eventEntityObject).startTime == epgEvent.getStartTime() :
                false;
    }

    public void deleteTimer(TimerEvent timerEvent){

        _events.remove(timerEvent);
        saveEvents();

        // PendingIntent matching ignores extras, so the same id and receiver class identify the
        // alarm set in scheduleNewTimer, and cancel removes it.
        PendingIntent pendingIntent = createPendingIntent(timerEvent);
        alarmManager.cancel(pendingIntent);

        notifyTimersChanged();
    }

    public ArrayList<TimerEvent> getEvents() {
        // Also rewrites the file on every call, because clearOldEvents saves.
        clearOldEvents();
        return _events;
    }

    private void clearOldEvents() {
        long currentTime = System.currentTimeMillis();
        ArrayList<TimerEvent> newEvents = new ArrayList<TimerEvent>();

        for (TimerEvent event : _events) {
            // Timers whose alarm time equals the current time are kept. The test uses the alarm
            // time, so a timer drops out 10 minutes before its program starts.
            if (event.alarmTimeInMillis >= currentTime)
                newEvents.add(event);
        }
        _events = newEvents;
        saveEvents();
    }

    private PendingIntent createPendingIntent(TimerEvent timerEvent) {
        Intent alarmIntent = new Intent(_context, TimerReceiver.class);

        alarmIntent.putExtra("NotificatioReceiver.EXTRA_TIMER_EVENT", ParcelableUtil.marshall(timerEvent));

        // The timer id is the request code. FLAG_UPDATE_CURRENT replaces the extras of an existing
        // matching PendingIntent.
        return PendingIntent.getBroadcast(_context, timerEvent.id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Serialises the whole list and replaces the file. A timer whose JSON fails is skipped while
     * the others are still written, and a non-EPG timer is saved with an empty type and an empty
     * object.
     */
    private synchronized void saveEvents() {

        JSONArray timerEventsArray = new JSONArray();

        for (TimerEvent event : _events){
            try {

                JSONObject timerEventObject = new JSONObject();

                String type = "";
                JSONObject entityObjectJson = new JSONObject();
                switch (event.type){

                    case EPG_EVENT:

                        type = "epg_event";
                        entityObjectJson = ((EpgTimerEntityObject)event.eventEntityObject).toJson();
                        break;
                }


                timerEventObject.put("id", event.id);
                timerEventObject.put("type", type);
                timerEventObject.put("time", event.alarmTimeInMillis);
                timerEventObject.put("object", entityObjectJson);

                timerEventsArray.put(timerEventObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(_context.openFileOutput(FILENAME, Context.MODE_PRIVATE)));
            bw.write(timerEventsArray.toString());
            bw.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized void restoreEvents() {

        try {
            // On first run the file does not exist; the exception is caught and the list stays
            // empty.
            BufferedReader br = new BufferedReader(new InputStreamReader(_context.openFileInput(FILENAME)));



            String line;
            StringBuilder builder = new StringBuilder();
            // readLine drops line breaks, which loses nothing because saveEvents writes the array
            // on a single line.
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }

            parseEventsJSON(builder.toString());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void parseEventsJSON(String json){

        // The list is cleared first, so a parse error partway through keeps only the timers parsed
        // before it.
        _events.clear();

        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++){

                JSONObject timerJson = array.getJSONObject(i);


                int id = timerJson.getInt("id");
                long time = timerJson.getLong("time");

                JSONObject entityObject = timerJson.getJSONObject("object");
                Parcelable parcelable = null;
                TimerType type = null;

                String typeString = timerJson.getString("type");
                // An unknown type string leaves both type and payload null, but the timer is still
                // added.
                switch (typeString){

                    case "epg_event":
                        type = TimerType.EPG_EVENT;
                        parcelable = new EpgTimerEntityObject(entityObject);
                        break;
                }

                // Example: saved ids 0, 4 and 2 leave maxId at 4, so the next timer gets id 5.
                if (id > maxId) maxId = id;
                _events.add(new TimerEvent(type, time, parcelable, id));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addOnTimersListChangedListener(OnTimersListChangedListener listener){

        listeners.add(listener);
    }

    public void removeOnTimersListChangedListener(OnTimersListChangedListener listener){

        listeners.remove(listener);
    }

    /**
     * Listeners are called on the calling thread in the order they were added.
     */
    private void notifyTimersChanged(){

        for (OnTimersListChangedListener listener: listeners){

            listener.onTimersListChanged();
        }
    }
}
