/*
 * Builds SQL where clauses over the EPG columns and sends cleanup and lookup requests to
 * ReceiverContentProvider through the application context's content resolver. The clause builders
 * return plain strings meant to be passed as the selection to the provider's query.
 */
package com.zenrorio.smotritv.provider;

import android.content.Context;
import android.database.Cursor;

import com.zenrorio.smotritv.RemoteControlApplication;
import com.zenrorio.smotritv.receiver.Channel;

import java.util.List;

/**
 * Static class, which helps with queries, required to return particular EPG data.
 */

public class ReceiverContentProviderHelper {

    private static final String TAG = "RECEIVER_CONTENT_PROVIDER_HELPER";

    public static final int DB_CLEAN_TIMER = 3600000 * 3; // 3 hours in milliseconds


    /**
     * The URI only routes the call to the provider; the method name picks old-row or full cleanup
     * in its call.
     */
    public static void cleanOldEPG() {
        Context context = RemoteControlApplication.getContext();
        context.getContentResolver().call(ContentContract.EPG_ALL_URI, ReceiverContentProvider.MethodCleanOldEPG, null, null);
    }

    public static void cleanDB() {
        Context context = RemoteControlApplication.getContext();
        context.getContentResolver().call(ContentContract.EPG_ALL_URI, ReceiverContentProvider.MethodCleanFullEPG, null, null);
    }

    //creating where clause to get programs for channel, optionally only those already started
    public static String queryPrograms(Channel ch, boolean onlyCurrent) {
        long time = ReceiverContentProvider.currentUnixTime();
        String query = queryChannel(ch);
        if (onlyCurrent) {
            // Example: with now = 5000 the result is the channel clause followed by " AND
            // startTime <= 5000"; ended programmes stay unless the query goes to EPG_TIME_URI,
            // which also requires endTime after now.
            query += String.format(" AND %s <= %d", ReceiverContentProvider.EPG_START_TIME, time);
        }
        return query;
    }

    //creating where clause to get programs for channel
    protected static String queryChannel(Channel ch) {
        // The channel id is compared with the SNT string in quotes, the same form DBInsertService
        // stores.
        return ReceiverContentProvider.EPG_CHANNEL_ID + " = '" + ch.getSNT().toString() + "'";
    }

    //creating where clause to get programs for channel list
    public static String queryChannels(List<Channel> channels) {
        // A null or empty list gives an empty string, meaning no channel filter; channels A and B
        // give "channelId IN ( 'A','B')".
        String where = "";
        if (channels != null && !channels.isEmpty()) {
            StringBuilder list = new StringBuilder();
            for (Channel ch : channels) {
                if (list.length() != 0) {
                    list.append(',');
                }
                list.append('\'').append(ch.getSNT().toString()).append('\'');
            }
            where = ReceiverContentProvider.EPG_CHANNEL_ID + " IN ( " + list.toString() + ")";
        }
        return where;
    }

    public static long getNextEpgEvenTime() {
        String where = " " + ReceiverContentProvider.EPG_TABLE + "." + ReceiverContentProvider.EPG_START_TIME + " > " + ReceiverContentProvider.currentUnixTime() + " ";
        Context context = RemoteControlApplication.getContext();
        // No sort order is passed, so the provider sorts by startTime and the first row is the
        // earliest start after now.
        Cursor cursor = context.getContentResolver().query(
                ContentContract.EPG_ALL_URI,
                null,
                where,
                null,
                null);

        cursor.moveToPosition(-1);
        // Stays 0 when no later programme exists or the column cannot be read.
        long value = 0;
        if (cursor.moveToNext()) {
            try {
                value = cursor.getLong(cursor.getColumnIndex(ReceiverContentProvider.EPG_START_TIME));
            } catch (Exception ignored) {
            }
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        return value;
    }
}
