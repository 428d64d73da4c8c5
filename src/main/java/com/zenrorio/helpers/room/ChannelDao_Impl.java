/*
 * Stores and reads Channel rows in the Room table `channel` through one RoomDatabase. The
 * constructor builds three reusable statements: an insert-or-ignore, a delete by `_id` and a
 * delete of every row. The write methods run these inside a database transaction, so a failure
 * midway rolls back the whole call. The read methods bind their arguments when called but defer
 * the query to a Maybe, so the cursor is opened only when the Maybe is subscribed, on the
 * subscribing thread, and the query object is released once that run ends. Rows are mapped to
 * Channel column by column: nullable integer columns become null and `is_radio` becomes a boolean.
 */
package com.zenrorio.helpers.room;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class ChannelDao_Impl implements ChannelDao {
    /**
     * Database that every statement here is compiled against and every transaction is opened on.
     */
    private final RoomDatabase __db;
    /**
     * Binds all twelve columns of a Channel in the order listed in its INSERT text; used by
     * insertAll.
     */
    private final EntityInsertionAdapter __insertionAdapterOfChannel;
    /**
     * Deletes by the `_id` column only, so the other fields of the Channel passed in play no part
     * in choosing which row goes.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChannel;
    /**
     * Compiled once and shared; deleteAll borrows it with acquire and must hand it back with
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ChannelDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfChannel = new EntityInsertionAdapter<Channel>(__db) {
            public String createQuery() {
                // OR IGNORE makes SQLite skip, without an error, any row that would break a
                // constraint of the table, so insertAll neither replaces an existing row nor fails
                // on it.
                return "INSERT OR IGNORE INTO `channel`(`_id`,`id`,`category_id`,`number`,`s`,`n`,`t`,`content_id`,`dbStreamUrl`,`dbName`,`lcn`,`is_radio`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder numbers are 1-based and must match the column list above: 1 is `_id`, 2
            // is `id`, and so on up to 12 for `is_radio`; boxed fields go in as NULL when absent.
            public void bind(SupportSQLiteStatement stmt, Channel value) {
                if (value.get_Id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, (long)value.get_Id());
                }

                if (value.getMId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, (long)value.getMId());
                }

                // Category and number are bound without a null check, unlike the boxed fields
                // around them.
                stmt.bindLong(3, (long)value.getDbCategoryId());
                stmt.bindLong(4, (long)value.getChannel_number());
                if (value.getS() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, (long)value.getS());
                }

                if (value.getN() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, (long)value.getN());
                }

                if (value.getT() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, (long)value.getT());
                }

                if (value.getContent_id() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getContent_id());
                }

                if (value.getDbStreamUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDbStreamUrl());
                }

                if (value.getDbName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDbName());
                }

                if (value.getDbLcn() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, (long)value.getDbLcn());
                }

                // The flag is stored as 1 or 0; the readers below map any non-zero value back to
                // true.
                stmt.bindLong(12, value.getDbRadio() ? 1L : 0L);
            }
        };
        this.__deletionAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
            public String createQuery() {
                return "DELETE FROM `channel` WHERE `_id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, Channel value) {
                // A Channel with no `_id` binds NULL, and `_id = NULL` is never true in SQL, so
                // such a channel deletes nothing and adds 0 to the count.
                if (value.get_Id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, (long)value.get_Id());
                }

            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // No WHERE clause, so every row of the table is removed.
                String query = "DELETE FROM channel";
                return query;
            }
        };
    }

    public void insertAll(Channel... channel) {
        // One transaction wraps the whole batch: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the inserts already done.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfChannel.insert((Object[])channel);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Returns the number of rows removed, summed over the channels given; for example, three
     * channels whose `_id` values match two stored rows give 2.
     */
    public int delete(Channel... channel) {
        int _total = 0;
        this.__db.beginTransaction();

        try {
            // handleMultiple runs the delete once per channel and adds up the affected-row counts.
            _total = 0 + this.__deletionAdapterOfChannel.handleMultiple((Object[])channel);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return _total;
    }

    public int deleteAll() {
        // The statement is borrowed before the transaction starts and given back in the finally
        // block after endTransaction, so it is released whether or not the delete throws.
        SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();

        int _result;
        try {
            // Yields how many rows were deleted, which is 0 on an empty table.
            _result = stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(stmt);
        }

        return _result;
    }

    /**
     * Emits the full table as a list, in whatever order SQLite returns it since no ORDER BY is
     * given; an empty table yields an empty list rather than an empty Maybe.
     */
    public Maybe<List<Channel>> getAll() {
        // No arguments to bind; the query object is released in the finally block after the single
        // run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM channel", 0);
        return Maybe.fromCallable(new Callable<List<Channel>>() {
            public List<Channel> call() throws Exception {
                // Runs only on subscription, on whatever thread subscribes.
                Cursor _cursor = ChannelDao_Impl.this.__db.query(_statement);

                List _result;
                try {
                    // Indexes are looked up by name once per run; a missing column makes
                    // getColumnIndexOrThrow throw instead of reading the wrong field.
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
                    int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfDbCategoryId = _cursor.getColumnIndexOrThrow("category_id");
                    int _cursorIndexOfChannelNumber = _cursor.getColumnIndexOrThrow("number");
                    int _cursorIndexOfS = _cursor.getColumnIndexOrThrow("s");
                    int _cursorIndexOfN = _cursor.getColumnIndexOrThrow("n");
                    int _cursorIndexOfT = _cursor.getColumnIndexOrThrow("t");
                    int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("content_id");
                    int _cursorIndexOfDbStreamUrl = _cursor.getColumnIndexOrThrow("dbStreamUrl");
                    int _cursorIndexOfDbName = _cursor.getColumnIndexOrThrow("dbName");
                    int _cursorIndexOfDbLcn = _cursor.getColumnIndexOrThrow("lcn");
                    int _cursorIndexOfDbRadio = _cursor.getColumnIndexOrThrow("is_radio");
                    // Sized from the row count so the list does not grow while filling.
                    _result = new ArrayList(_cursor.getCount());

                    while(_cursor.moveToNext()) {
                        Channel _item = new Channel();
                        boolean _tmpDbRadio;
                        Integer _tmp_Id;
                        // Each boxed column is tested with isNull first, since getInt alone cannot
                        // tell a NULL from a stored 0.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmp_Id = null;
                        } else {
                            _tmp_Id = _cursor.getInt(_cursorIndexOfId);
                        }

                        _item.set_Id(_tmp_Id);
                        Integer _tmpMId;
                        if (_cursor.isNull(_cursorIndexOfMId)) {
                            _tmpMId = null;
                        } else {
                            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
                        }

                        _item.setMId(_tmpMId);
                        // No isNull check here: on the standard Android SQLite cursor a NULL
                        // category or number comes back as 0.
                        int _tmpDbCategoryId = _cursor.getInt(_cursorIndexOfDbCategoryId);
                        _item.setDbCategoryId(_tmpDbCategoryId);
                        int _tmpChannel_number = _cursor.getInt(_cursorIndexOfChannelNumber);
                        _item.setChannel_number(_tmpChannel_number);
                        Integer _tmpS;
                        if (_cursor.isNull(_cursorIndexOfS)) {
                            _tmpS = null;
                        } else {
                            _tmpS = _cursor.getInt(_cursorIndexOfS);
                        }

                        _item.setS(_tmpS);
                        Integer _tmpN;
                        if (_cursor.isNull(_cursorIndexOfN)) {
                            _tmpN = null;
                        } else {
                            _tmpN = _cursor.getInt(_cursorIndexOfN);
                        }

                        _item.setN(_tmpN);
                        Integer _tmpT;
                        if (_cursor.isNull(_cursorIndexOfT)) {
                            _tmpT = null;
                        } else {
                            _tmpT = _cursor.getInt(_cursorIndexOfT);
                        }

                        _item.setT(_tmpT);
                        // On the standard Android SQLite cursor getString yields null for a NULL
                        // text column, so the text fields need no separate check.
                        String _tmpContent_id = _cursor.getString(_cursorIndexOfContentId);
                        _item.setContent_id(_tmpContent_id);
                        String _tmpDbStreamUrl = _cursor.getString(_cursorIndexOfDbStreamUrl);
                        _item.setDbStreamUrl(_tmpDbStreamUrl);
                        String _tmpDbName = _cursor.getString(_cursorIndexOfDbName);
                        _item.setDbName(_tmpDbName);
                        Integer _tmpDbLcn;
                        if (_cursor.isNull(_cursorIndexOfDbLcn)) {
                            _tmpDbLcn = null;
                        } else {
                            _tmpDbLcn = _cursor.getInt(_cursorIndexOfDbLcn);
                        }

                        _item.setDbLcn(_tmpDbLcn);
                        int _tmp = _cursor.getInt(_cursorIndexOfDbRadio);
                        // Any non-zero stored value counts as a radio channel; for example, 1 or 2
                        // give true and only 0 gives false.
                        if (_tmp != 0) {
                            _tmpDbRadio = true;
                        } else {
                            _tmpDbRadio = false;
                        }

                        _item.setDbRadio(_tmpDbRadio);
                        _result.add(_item);
                    }
                } finally {
                    // Closing the cursor and releasing the query happen even when mapping throws,
                    // so neither is left open.
                    _cursor.close();
                    _statement.release();
                }

                return _result;
            }
        });
    }

    /**
     * Looks up by the `id` column, not by `_id`, which is the column delete matches on.
     */
    public Maybe<Channel> getbyId(int id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM channel where id = ?", 1);
        int _argIndex = 1;
        // The argument is bound now, when getbyId is called, not when the Maybe is subscribed.
        _statement.bindLong(_argIndex, (long)id);
        return Maybe.fromCallable(new Callable<Channel>() {
            public Channel call() throws Exception {
                Cursor _cursor = ChannelDao_Impl.this.__db.query(_statement);

                Channel _result;
                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
                    int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfDbCategoryId = _cursor.getColumnIndexOrThrow("category_id");
                    int _cursorIndexOfChannelNumber = _cursor.getColumnIndexOrThrow("number");
                    int _cursorIndexOfS = _cursor.getColumnIndexOrThrow("s");
                    int _cursorIndexOfN = _cursor.getColumnIndexOrThrow("n");
                    int _cursorIndexOfT = _cursor.getColumnIndexOrThrow("t");
                    int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("content_id");
                    int _cursorIndexOfDbStreamUrl = _cursor.getColumnIndexOrThrow("dbStreamUrl");
                    int _cursorIndexOfDbName = _cursor.getColumnIndexOrThrow("dbName");
                    int _cursorIndexOfDbLcn = _cursor.getColumnIndexOrThrow("lcn");
                    int _cursorIndexOfDbRadio = _cursor.getColumnIndexOrThrow("is_radio");
                    // Only the first row is mapped; if several rows share this `id`, the rest are
                    // ignored, and which one comes first is not fixed since the query has no ORDER
                    // BY.
                    if (_cursor.moveToFirst()) {
                        _result = new Channel();
                        boolean _tmpDbRadio;
                        Integer _tmp_Id;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmp_Id = null;
                        } else {
                            _tmp_Id = _cursor.getInt(_cursorIndexOfId);
                        }

                        _result.set_Id(_tmp_Id);
                        Integer _tmpMId;
                        if (_cursor.isNull(_cursorIndexOfMId)) {
                            _tmpMId = null;
                        } else {
                            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
                        }

                        _result.setMId(_tmpMId);
                        int _tmpDbCategoryId = _cursor.getInt(_cursorIndexOfDbCategoryId);
                        _result.setDbCategoryId(_tmpDbCategoryId);
                        int _tmpChannel_number = _cursor.getInt(_cursorIndexOfChannelNumber);
                        _result.setChannel_number(_tmpChannel_number);
                        Integer _tmpS;
                        if (_cursor.isNull(_cursorIndexOfS)) {
                            _tmpS = null;
                        } else {
                            _tmpS = _cursor.getInt(_cursorIndexOfS);
                        }

                        _result.setS(_tmpS);
                        Integer _tmpN;
                        if (_cursor.isNull(_cursorIndexOfN)) {
                            _tmpN = null;
                        } else {
                            _tmpN = _cursor.getInt(_cursorIndexOfN);
                        }

                        _result.setN(_tmpN);
                        Integer _tmpT;
                        if (_cursor.isNull(_cursorIndexOfT)) {
                            _tmpT = null;
                        } else {
                            _tmpT = _cursor.getInt(_cursorIndexOfT);
                        }

                        _result.setT(_tmpT);
                        String _tmpContent_id = _cursor.getString(_cursorIndexOfContentId);
                        _result.setContent_id(_tmpContent_id);
                        String _tmpDbStreamUrl = _cursor.getString(_cursorIndexOfDbStreamUrl);
                        _result.setDbStreamUrl(_tmpDbStreamUrl);
                        String _tmpDbName = _cursor.getString(_cursorIndexOfDbName);
                        _result.setDbName(_tmpDbName);
                        Integer _tmpDbLcn;
                        if (_cursor.isNull(_cursorIndexOfDbLcn)) {
                            _tmpDbLcn = null;
                        } else {
                            _tmpDbLcn = _cursor.getInt(_cursorIndexOfDbLcn);
                        }

                        _result.setDbLcn(_tmpDbLcn);
                        int _tmp = _cursor.getInt(_cursorIndexOfDbRadio);
                        if (_tmp != 0) {
                            _tmpDbRadio = true;
                        } else {
                            _tmpDbRadio = false;
                        }

                        _result.setDbRadio(_tmpDbRadio);
                    } else {
                        // With no matching row the callable returns null, which Maybe.fromCallable
                        // turns into completion without a value.
                        _result = null;
                    }
                } finally {
                    _cursor.close();
                    _statement.release();
                }

                return _result;
            }
        });
    }

    /**
     * Emits the category of the first row with this `id` whose category differs from
     * excludeCategory.
     */
    public Maybe<Integer> getCategoryForChannel(int id, String excludeCategory) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT category_id FROM channel where id = ? AND category_id != ?", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, (long)id);
        _argIndex = 2;
        // A null excludeCategory binds NULL, and `category_id != NULL` is never true in SQL, so
        // the Maybe then completes empty.
        if (excludeCategory == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, excludeCategory);
        }

        return Maybe.fromCallable(new Callable<Integer>() {
            public Integer call() throws Exception {
                Cursor _cursor = ChannelDao_Impl.this.__db.query(_statement);

                Integer _result;
                try {
                    // Column 0 is category_id, the only selected column; only the first matching
                    // row is read.
                    if (_cursor.moveToFirst()) {
                        // A NULL category, like having no row at all, becomes null and so an empty
                        // Maybe.
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getInt(0);
                        }
                    } else {
                        _result = null;
                    }
                } finally {
                    _cursor.close();
                    _statement.release();
                }

                return _result;
            }
        });
    }

    /**
     * Lists every category_id stored for rows with this `id`; for example, rows (id 7, category 3)
     * and (id 7, category 5) give [3, 5] in no fixed order, and no match gives an empty list.
     */
    public Maybe<List<Integer>> getCategoryForChannel(int id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT category_id FROM channel where id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, (long)id);
        return Maybe.fromCallable(new Callable<List<Integer>>() {
            public List<Integer> call() throws Exception {
                Cursor _cursor = ChannelDao_Impl.this.__db.query(_statement);

                List _result;
                try {
                    _result = new ArrayList(_cursor.getCount());

                    while(_cursor.moveToNext()) {
                        Integer _item;
                        // A NULL category is kept in the list as a null entry instead of being
                        // skipped.
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            _item = _cursor.getInt(0);
                        }

                        _result.add(_item);
                    }
                } finally {
                    _cursor.close();
                    _statement.release();
                }

                return _result;
            }
        });
    }
}
