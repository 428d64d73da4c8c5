/*
 * Stores and reads the many-to-many links between categories and channels held in the
 * category_channel_join table, and assembles categories together with their channel lists. Inserts
 * run synchronously inside one transaction through an insertion adapter tied to the injected
 * RoomDatabase. Each read binds its arguments when the method is called and wraps the cursor work
 * in a Maybe, so the query itself runs only when a subscriber subscribes, on whatever thread that
 * happens. Cursor rows are mapped column by column into Category or Channel objects. The grouped
 * read runs in two passes: it first lists categories and registers one empty channel list per
 * category id in a shared map, then a second query by category_id fills those lists in place.
 */
package com.zenrorio.helpers.room;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import android.database.Cursor;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Implements the CategoryChannelJoinDao contract against one RoomDatabase; both fields are final
 * and set once in the constructor.
 */
@SuppressWarnings("unchecked")
public class CategoryChannelJoinDao_Impl implements CategoryChannelJoinDao {
    /**
     * The database every statement and query runs against; it also owns the transaction opened by
     * insertJoin.
     */
    private final RoomDatabase db;

    /**
     * Raw-typed adapter holding the join insert statement; insertJoin hands it the whole vararg
     * array at once.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * The adapter is built against the same db passed in here, so inserts and reads always target
     * one database.
     */
    public CategoryChannelJoinDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<CategoryChannelJoin>(db) {
            @Override
            public String createQuery() {
                // With OR ABORT, a row that breaks a table constraint makes the statement throw
                // instead of being skipped or replacing the stored row.
                return "INSERT OR ABORT INTO `category_channel_join`(`categoryId`,`channelId`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CategoryChannelJoin value) {
                // Bind positions are 1-based and follow the column list in the query: position 1
                // is categoryId, position 2 is channelId.
                stmt.bindLong(1, value.getCategoryId());
                stmt.bindLong(2, value.getChannelId());
            }
        };
    }

    @Override
    public void insertJoin(CategoryChannelJoin... categoryChannelJoin) {
        db.beginTransaction();
        try {
            // The adapter runs its prepared statement once per array element, rebinding through
            // bind each time.
            insertionAdapter.insert(categoryChannelJoin);
            // Reached only when every insert succeeded; without this call endTransaction rolls
            // back the whole batch.
            db.setTransactionSuccessful();
        } finally {
            // Placed in finally so the transaction is always closed, committing if marked
            // successful and rolling back otherwise, even when insert throws.
            db.endTransaction();
        }
    }

    @Override
    public Maybe<List<Category>> getCategoriesForChannel(final int channelId) {
        // acquire takes a pooled query object sized for one argument; the channel id is bound now,
        // at call time, not at subscription.
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM category INNER JOIN category_channel_join ON category.id=category_channel_join.categoryId WHERE category_channel_join.channelId=?", 1);
        int _argIndex = 1;
        _sql.bindLong(_argIndex, channelId);

        // fromCallable emits the returned list as a success value; an exception thrown inside call
        // reaches the subscriber as an error.
        return Maybe.fromCallable(new Callable<List<Category>>() {
            @Override
            public List<Category> call() throws Exception {
                // The query runs here, when the Maybe is subscribed, not when
                // getCategoriesForChannel is called.
                final Cursor _cursor = db.query(_sql);
                try {
                    // Columns are looked up by name once before the loop; only id, position and
                    // title are read, so the join table's own columns returned by SELECT * are
                    // ignored.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    // getCount only presizes the list; rows are still added one by one as the
                    // cursor advances.
                    final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Category _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _item = new Category(_tmpId, _tmpPosition, _tmpTitle);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing the cursor and returning the query to the pool happen even when
                    // mapping a row throws.
                    _cursor.close();
                    _sql.release();
                }
            }
        });
    }

    @Override
    public Maybe<List<Channel>> getChannelsForCategory(final int categoryId) {
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM channel INNER JOIN category_channel_join ON channel.id=category_channel_join.channelId WHERE category_channel_join.categoryId=?", 1);
        int _argIndex = 1;
        _sql.bindLong(_argIndex, categoryId);

        return Maybe.fromCallable(new Callable<List<Channel>>() {
            @Override
            public List<Channel> call() throws Exception {
                final Cursor _cursor = db.query(_sql);
                try {
                    // The channel rows expose both _id and id; each is read into its own field,
                    // set_Id and setMId.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
                    final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfDbCategoryId = _cursor.getColumnIndexOrThrow("category_id");
                    final int _cursorIndexOfChannelNumber = _cursor.getColumnIndexOrThrow("number");
                    final int _cursorIndexOfS = _cursor.getColumnIndexOrThrow("s");
                    final int _cursorIndexOfN = _cursor.getColumnIndexOrThrow("n");
                    final int _cursorIndexOfT = _cursor.getColumnIndexOrThrow("t");
                    final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("content_id");
                    final int _cursorIndexOfDbStreamUrl = _cursor.getColumnIndexOrThrow("dbStreamUrl");
                    final int _cursorIndexOfDbName = _cursor.getColumnIndexOrThrow("dbName");
                    final int _cursorIndexOfDbLcn = _cursor.getColumnIndexOrThrow("lcn");
                    final int _cursorIndexOfDbRadio = _cursor.getColumnIndexOrThrow("is_radio");
                    final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Channel _item;
                        _item = new Channel();
                        // Nullable columns are checked with isNull first so that a stored NULL
                        // becomes a null Integer rather than a number.
                        final Integer _tmp_Id;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmp_Id = null;
                        } else {
                            _tmp_Id = _cursor.getInt(_cursorIndexOfId);
                        }
                        _item.set_Id(_tmp_Id);
                        final Integer _tmpMId;
                        if (_cursor.isNull(_cursorIndexOfMId)) {
                            _tmpMId = null;
                        } else {
                            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
                        }
                        _item.setMId(_tmpMId);
                        final int _tmpDbCategoryId;
                        // category_id and number are read straight into int with no NULL check,
                        // because their Channel setters take primitives.
                        _tmpDbCategoryId = _cursor.getInt(_cursorIndexOfDbCategoryId);
                        _item.setDbCategoryId(_tmpDbCategoryId);
                        final int _tmpChannelNumber;
                        _tmpChannelNumber = _cursor.getInt(_cursorIndexOfChannelNumber);
                        _item.setChannel_number(_tmpChannelNumber);
                        final Integer _tmpS;
                        if (_cursor.isNull(_cursorIndexOfS)) {
                            _tmpS = null;
                        } else {
                            _tmpS = _cursor.getInt(_cursorIndexOfS);
                        }
                        _item.setS(_tmpS);
                        final Integer _tmpN;
                        if (_cursor.isNull(_cursorIndexOfN)) {
                            _tmpN = null;
                        } else {
                            _tmpN = _cursor.getInt(_cursorIndexOfN);
                        }
                        _item.setN(_tmpN);
                        final Integer _tmpT;
                        if (_cursor.isNull(_cursorIndexOfT)) {
                            _tmpT = null;
                        } else {
                            _tmpT = _cursor.getInt(_cursorIndexOfT);
                        }
                        _item.setT(_tmpT);
                        final String _tmpContentId;
                        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
                        _item.setContent_id(_tmpContentId);
                        final String _tmpDbStreamUrl;
                        _tmpDbStreamUrl = _cursor.getString(_cursorIndexOfDbStreamUrl);
                        _item.setDbStreamUrl(_tmpDbStreamUrl);
                        final String _tmpDbName;
                        _tmpDbName = _cursor.getString(_cursorIndexOfDbName);
                        _item.setDbName(_tmpDbName);
                        final Integer _tmpDbLcn;
                        if (_cursor.isNull(_cursorIndexOfDbLcn)) {
                            _tmpDbLcn = null;
                        } else {
                            _tmpDbLcn = _cursor.getInt(_cursorIndexOfDbLcn);
                        }
                        _item.setDbLcn(_tmpDbLcn);
                        final boolean _tmpDbRadio;
                        final int _tmp;
                        // is_radio is stored as an integer: 0 maps to false and any other value,
                        // such as 1, maps to true.
                        _tmp = _cursor.getInt(_cursorIndexOfDbRadio);
                        _tmpDbRadio = _tmp != 0;
                        _item.setDbRadio(_tmpDbRadio);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _sql.release();
                }
            }
        });
    }

    @Override
    public Maybe<List<CategoryWithChannels>> getCategoryesWithChannels() {
        // No arguments, so the pooled query is acquired with zero bind slots.
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * from category", 0);
        return Maybe.fromCallable(new Callable<List<CategoryWithChannels>>() {
            @Override
            public List<CategoryWithChannels> call() throws Exception {
                final Cursor _cursor = db.query(_sql);
                // The map created below keys each category id to the very list object handed to
                // that category's result item, so filling the map later fills the results too.
                try {
                    // collect parents
                    final androidx.collection.ArrayMap<Long, ArrayList<Channel>> _collectionChannelList = new androidx.collection.ArrayMap<Long, ArrayList<Channel>>();
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
                final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final List<CategoryWithChannels> _result = new ArrayList<CategoryWithChannels>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final com.zenrorio.helpers.room.Category _tmpCategory;
                        // A Category is built unless all three columns are NULL, in which case the
                        // item gets a null category.
                        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPosition)
                                && _cursor.isNull(_cursorIndexOfTitle))) {
                            final int _tmpId;
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                            final int _tmpPosition;
                            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                            final String _tmpTitle;
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                            _tmpCategory = new com.zenrorio.helpers.room.Category(_tmpId, _tmpPosition, _tmpTitle);
                        } else {
                            _tmpCategory = null;
                        }
                        final CategoryWithChannels _item;
                        _item = new CategoryWithChannels();
                        // For a row with a NULL id setChannelList is never called, so that item
                        // receives no list from this method.
                        if (!_cursor.isNull(_cursorIndexOfId)) {
                            // The id is read as a Long key; if two rows share an id, the second
                            // finds the list the first registered and both items share it.
                            final Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                            ArrayList<Channel> _tmpCollection = _collectionChannelList.get(_tmpKey);
                            if (_tmpCollection == null) {
                                _tmpCollection = new ArrayList<Channel>();
                                _collectionChannelList.put(_tmpKey, _tmpCollection);
                            }

                            // The item holds the same list object as the map, not a copy, which is
                            // why filling the map afterwards updates the results.
                            _item.setChannelList(_tmpCollection);
                        }

                        _item.setCategory(_tmpCategory);
                        _result.add(_item);
                    }
                    // load channels
                    fetchRelationshipChannel(_collectionChannelList);
                    // The results are returned only after the channel query has run, and it must
                    // run after the loop so that every id already has its list in the map.
                    return _result;
                } finally {
                    _cursor.close();
                    _sql.release();
                }
            }
        });
    }

    /**
     * Loads, in one query, all channels whose category_id is one of the map's keys and appends
     * each to the list stored under its key. It changes the lists in place and returns nothing.
     */
    private void fetchRelationshipChannel(final androidx.collection.ArrayMap<Long, ArrayList<Channel>> _map) {
        final Set<Long> __mapKeySet = _map.keySet();
        // With no keys the method returns before building SQL, because an IN clause with no
        // placeholders would be invalid.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The column list is spelled out and matches the indexes looked up below, so the cursor
        // holds only channel columns.
        _stringBuilder.append("SELECT _id,id,category_id,number,s,n,t,content_id,dbStreamUrl,dbName,lcn,is_radio FROM `channel` WHERE category_id IN (");
        final int _inputSize = __mapKeySet.size();
        // One placeholder per key: for keys {3, 7} the clause becomes IN (?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        // The argument count must equal the placeholder count, which is the number of keys.
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Keys are bound in key-set order starting at index 1; with keys {3, 7}, 3 goes to index 1
        // and 7 to index 2. A null key binds SQL NULL.
        for (Long _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        final Cursor _cursor = db.query(_stmt);
        try {
            // getColumnIndex returns -1 instead of throwing when the column is missing, and in
            // that case nothing is added to any list.
            final int _itemKeyIndex = _cursor.getColumnIndex("category_id");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDbCategoryId = _cursor.getColumnIndexOrThrow("category_id");
            final int _cursorIndexOfChannelNumber = _cursor.getColumnIndexOrThrow("number");
            final int _cursorIndexOfS = _cursor.getColumnIndexOrThrow("s");
            final int _cursorIndexOfN = _cursor.getColumnIndexOrThrow("n");
            final int _cursorIndexOfT = _cursor.getColumnIndexOrThrow("t");
            final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("content_id");
            final int _cursorIndexOfDbStreamUrl = _cursor.getColumnIndexOrThrow("dbStreamUrl");
            final int _cursorIndexOfDbName = _cursor.getColumnIndexOrThrow("dbName");
            final int _cursorIndexOfDbLcn = _cursor.getColumnIndexOrThrow("lcn");
            final int _cursorIndexOfDbRadio = _cursor.getColumnIndexOrThrow("is_radio");
            while(_cursor.moveToNext()) {
                // Rows whose category_id is NULL, or whose id has no list in the map, are skipped.
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final Long _tmpKey = _cursor.getLong(_itemKeyIndex);
                    ArrayList<Channel> _tmpRelation = _map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final Channel _item_1;
                        _item_1 = new Channel();
                        final Integer _tmp_Id;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmp_Id = null;
                        } else {
                            _tmp_Id = _cursor.getInt(_cursorIndexOfId);
                        }
                        _item_1.set_Id(_tmp_Id);
                        final Integer _tmpMId;
                        if (_cursor.isNull(_cursorIndexOfMId)) {
                            _tmpMId = null;
                        } else {
                            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
                        }
                        _item_1.setMId(_tmpMId);
                        final int _tmpDbCategoryId;
                        _tmpDbCategoryId = _cursor.getInt(_cursorIndexOfDbCategoryId);
                        _item_1.setDbCategoryId(_tmpDbCategoryId);
                        final int _tmpChannelNumber;
                        _tmpChannelNumber = _cursor.getInt(_cursorIndexOfChannelNumber);
                        _item_1.setChannel_number(_tmpChannelNumber);
                        final Integer _tmpS;
                        if (_cursor.isNull(_cursorIndexOfS)) {
                            _tmpS = null;
                        } else {
                            _tmpS = _cursor.getInt(_cursorIndexOfS);
                        }
                        _item_1.setS(_tmpS);
                        final Integer _tmpN;
                        if (_cursor.isNull(_cursorIndexOfN)) {
                            _tmpN = null;
                        } else {
                            _tmpN = _cursor.getInt(_cursorIndexOfN);
                        }
                        _item_1.setN(_tmpN);
                        final Integer _tmpT;
                        if (_cursor.isNull(_cursorIndexOfT)) {
                            _tmpT = null;
                        } else {
                            _tmpT = _cursor.getInt(_cursorIndexOfT);
                        }
                        _item_1.setT(_tmpT);
                        final String _tmpContentId;
                        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
                        _item_1.setContent_id(_tmpContentId);
                        final String _tmpDbStreamUrl;
                        _tmpDbStreamUrl = _cursor.getString(_cursorIndexOfDbStreamUrl);
                        _item_1.setDbStreamUrl(_tmpDbStreamUrl);
                        final String _tmpDbName;
                        _tmpDbName = _cursor.getString(_cursorIndexOfDbName);
                        _item_1.setDbName(_tmpDbName);
                        final Integer _tmpDbLcn;
                        if (_cursor.isNull(_cursorIndexOfDbLcn)) {
                            _tmpDbLcn = null;
                        } else {
                            _tmpDbLcn = _cursor.getInt(_cursorIndexOfDbLcn);
                        }
                        _item_1.setDbLcn(_tmpDbLcn);
                        final boolean _tmpDbRadio;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDbRadio);
                        _tmpDbRadio = _tmp != 0;
                        _item_1.setDbRadio(_tmpDbRadio);
                        // Channels are appended in cursor order, and since the lists are shared,
                        // the result items see them immediately.
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }
}
