package com.zenrorio.phoenix.stb.provider;

import android.database.Cursor;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;

import java.util.List;

public class ReceiverContentProviderHelper {
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours.
     */
    public static final int DB_CLEAN_TIMER = 3 * 60 * 60 * 1000;

    private static final String TAG = "RECEIVER_CONTENT_PROVIDER_HELPER";

    /**
     * Method to clean base from the old EPG just call content provider method
     */
    public static void cleanOldEPG() {
        // The provider picks the action by this method name string; no arg or extras are passed.
        App.getContext().getContentResolver().call(ContentContract.EPG_ALL_URI,
                "method_cleanOldEPG", null, null);
    }

    /**
     * Method to clean the whole EPG from base just call content provider method
     */
    public static void cleanDB() {

        App.getContext().getContentResolver().call(ContentContract.EPG_ALL_URI,
                "method_cleanFullEPG", null, null);
    }


    /**
     * Method creates a string with request parameters to get list of programs.
     *
     * @param channel     channel to query
     * @param onlyCurrent only programs that have already started
     * @return correct parameter string
     */
    public static String queryPrograms(final Channel channel, boolean onlyCurrent) {
        long time = ReceiverContentProvider.currentUnixTime();

        String queryStr = queryChannel(channel);

        if (onlyCurrent) {
            // Example with channel id "a1" and time 5000: "channelId = 'a1' AND startTime <=
            // 5000".
            String searchStr = String.format(" AND %s <= %d",
                    "startTime",
                    time);
            queryStr += searchStr;
        }

        return queryStr;
    }

    /**
     * Method creates a string with request parameters to get programs for specified channel.
     *
     * @param channel channel to query
     * @return correct parameter string
     */
    protected static String queryChannel(final Channel channel) {
        // quotes are doubled so the id stays inside the SQL literal
        return "channelId" + " = '" + channel.getSNT().toString().replace("'", "''") + "'";
    }

    /**
     * Method creates a string with request parameters to get programs for list of channels.
     *
     * @param channelList channelList to query
     * @return correct parameter string
     */
    public static String queryChannels(final List<Channel> channelList) {
        // A null or empty list yields an empty string, not a clause that matches nothing.
        String queryStr = "";
        if (channelList != null && !channelList.isEmpty()) {
            StringBuilder channelForRequest = new StringBuilder();
            for (Channel channel : channelList) {
                if (channelForRequest.length() != 0)
                    channelForRequest.append(',');
                channelForRequest.append('\'').append(channel.getSNT().toString().replace("'", "''")).append('\'');
            }

            // Ids a and b'c give "channelId IN ( 'a','b''c')".
            queryStr = String.format("channelId" + " IN ( %s)", channelForRequest.toString());
        }

        return queryStr;
    }

    public static long getNextEpgEvenTime() {
        long res = 0;
        String whereStr = " " + "epg" + "." + "startTime" + " > " +
                ReceiverContentProvider.currentUnixTime() + " ";
        Cursor cursor = App.getContext().getContentResolver().query(ContentContract.EPG_ALL_URI, null, whereStr, null, null);

        // Rewinds before the first row so moveToNext lands on row 0. No sort order is passed, so
        // that row is whichever the provider returns first.
        cursor.moveToPosition(-1);
        if (cursor.moveToNext()) {
            try {
                res = cursor.getLong(cursor.getColumnIndex("startTime"));
            } catch (Exception e) {
                // Returns 0 when no later program exists or the column cannot be read.
                res = 0;
            }
        }

        try {
            cursor.close();
        } catch (Exception e) {
        }


        return res;
    }


}
