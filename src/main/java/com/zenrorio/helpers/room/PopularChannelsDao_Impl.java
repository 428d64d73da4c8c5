/*
 * Maps the popular_channels table (an integer channelId and an integer count) to PopularChannels
 * objects and back through a RoomDatabase, and pairs each row with the channel rows whose id
 * equals its channelId. Writes go through one insertion adapter inside a transaction. Reads build
 * a RoomSQLiteQuery when the method is called but run it only inside an RxJava Maybe or Single
 * callable, so the database work happens at subscription on whatever scheduler the caller picks.
 * The two relation queries first collect a map from channelId to an empty Channel list, then one
 * batched IN query fills every list before the result is returned.
 */
package com.zenrorio.helpers.room;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import android.database.Cursor;
import androidx.collection.ArrayMap;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class PopularChannelsDao_Impl implements PopularChannelsDao {
  // Database that every query and transaction runs on; the insertion adapter is built on it too.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert; it holds the INSERT statement and
  // binds each entity's fields into it.
  private final EntityInsertionAdapter __insertionAdapterOfPopularChannels;

  public PopularChannelsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPopularChannels = new EntityInsertionAdapter<PopularChannels>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing unique or primary key replaces that
        // row instead of failing the insert.
        return "INSERT OR REPLACE INTO `popular_channels`(`channelId`,`count`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PopularChannels value) {
        // Placeholders are 1-based: channelId fills the first question mark and count the second,
        // matching the column order in the query above.
        stmt.bindLong(1, value.getChannelId());
        stmt.bindLong(2, value.getCount());
      }
    };
  }

  @Override
  public List<Long> insertAll(PopularChannels... channel) {
    // Wrapping the batch in one transaction makes the inserts all-or-nothing: if any insert
    // throws, setTransactionSuccessful is skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      // Returns one row id per element, in argument order; an empty argument array gives an empty
      // list.
      List<Long> _result = __insertionAdapterOfPopularChannels.insertAndReturnIdsList(channel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every path, success or exception, to close the transaction begun above.
      __db.endTransaction();
    }
  }

  @Override
  public Maybe<List<PopularChannels>> getAllPopulars() {
    final String _sql = "SELECT * FROM popular_channels";
    // Zero bind arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Nothing touches the database until a subscriber runs the callable. The callable never
    // returns null, so the Maybe emits a list, possibly empty, rather than completing without a
    // value.
    return Maybe.fromCallable(new Callable<List<PopularChannels>>() {
      @Override
      public List<PopularChannels> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          // Sized from the row count so the list does not grow while rows are copied.
          final List<PopularChannels> _result = new ArrayList<PopularChannels>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PopularChannels _item;
            _item = new PopularChannels();
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            _item.setChannelId(_tmpChannelId);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _item.setCount(_tmpCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the statement to the shared pool once the cursor is closed; this happens even
          // when reading a row throws.
          _statement.release();
        }
      }
    });
  }

  @Override
  public Maybe<List<PopularWithChannel>> getAllPopularsWithChannel() {
    final String _sql = "SELECT * FROM popular_channels";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<List<PopularWithChannel>>() {
      @Override
      public List<PopularWithChannel> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Keys are channelIds and values are the lists handed to result items. Rows that share a
          // channelId share one list, so filling it once later fills every matching item. For rows
          // with channelIds 5, 5 and 7 the map holds two keys, and the first two items point to
          // the same list.
          final ArrayMap<Long, ArrayList<Channel>> _collectionChannels = new ArrayMap<Long, ArrayList<Channel>>();
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          final List<PopularWithChannel> _result = new ArrayList<PopularWithChannel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            PopularChannels _tmpPopular;
            // A PopularChannels object is built unless both columns are NULL; only then is popular
            // set to null for that item.
            if (!(_cursor.isNull(_cursorIndexOfChannelId) && _cursor.isNull(_cursorIndexOfCount))) {
              _tmpPopular = new PopularChannels();
              final int _tmpChannelId;
              _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
              _tmpPopular.setChannelId(_tmpChannelId);
              final int _tmpCount;
              _tmpCount = _cursor.getInt(_cursorIndexOfCount);
              _tmpPopular.setCount(_tmpCount);
            }  else  {
              _tmpPopular = null;
            }
            final PopularWithChannel _item;
            _item = new PopularWithChannel();
            // A NULL channelId gets no map entry, so that item's channels field is never assigned
            // here and receives no Channel rows.
            if (!_cursor.isNull(_cursorIndexOfChannelId)) {
              final Long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfChannelId);
              ArrayList<Channel> _tmpCollection = _collectionChannels.get(_tmpKey);
              if (_tmpCollection == null) {
                _tmpCollection = new ArrayList<Channel>();
                _collectionChannels.put(_tmpKey, _tmpCollection);
              }
              _item.channels = _tmpCollection;
            }
            _item.popular = _tmpPopular;
            _result.add(_item);
          }
          // Runs after the cursor loop so every key is known and the channel table is queried
          // once, not once per row. The lists already inside the result items are filled in place.
          __fetchRelationshipchannelAscomZenrorioHelpersRoomChannel(_collectionChannels);
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  @Override
  public Single<PopularChannels> getAllPopularsWithId(String id) {
    final String _sql = "SELECT * FROM popular_channels where channelId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as SQL NULL; channelId = NULL never matches, so the query finds no row
    // and the Single fails with the exception below.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return Single.fromCallable(new Callable<PopularChannels>() {
      @Override
      public PopularChannels call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          final PopularChannels _result;
          // Only the first matching row is read; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = new PopularChannels();
            final int _tmpChannelId;
            _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            _result.setChannelId(_tmpChannelId);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _result.setCount(_tmpCount);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so when no row matched, the callable throws
          // EmptyResultSetException carrying the SQL text and subscribers receive an error instead
          // of a value.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  @Override
  public Maybe<List<PopularWithChannel>> getAllPopularsWithChannelById(String id) {
    final String _sql = "SELECT * FROM popular_channels where channelId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Same mapping as getAllPopularsWithChannel, restricted to rows whose channelId equals id. No
    // match yields an empty list, which the Maybe still emits.
    return Maybe.fromCallable(new Callable<List<PopularWithChannel>>() {
      @Override
      public List<PopularWithChannel> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final ArrayMap<Long, ArrayList<Channel>> _collectionChannels = new ArrayMap<Long, ArrayList<Channel>>();
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          final List<PopularWithChannel> _result = new ArrayList<PopularWithChannel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            PopularChannels _tmpPopular;
            if (!(_cursor.isNull(_cursorIndexOfChannelId) && _cursor.isNull(_cursorIndexOfCount))) {
              _tmpPopular = new PopularChannels();
              final int _tmpChannelId;
              _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
              _tmpPopular.setChannelId(_tmpChannelId);
              final int _tmpCount;
              _tmpCount = _cursor.getInt(_cursorIndexOfCount);
              _tmpPopular.setCount(_tmpCount);
            }  else  {
              _tmpPopular = null;
            }
            final PopularWithChannel _item;
            _item = new PopularWithChannel();
            if (!_cursor.isNull(_cursorIndexOfChannelId)) {
              final Long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfChannelId);
              ArrayList<Channel> _tmpCollection = _collectionChannels.get(_tmpKey);
              if (_tmpCollection == null) {
                _tmpCollection = new ArrayList<Channel>();
                _collectionChannels.put(_tmpKey, _tmpCollection);
              }
              _item.channels = _tmpCollection;
            }
            _item.popular = _tmpPopular;
            _result.add(_item);
          }
          // Every list in the map is filled before the result reaches the subscriber.
          __fetchRelationshipchannelAscomZenrorioHelpersRoomChannel(_collectionChannels);
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  private void __fetchRelationshipchannelAscomZenrorioHelpersRoomChannel(
      final ArrayMap<Long, ArrayList<Channel>> _map) {
    final Set<Long> __mapKeySet = _map.keySet();
    // With no keys there is nothing to look up; returning here also avoids building an IN clause
    // with zero placeholders.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT _id,id,category_id,number,s,n,t,content_id,dbStreamUrl,dbName,lcn,is_radio FROM `channel` WHERE id IN (");
    final int _inputSize = __mapKeySet.size();
    // Appends one question mark per key, comma separated; three keys give IN (?,?,?), and the
    // argument count below matches.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in the key set's iteration order to placeholders 1, 2, 3 and onward. The order
    // does not matter, because rows are matched back by id rather than by position.
    for (Long _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      // If the cursor has no id column, no row could be matched to a list, so the method returns
      // early; the finally block still closes the cursor.
      final int _itemKeyIndex = _cursor.getColumnIndex("id");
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
        // Rows with a NULL id, or with an id absent from the map, are skipped. Each other row
        // becomes a new Channel appended to the list for its id, so several channel rows with the
        // same id add several entries to one list.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final Long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<Channel> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final Channel _item_1;
            _item_1 = new Channel();
            final Integer _tmp;
            // Nullable columns are read into Integer so that a NULL stays null instead of becoming
            // a number.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfId);
            }
            _item_1.set_Id(_tmp);
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfMId);
            }
            _item_1.setMId(_tmp_1);
            final int _tmpDbCategoryId;
            // category_id and number are read as plain int with no NULL check, unlike the Integer
            // columns around them.
            _tmpDbCategoryId = _cursor.getInt(_cursorIndexOfDbCategoryId);
            _item_1.setDbCategoryId(_tmpDbCategoryId);
            final int _tmpChannel_number;
            _tmpChannel_number = _cursor.getInt(_cursorIndexOfChannelNumber);
            _item_1.setChannel_number(_tmpChannel_number);
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfS)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfS);
            }
            _item_1.setS(_tmp_2);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfN)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfN);
            }
            _item_1.setN(_tmp_3);
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfT)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfT);
            }
            _item_1.setT(_tmp_4);
            final String _tmpContent_id;
            _tmpContent_id = _cursor.getString(_cursorIndexOfContentId);
            _item_1.setContent_id(_tmpContent_id);
            final String _tmpDbStreamUrl;
            _tmpDbStreamUrl = _cursor.getString(_cursorIndexOfDbStreamUrl);
            _item_1.setDbStreamUrl(_tmpDbStreamUrl);
            final String _tmpDbName;
            _tmpDbName = _cursor.getString(_cursorIndexOfDbName);
            _item_1.setDbName(_tmpDbName);
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDbLcn)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfDbLcn);
            }
            _item_1.setDbLcn(_tmp_5);
            final boolean _tmpDbRadio;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfDbRadio);
            // is_radio is stored as an integer; any nonzero value maps to true and 0 maps to
            // false.
            _tmpDbRadio = _tmp_6 != 0;
            _item_1.setDbRadio(_tmpDbRadio);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
