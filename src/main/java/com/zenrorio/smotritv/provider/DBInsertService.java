/*
 * Bound service that turns one EPG item in JSON form into content values and hands them to
 * ReceiverContentProvider through the content resolver at INSERT_EPG_URI. Callers bind, take the
 * service from the local binder, then call insert once per item. The channel id arrives as a
 * nested object with s, n and t integers and is stored as the string form of an SNT built from
 * them, the same form the helper's where clauses match on.
 */
package com.zenrorio.smotritv.provider;

import static com.zenrorio.smotritv.provider.ContentContract.INSERT_EPG_URI;
import static com.zenrorio.smotritv.provider.ReceiverContentProvider.EPG_CHANNEL_ID;
import static com.zenrorio.smotritv.provider.ReceiverContentProvider.EPG_DESCRIPTION;
import static com.zenrorio.smotritv.provider.ReceiverContentProvider.EPG_END_TIME;
import static com.zenrorio.smotritv.provider.ReceiverContentProvider.EPG_PROGRAM_NAME;
import static com.zenrorio.smotritv.provider.ReceiverContentProvider.EPG_RATING;
import static com.zenrorio.smotritv.provider.ReceiverContentProvider.EPG_START_TIME;
import static com.zenrorio.smotritv.provider.ReceiverContentProvider.EPG_TEXT;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zenrorio.smotritv.RemoteControlApplication;
import com.zenrorio.phoenix.stb.receiver.SNT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service, which contains a binder, which provides method for epg insertion into database.
 */
public class DBInsertService extends Service {

    private static final String TAG = "DBInsertService ";

    /**
     * Local binder: getService hands back the running instance itself, so the caller must live in
     * the same process to use it.
     */
    public class DBInsertServiceBinder extends Binder {
        public DBInsertService getService() {
            return DBInsertService.this;
        }
    }

    private DBInsertServiceBinder _binder = new DBInsertServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //do not recreate service without startIntent after being killed
        return START_NOT_STICKY;
    }

    /**
     * Fills values key by key; a JSONException at any key is only logged, and the keys put before
     * it are still sent to the provider, which copies each known column out again.
     */
    public void insert(JSONObject epgItem) {

        ContentValues values = new ContentValues();

        try {
            JSONObject channelId = (JSONObject) epgItem.get(EPG_CHANNEL_ID);
            values.put(EPG_CHANNEL_ID, new SNT(
                    channelId.getInt("s"),
                    channelId.getInt("n"),
                    channelId.getInt("t")).toString());
            values.put(EPG_START_TIME, epgItem.getLong(EPG_START_TIME));
            values.put(EPG_END_TIME, epgItem.getLong(EPG_END_TIME));
            values.put(EPG_TEXT, epgItem.getString(EPG_TEXT));
            values.put(EPG_DESCRIPTION, epgItem.getString(EPG_DESCRIPTION));
            values.put(EPG_PROGRAM_NAME, epgItem.getString(EPG_PROGRAM_NAME));
            values.put(EPG_RATING, epgItem.getInt(EPG_RATING));
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        Context context = RemoteControlApplication.getContext();
        context.getContentResolver().insert(INSERT_EPG_URI, values);
    }

}
