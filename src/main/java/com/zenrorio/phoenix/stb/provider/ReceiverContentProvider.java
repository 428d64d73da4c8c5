/*
 * Stores EPG programme rows in a SQLite table and serves them through a ContentProvider. Inserts
 * arrive through the insert URI. Queries return either all rows or only those whose end time is
 * after now, ordered by start time unless another order is given. call() deletes rows that ended
 * more than 12 hours ago, or all rows. Database work in cleanDB, insert and query is synchronized
 * on the single DataBaseHelper. A schema upgrade drops and recreates the table, discarding stored
 * entries.
 */
package com.zenrorio.phoenix.stb.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class ReceiverContentProvider extends ContentProvider {

    private static final String DATABASE_NAME = "receiverContent";
    /**
     * Raising this value makes onUpgrade drop and recreate the EPG table, so all stored programme
     * data is lost.
     */
    private static final int DATABASE_VERSION = 3;

    public static final String EPG_TABLE = "epg";
    public static final String EPG_CHANNEL_ID = "channelId";
    public static final String CHANNEL_ID_TABLE = "channelid";
    public static final String EPG_ID = "_id";
    public static final String EPG_PROGRAM_NAME = "programName";
    public static final String EPG_START_TIME = "startTime";
    public static final String EPG_END_TIME = "endTime";
    public static final String EPG_TEXT = "text";
    public static final String EPG_DESCRIPTION = "description";
    public static final String EPG_RATING = "rating";
    public static final String CHANNELID_S = "s";
    public static final String CHANNELID_N ="n";
    public static final String CHANNELID_T = "t";

    public static final String EPG_CHANNEL_ID_INDEX = "epg_channelid_index";

    /**
     * A second row with the same channel and start time is ignored rather than raising an error,
     * so repeated inserts of one programme do not fail.
     */
    private static final String CREATE_EPG_TABLE =
            " CREATE TABLE " + EPG_TABLE + " ( " +
                    EPG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    EPG_CHANNEL_ID + " TEXT NOT NULL, " +
                    EPG_PROGRAM_NAME + " TEXT NOT NULL, " +
                    EPG_DESCRIPTION + " TEXT, " +
                    EPG_TEXT + " TEXT, " +
                    EPG_START_TIME + " INTEGER NOT NULL, " +
                    EPG_END_TIME + " INTEGER NOT NULL, " +
                    EPG_RATING + " TEXT NOT NULL, " +
                    // program is unique for a given channel and start time
                    "UNIQUE(" + EPG_CHANNEL_ID + ", " + EPG_START_TIME + ") ON CONFLICT IGNORE " +
                    "); CREATE INDEX " + EPG_CHANNEL_ID_INDEX + " ON " + EPG_TABLE + " (" + EPG_CHANNEL_ID + ")";

    private DataBaseHelper _dbHelper;

    private static final String TAG = "RECEIVER_CONTENT_PROV";
    public static final String MethodCleanOldEPG = "method_cleanOldEPG";
    public static final String MethodCleanFullEPG = "method_cleanFullEPG";
    /**
     * 12 hours in milliseconds: 12 × 3,600,000 = 43,200,000.
     */
    private static final long DB_CLEAN_TIME_OFFSET = 12 * 3600000;


    private static final int INSERT_EPG = 1;
    private static final UriMatcher uriMatcherInsert;
    private static final UriMatcher uriMatcher;



    static {
        // Query URIs map to EPG_ALL (1) and EPG_TIME (2), declared below. Insert uses a separate
        // matcher, where code 1 is INSERT_EPG.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(ContentContract.PROVIDER_NAME, ContentContract.TAG_EPG_ALL, 1);
        uriMatcher.addURI(ContentContract.PROVIDER_NAME, "epg_time", 2);

        uriMatcherInsert = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcherInsert.addURI(ContentContract.PROVIDER_NAME, ContentContract.TAG_EPG_INSERT, 1);
    }

    private static final int EPG_ALL = 1;
    private static final int EPG_TIME = 2;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // SQLiteOpenHelper opens or creates the database lazily on the first getWritableDatabase
        // or getReadableDatabase call, not here.
        _dbHelper = new DataBaseHelper(context);
        Log.d(TAG, "PROVIDER CREATED");

        // permit access to the database only if database helper was created
        return (_dbHelper != null);
    }

    protected void cleanDB(String criteria) {
        Log.d(TAG, "CLEANING DB");
        // Locking on the helper keeps deletes, inserts and queries from running at the same time
        // within this provider.
        synchronized (_dbHelper) {
            SQLiteDatabase db = _dbHelper.getWritableDatabase();
            String query = ("DELETE FROM " + EPG_TABLE);
            // An empty criteria string deletes every row in the table. Otherwise the text is
            // appended as raw SQL after WHERE.
            if (!criteria.isEmpty()) {
                query += " WHERE " + criteria;
            }
            db.execSQL(query);
        }
    }


    @Override
    public Uri insert(Uri uri, ContentValues value) {
        // Returned unchanged when the URI is not the insert URI; in that case nothing is written.
        Uri uriTmp = Uri.parse("empty");
        synchronized (_dbHelper) {
            SQLiteDatabase db = _dbHelper.getWritableDatabase();
            switch (uriMatcherInsert.match(uri)) {
                case INSERT_EPG:
                    ContentValues valForEpg = new ContentValues();
                    valForEpg.put(EPG_CHANNEL_ID, value.getAsString(EPG_CHANNEL_ID));
                    valForEpg.put(EPG_START_TIME, value.getAsLong(EPG_START_TIME));
                    valForEpg.put(EPG_END_TIME, value.getAsLong(EPG_END_TIME));
                    valForEpg.put(EPG_TEXT, value.getAsString(EPG_TEXT));
                    valForEpg.put(EPG_DESCRIPTION, value.getAsString(EPG_DESCRIPTION));
                    valForEpg.put(EPG_PROGRAM_NAME, value.getAsString(EPG_PROGRAM_NAME));
                    valForEpg.put(EPG_RATING, value.getAsInteger(EPG_RATING));
                    // Only the seven EPG columns are copied from the incoming values, so any other
                    // keys passed in are ignored.
                    long rowID = db.insert(EPG_TABLE, "", valForEpg);
                    uriTmp = ContentUris.withAppendedId(ContentContract.EPG_ALL_URI, rowID);
                    // The notified row URI is a child of EPG_ALL_URI, the URI that every query
                    // cursor watches.
                    getContext().getContentResolver().notifyChange(uriTmp, null);
            }
            return uriTmp;
        }
    }


    @Override
    public Cursor query(Uri uri, String[] columns, String request,
                        String[] whereArgs, String orderBy) {
        synchronized (_dbHelper) {

            SQLiteDatabase db = _dbHelper.getReadableDatabase();

            // A null or empty order falls back to start time. The order is then prefixed with the
            // table name, so it must be a single column name.
            if (orderBy == null || orderBy.isEmpty())
                orderBy = EPG_START_TIME;

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(EPG_TABLE);
            builder.setStrict(true);

            switch (uriMatcher.match(uri)) {

                case EPG_TIME: {
                    // EPG_TIME keeps only programmes that have not ended yet. For example, at now
                    // = 5,000, a row ending at 5,000 is excluded and one ending at 5,001 is kept.
                    builder.appendWhere(EPG_END_TIME + " > " + currentUnixTime());
                }
                break;
                default:
                    break;
            }

            // An empty selection becomes null, so the query has no extra WHERE clause beyond the
            // EPG_TIME filter.
            String selection = (request != null && !request.isEmpty()) ? request : null;

            // The projection is always null, so every column is returned whatever the columns
            // argument holds.
            Cursor cursor = builder.query(db, null, selection, whereArgs, null, null,
                    EPG_TABLE + "." + orderBy);
            // register to watch a content URI for changes
            cursor.setNotificationUri(getContext().getContentResolver(), ContentContract.EPG_ALL_URI);
            return cursor;
        }

    }

    /**
     * @return current unix time in milliseconds
     */
    public static long currentUnixTime() {
        return (System.currentTimeMillis());
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed only through call(); this method deletes nothing and reports 0.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        switch (method) {
            case (MethodCleanOldEPG):
                // Deletes programmes that ended more than 12 hours before now. For example, at now
                // = 100,000,000, rows ending before 56,800,000 are removed.
                cleanDB(EPG_END_TIME + " < " + (currentUnixTime() - DB_CLEAN_TIME_OFFSET));
                break;
            case (MethodCleanFullEPG):
                cleanDB("");
                break;
            default:
                // Any method name other than the two clean methods throws.
                throw new RuntimeException();
        }
        return null;
    }

    private static class DataBaseHelper extends SQLiteOpenHelper {


        DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_EPG_TABLE);
        }

        /**
         * Runs SQL and only logs a failure, so dropping a table or index that does not exist does
         * not stop the upgrade.
         */
        protected void ghostExecSQL(SQLiteDatabase db, String query) {
            try {
                db.execSQL(query);
            } catch (Exception e) {
                Log.d(TAG, "Failed to execute sql: " + e.getMessage());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each drop is allowed to fail; the table is then recreated from CREATE_EPG_TABLE,
            // whatever the old and new versions are.
            ghostExecSQL(db, "DROP TABLE " + EPG_TABLE);
            ghostExecSQL(db, "DROP INDEX " + EPG_CHANNEL_ID_INDEX);
            ghostExecSQL(db, "DROP TABLE " + CHANNEL_ID_TABLE);
            ghostExecSQL(db, CREATE_EPG_TABLE);
        }


    }
}
