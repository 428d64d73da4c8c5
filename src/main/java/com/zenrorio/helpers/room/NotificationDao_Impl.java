/*
 * Stores program notifications in a SQLite table keyed by program id and start time, and returns
 * each stored notification together with its matching program rows. Each of the three write
 * methods runs inside its own transaction on the shared database. The two reads return lazy
 * Maybes, so their query runs only on subscription. A read first walks the notification cursor and
 * groups the result items by program id in a map of shared lists. Only after that pass does it run
 * one batched IN query against mds_program, which fills those lists in place.
 */
package com.zenrorio.helpers.room;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import android.database.Cursor;
import androidx.collection.ArrayMap;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class NotificationDao_Impl implements NotificationDao {
  private final RoomDatabase __db;

  /**
   * Binds a Notification's program id and start time as positional parameters 1 and 2 for the
   * insert statement below.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNotification;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNotification;

  private final SharedSQLiteStatement __preparedStmtOfClearNotifications;

  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotification = new EntityInsertionAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        // With OR IGNORE, a row that conflicts with a table constraint is skipped instead of
        // raising an error; the id returned for a skipped row is -1.
        return "INSERT OR IGNORE INTO `notification`(`programId`,`startTime`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        // A null program id is bound explicitly as SQL NULL, because bindString cannot take a null
        // value.
        if (value.getProgramId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProgramId());
        }
        stmt.bindLong(2, value.getStartTime());
      }
    };
    this.__deletionAdapterOfNotification = new EntityDeletionOrUpdateAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        // A row is deleted only when both its program id and its start time match the given
        // Notification.
        return "DELETE FROM `notification` WHERE `programId` = ? AND `startTime` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        if (value.getProgramId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProgramId());
        }
        stmt.bindLong(2, value.getStartTime());
      }
    };
    // A single compiled statement is reused across calls; clearNotifications must acquire it and
    // later release it.
    this.__preparedStmtOfClearNotifications = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is inclusive. For example, with currentTime 1000, rows at 999 and 1000
        // are removed and the row at 1001 stays.
        final String _query = "DELETE FROM notification WHERE startTime <= ?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(Notification... notification) {
    // The whole batch shares one transaction, so an exception during any insert rolls back the
    // entire batch. The returned ids follow the order of the arguments.
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfNotification.insertAndReturnIdsList(notification);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(Notification... notification) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple returns the number of rows actually removed. A Notification with no
      // matching row adds 0, so the total can be smaller than the number of arguments.
      _total +=__deletionAdapterOfNotification.handleMultiple(notification);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int clearNotifications(long currentTime) {
    // The shared statement is released in the finally block only after the transaction has ended,
    // so it is returned on both the success path and the failure path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearNotifications.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, currentTime);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearNotifications.release(_stmt);
    }
  }

  @Override
  public Maybe<List<NotificationWithProgramm>> getAll() {
    final String _sql = "SELECT * FROM notification";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<List<NotificationWithProgramm>>() {
      @Override
      public List<NotificationWithProgramm> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Maps each program id to one list. Every result item with that id holds a reference to
          // the same list, which is filled later by the relationship fetch.
          final ArrayMap<String, ArrayList<MdsProgram>> _collectionMdsProgram = new ArrayMap<String, ArrayList<MdsProgram>>();
          final int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("programId");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
          final List<NotificationWithProgramm> _result = new ArrayList<NotificationWithProgramm>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Notification _tmpNotification;
            // A Notification is set to null only when both of its columns are null. If just one
            // column is null, a Notification is still built.
            if (! (_cursor.isNull(_cursorIndexOfProgramId) && _cursor.isNull(_cursorIndexOfStartTime))) {
              _tmpNotification = new Notification();
              final String _tmpProgramId;
              _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId);
              _tmpNotification.setProgramId(_tmpProgramId);
              final long _tmpStartTime;
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
              _tmpNotification.setStartTime(_tmpStartTime);
            }  else  {
              _tmpNotification = null;
            }
            final NotificationWithProgramm _item = new NotificationWithProgramm();
            // An item whose program id is null gets no program list, and its id is never sent to
            // the relationship fetch.
            if (!_cursor.isNull(_cursorIndexOfProgramId)) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfProgramId);
              // Duplicate ids share a list. For example, rows (A,100) and (A,200) produce two
              // items that point to the single list stored under A.
              ArrayList<MdsProgram> _tmpMdsProgramCollection = _collectionMdsProgram.get(_tmpKey);
              if (_tmpMdsProgramCollection == null) {
                _tmpMdsProgramCollection = new ArrayList<MdsProgram>();
                _collectionMdsProgram.put(_tmpKey, _tmpMdsProgramCollection);
              }
              _item.setMdsProgram(_tmpMdsProgramCollection);
            }
            _item.setNotification(_tmpNotification);
            _result.add(_item);
          }
          // Must run after the cursor loop, once every key has been collected. Because the items
          // hold references to the lists, filling the lists here updates every item.
          __fetchRelationshipmdsProgramAscomZenrorioHelpersRoomMdsProgram(_collectionMdsProgram);
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  @Override
  public Maybe<NotificationWithProgramm> getFirst() {
    // Picks the notification with the smallest start time. If the table is empty, the result is
    // null, and the Maybe completes without a value.
    final String _sql = "SELECT * FROM notification ORDER BY startTime LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<NotificationWithProgramm>() {
      @Override
      public NotificationWithProgramm call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final ArrayMap<String, ArrayList<MdsProgram>> _collectionMdsProgram = new ArrayMap<String, ArrayList<MdsProgram>>();
          final int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("programId");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
          final NotificationWithProgramm _result;
          if(_cursor.moveToFirst()) {
            final Notification _tmpNotification;
            if (! (_cursor.isNull(_cursorIndexOfProgramId) && _cursor.isNull(_cursorIndexOfStartTime))) {
              _tmpNotification = new Notification();
              final String _tmpProgramId;
              _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId);
              _tmpNotification.setProgramId(_tmpProgramId);
              final long _tmpStartTime;
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
              _tmpNotification.setStartTime(_tmpStartTime);
            }  else  {
              _tmpNotification = null;
            }
            _result = new NotificationWithProgramm();
            if (!_cursor.isNull(_cursorIndexOfProgramId)) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfProgramId);
              ArrayList<MdsProgram> _tmpMdsProgramCollection = _collectionMdsProgram.get(_tmpKey);
              if (_tmpMdsProgramCollection == null) {
                _tmpMdsProgramCollection = new ArrayList<MdsProgram>();
                _collectionMdsProgram.put(_tmpKey, _tmpMdsProgramCollection);
              }
              _result.setMdsProgram(_tmpMdsProgramCollection);
            }
            _result.setNotification(_tmpNotification);
          } else {
            _result = null;
          }
          // If no row is found, or the row's program id is null, the map is empty and the fetch
          // returns at once.
          __fetchRelationshipmdsProgramAscomZenrorioHelpersRoomMdsProgram(_collectionMdsProgram);
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  /**
   * Loads every mds_program row whose id appears among the map's keys with a single query, and
   * appends each row to the list stored under its id.
   */
  private void __fetchRelationshipmdsProgramAscomZenrorioHelpersRoomMdsProgram(
      final ArrayMap<String, ArrayList<MdsProgram>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // With no keys, the method skips the query entirely, which avoids building an invalid "IN ()"
    // clause.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT id,name,channel_id,start_time,end_time,description,poster_url,show_id,service_id FROM `mds_program` WHERE id IN (");
    final int __inputSize = __mapKeySet.size();
    // Adds one placeholder per key. For example, three keys produce "IN (?,?,?)" and an argument
    // count of 3.
    StringUtil.appendPlaceholders(_stringBuilder, __inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + __inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the key set's iteration order, starting at index 1. Since the IN test
    // ignores order, that order does not affect which rows match.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _itemKeyIndex = _cursor.getColumnIndex("id");
      // If the result has no id column, every list stays empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfPosterUrl = _cursor.getColumnIndexOrThrow("poster_url");
      final int _cursorIndexOfShowId = _cursor.getColumnIndexOrThrow("show_id");
      final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey;
          _tmpKey = _cursor.getString(_itemKeyIndex);
          // The id is read as a string and used to look up its list. A row whose id string matches
          // no key is skipped.
          final ArrayList<MdsProgram> _tmpMdsProgramCollection = _map.get(_tmpKey);
          if (_tmpMdsProgramCollection != null) {
            final MdsProgram _item_1;
            final Integer _tmpDbId;
            // id and channel_id map to nullable Integers, so SQL NULL becomes null. The other
            // columns are read directly.
            if (_cursor.isNull(_cursorIndexOfDbId)) {
              _tmpDbId = null;
            } else {
              _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Integer _tmpChannelId;
            if (_cursor.isNull(_cursorIndexOfChannelId)) {
              _tmpChannelId = null;
            } else {
              _tmpChannelId = _cursor.getInt(_cursorIndexOfChannelId);
            }
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpPosterUrl;
            _tmpPosterUrl = _cursor.getString(_cursorIndexOfPosterUrl);
            final String _tmpShowId;
            _tmpShowId = _cursor.getString(_cursorIndexOfShowId);
            final String _tmpServiceId;
            _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
            _item_1 = new MdsProgram(_tmpDbId,_tmpName,_tmpChannelId,_tmpStartTime,_tmpEndTime,_tmpDescription,_tmpPosterUrl,_tmpShowId,_tmpServiceId);
            // Each matching program is appended to the shared list for its id, so every item
            // holding that list sees the program.
            _tmpMdsProgramCollection.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
