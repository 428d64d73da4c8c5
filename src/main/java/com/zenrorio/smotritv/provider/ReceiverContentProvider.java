/*
 * Stores programme guide rows in one SQLite table and serves them through the content resolver:
 * inserts arrive on the insert URI, queries on the all or time URIs, and bulk deletions through
 * call with a method name. Every database access synchronizes on the shared helper, so inserts,
 * queries and cleanups run one at a time. Times are compared with currentUnixTime, which returns
 * milliseconds, so stored start and end times must use that unit too. Inserts notify a child of
 * EPG_ALL_URI, which reaches cursors returned by query.
 */
package com.zenrorio.smotritv.provider;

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

/**
 * Content provider, which stores epg.
 */

public class ReceiverContentProvider extends ContentProvider {

    private static final String TAG = "RECEIVER_CONTENT_PROV";

    private DataBaseHelper _dbHelper;

    private static final UriMatcher uriMatcher;
    /**
     * Kept separate from uriMatcher because INSERT_EPG and EPG_ALL share the code 1, so one
     * matcher could not tell them apart.
     */
    private static final UriMatcher uriMatcherInsert;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(ContentContract.PROVIDER_NAME, ContentContract.TAG_EPG_ALL, ReceiverContentProvider.EPG_ALL);
        uriMatcher.addURI(ContentContract.PROVIDER_NAME, ContentContract.TAG_EPG_TIME, ReceiverContentProvider.EPG_TIME);

        uriMatcherInsert = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcherInsert.addURI(ContentContract.PROVIDER_NAME, ContentContract.TAG_EPG_INSERT, ReceiverContentProvider.INSERT_EPG);
    }


    private static final int EPG_ALL = 1;
    private static final int EPG_TIME = 2;

    public static final String EPG_TABLE = "epg";
    public static final String EPG_ID = "_id";
    public static final String EPG_CHANNEL_ID = "channelId";
    public static final String EPG_TEXT = "text";
    public static final String EPG_PROGRAM_NAME = "programName";
    public static final String EPG_DESCRIPTION = "description";
    public static final String EPG_START_TIME = "startTime";
    public static final String EPG_END_TIME = "endTime";
    public static final String EPG_RATING = "rating";

    public static final String EPG_CHANNEL_ID_INDEX = "epg_channelid_index";
    public static final String CHANNEL_ID_TABLE = "channelid";


    private static final int INSERT_EPG = 1;

    public static final String CHANNELID_S = "s";
    public static final String CHANNELID_N = "n";
    public static final String CHANNELID_T = "t";

    private static final String DATABASE_NAME = "receiverContent";
    private static final int DATABASE_VERSION = 3;

    /**
     * Used by call: cleaning drops programmes whose endTime lies more than this many milliseconds
     * before now.
     */
    private static final long DB_CLEAN_TIME_OFFSET = 43200000; //(12-hour)

    /**
     * The UNIQUE clause with ON CONFLICT IGNORE drops a second row with the same channel id and
     * start time without an error, so inserting the same guide item twice keeps the first copy.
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
                    "UNIQUE(" + EPG_CHANNEL_ID + ", " + EPG_START_TIME + ") " +
                    "ON CONFLICT " +
                    "IGNORE " +
                    ");" +
                    " CREATE INDEX " + EPG_CHANNEL_ID_INDEX +
                    " ON " + EPG_TABLE + " (" + EPG_CHANNEL_ID + ")";

    /**
     * Helper class, which is responsible for database initialization.
     * Database is created and upgraded here.
     */
    private static class DataBaseHelper extends SQLiteOpenHelper {
        DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_EPG_TABLE);
        }

        /**
         * Runs one statement and only logs a failure, so onUpgrade can issue drops for objects
         * that may not exist without aborting.
         */
        protected void ghostExecSQL(SQLiteDatabase db, String sql) {
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                Log.d(TAG, "Failed to execute sql: " + e.getMessage());
            }
        }

        /**
         * Any version change discards all stored guide data: the old objects are dropped and the
         * table is recreated empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            ghostExecSQL(db, "DROP TABLE " + EPG_TABLE);
            ghostExecSQL(db, "DROP INDEX " + EPG_CHANNEL_ID_INDEX);
            ghostExecSQL(db, "DROP TABLE " + CHANNEL_ID_TABLE);
            ghostExecSQL(db, CREATE_EPG_TABLE);
        }
    }

    /**
     * onCreate() is called when the provider is started.
     *
     * @return - if this succeeded
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        _dbHelper = new DataBaseHelper(context);
        Log.d(TAG, "PROVIDER CREATED");
        return (_dbHelper != null);
    }

    public static final String MethodCleanOldEPG = "method_cleanOldEPG";
    public static final String MethodCleanFullEPG = "method_cleanFullEPG";

    /**
     * Deletes from the epg table using where as a raw SQL condition; an empty string deletes every
     * row, and where must not be null since isEmpty is called on it.
     */
    protected void cleanDB(String where) {
        Log.d(TAG, "CLEANING DB");
        synchronized (_dbHelper) {
            SQLiteDatabase db = _dbHelper.getWritableDatabase();
            String query = "DELETE FROM " + EPG_TABLE;
            if (!where.isEmpty()) {
                query += " WHERE " + where;
            }
            db.execSQL(query);
        }
    }

    public static long currentUnixTime() {
        return System.currentTimeMillis();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        switch (method) {
            case MethodCleanOldEPG:
                // Example: at now = 1,000,000,000,000 ms this deletes rows whose endTime is below
                // 999,956,800,000, that is programmes that ended more than twelve hours ago.
                cleanDB(EPG_END_TIME + " < " + (currentUnixTime() - DB_CLEAN_TIME_OFFSET));
                break;
            case MethodCleanFullEPG:
                cleanDB("");
                break;
            // Any other method name throws, and both handled methods return null, so callers get
            // no result bundle.
            default:
                throw new RuntimeException();
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returned unchanged when the URI is not the insert URI, in which case nothing is written.
        Uri _uri = Uri.parse("empty");
        synchronized (_dbHelper) {
            SQLiteDatabase db = _dbHelper.getWritableDatabase();
            switch (uriMatcherInsert.match(uri)) {
                case INSERT_EPG:
                    // Copies only the known columns, so extra keys in values are ignored and
                    // absent ones go in as null.
                    ContentValues valForEpg = new ContentValues();
                    valForEpg.put(EPG_CHANNEL_ID, values.getAsString(EPG_CHANNEL_ID));
                    valForEpg.put(EPG_START_TIME, values.getAsLong(EPG_START_TIME));
                    valForEpg.put(EPG_END_TIME, values.getAsLong(EPG_END_TIME));
                    valForEpg.put(EPG_TEXT, values.getAsString(EPG_TEXT));
                    valForEpg.put(EPG_DESCRIPTION, values.getAsString(EPG_DESCRIPTION));
                    valForEpg.put(EPG_PROGRAM_NAME, values.getAsString(EPG_PROGRAM_NAME));
                    valForEpg.put(EPG_RATING, values.getAsInteger(EPG_RATING));
                    long row = db.insert(EPG_TABLE, "", valForEpg);
                    // Example: row 42 gives EPG_ALL_URI followed by /42; notifying that child URI
                    // reaches cursors registered on EPG_ALL_URI, since cursor notification URIs
                    // cover descendants.
                    _uri = ContentUris.withAppendedId(ContentContract.EPG_ALL_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    break;
            }

            return _uri;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        synchronized (_dbHelper) {
            SQLiteDatabase db = _dbHelper.getReadableDatabase();
            // With no sortOrder rows come back in startTime order; a given sortOrder gets the
            // table name put in front, so "endTime DESC" becomes "epg.endTime DESC", and only a
            // single leading column name fits that prefix.
            String order = (sortOrder == null || sortOrder.isEmpty()) ? EPG_START_TIME : sortOrder;
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(EPG_TABLE);
            builder.setStrict(true);
            switch (uriMatcher.match(uri)) {
                case EPG_TIME:
                    // The time URI keeps only programmes not yet ended; the builder joins this
                    // condition with the caller's selection by AND, while the all URI and any
                    // other URI apply the selection alone.
                    builder.appendWhere(EPG_END_TIME + " > " + currentUnixTime());
                    break;
                default:
                    break;
            }
            Cursor c = builder.query(db, null, selection, selectionArgs,
                    null, null, EPG_TABLE + "." + order);
            c.setNotificationUri(getContext().getContentResolver(), ContentContract.EPG_ALL_URI);
            return c;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
