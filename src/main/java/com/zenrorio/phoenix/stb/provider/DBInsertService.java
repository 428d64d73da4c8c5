/*
 * Bound service that clients reach through its binder to call insert with one EPG entry as JSON.
 * insert turns the entry into ContentValues and passes them to ReceiverContentProvider through the
 * app context's content resolver at INSERT_EPG_URI. The channel key is built from the nested s, n
 * and t integers through SNT's string form.
 */
package com.zenrorio.phoenix.stb.provider;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.stb.receiver.SNT;

import org.json.JSONException;
import org.json.JSONObject;

public class DBInsertService extends Service {
    private DBInsertServiceBinder _binder = new DBInsertServiceBinder();
    private static final String TAG = "DBInsertService ";

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;

    }

    /**
     * Returned from onBind; getService gives a bound client direct access to this instance and its
     * insert method.
     */
    public class DBInsertServiceBinder extends Binder{

        public DBInsertService getService() {
            return DBInsertService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system does not recreate the service after it is killed while
        // started.
        return START_NOT_STICKY;
    }

    public void insert(JSONObject value){

        ContentValues args = new ContentValues();
        try {
            JSONObject snt = (JSONObject) value.get(ReceiverContentProvider.EPG_CHANNEL_ID);
            // The channelId value must be a nested object with integer s, n and t fields; the
            // stored key is SNT's toString of those three values.
            SNT key = new SNT(snt.getInt(ReceiverContentProvider.CHANNELID_S),
                    snt.getInt(ReceiverContentProvider.CHANNELID_N),
                    snt.getInt(ReceiverContentProvider.CHANNELID_T)
            );
            args.put(ReceiverContentProvider.EPG_CHANNEL_ID, key.toString());
            args.put(ReceiverContentProvider.EPG_START_TIME, value.getLong(ReceiverContentProvider.EPG_START_TIME));
            args.put(ReceiverContentProvider.EPG_END_TIME, value.getLong(ReceiverContentProvider.EPG_END_TIME));
            args.put(ReceiverContentProvider.EPG_TEXT, value.getString(ReceiverContentProvider.EPG_TEXT));
            args.put(ReceiverContentProvider.EPG_DESCRIPTION, value.getString(ReceiverContentProvider.EPG_DESCRIPTION));
            args.put(ReceiverContentProvider.EPG_PROGRAM_NAME, value.getString(ReceiverContentProvider.EPG_PROGRAM_NAME));
            args.put(ReceiverContentProvider.EPG_RATING, value.getInt(ReceiverContentProvider.EPG_RATING));

        }catch(JSONException e){
            // A JSON error is only logged. Values put before the failing field stay in args, and
            // the insert below still runs with that partial set.
            Log.d(TAG,e.toString());
        }

        Context context=App.getContext();
        // Goes through the content resolver rather than the database directly, so the provider's
        // lock and change notifications apply.
        context.getContentResolver().insert(ContentContract.INSERT_EPG_URI, args);
    }
}
