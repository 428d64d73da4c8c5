/*
 * Reads and writes rows of the SQLite table mds_program through Room, and maps each row to and
 * from an MdsProgram with nine columns. Writes run at once on the calling thread inside a
 * transaction, so a batch commits as a whole or rolls back as a whole. Reads bind their arguments
 * when the method is called, but they only query the database when the returned Maybe is
 * subscribed. At that point the cursor becomes a list or a single object. The two adapters built
 * in the constructor hold the INSERT and DELETE SQL and the field-to-placeholder binding that
 * insertAll and deleteAll reuse.
 */
package com.zenrorio.helpers.room;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import android.database.Cursor;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class MdsProgramDao_Impl implements MdsProgramDao {
  /**
   * Database handle shared by every method here; it supplies transactions, cursor queries and
   * compiled statements.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT statement and its binding; insertAll is the only method that uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMdsProgram;

  /**
   * Holds the delete-by-id statement; deleteAll is the only method that uses it, and it reads only
   * the id from each entity.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMdsProgram;

  public MdsProgramDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The statement text and bind() must stay in step: placeholder n in the column list is exactly
    // the value bound at index n in bind().
    this.__insertionAdapterOfMdsProgram = new EntityInsertionAdapter<MdsProgram>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that would break a uniqueness or primary-key
        // constraint instead of failing the batch, so inserting a program whose id already exists
        // leaves the stored row unchanged and raises no error.
        return "INSERT OR IGNORE INTO `mds_program`(`id`,`name`,`channel_id`,`start_time`,`end_time`,`description`,`poster_url`,`show_id`,`service_id`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MdsProgram value) {
        // Nullable Integer ids are written as SQL NULL rather than unboxed, because unboxing a
        // null would throw a NullPointerException.
        if (value.getDbId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getDbId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getChannelId());
        }
        // Start and end times are primitive longs, so they are always bound and never stored as
        // NULL from this path.
        stmt.bindLong(4, value.getStartTime());
        stmt.bindLong(5, value.getEndTime());
        // Each nullable String field follows the same rule: null becomes SQL NULL, and any other
        // value, including an empty string, is stored as text.
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        if (value.getPosterUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPosterUrl());
        }
        if (value.getShowId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getShowId());
        }
        if (value.getServiceId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getServiceId());
        }
      }
    };
    // Only the primary key decides which row is removed; the other fields of the passed object may
    // differ from the stored row without effect.
    this.__deletionAdapterOfMdsProgram = new EntityDeletionOrUpdateAdapter<MdsProgram>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `mds_program` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MdsProgram value) {
        // A null id binds NULL, and the SQL comparison id = NULL is never true, so such an entity
        // deletes nothing.
        if (value.getDbId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getDbId());
        }
      }
    };
  }

  @Override
  public void insertAll(MdsProgram... mdsProgram) {
    // Wrapping the whole array in one transaction makes the batch atomic: if any row throws,
    // endTransaction runs without the success flag and every row from this call is rolled back.
    __db.beginTransaction();
    try {
      // Inserts each element of the varargs array in order, reusing one compiled statement; an
      // empty array inserts nothing but still opens and commits a transaction.
      __insertionAdapterOfMdsProgram.insert(mdsProgram);
      __db.setTransactionSuccessful();
    } finally {
      // Must run in finally, so that an exception still closes the transaction; this commits only
      // when setTransactionSuccessful was reached and rolls back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(MdsProgram... program) {
    // Same atomic pattern as insertAll: all deletes from this call commit together or none do.
    __db.beginTransaction();
    try {
      // Runs the DELETE once per element with that element's id bound; the row counts from each
      // run are not returned to the caller.
      __deletionAdapterOfMdsProgram.handleMultiple(program);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Maybe<List<MdsProgram>> getAll() {
    final String _sql = "SELECT * FROM mds_program";
    // Takes a query object from Room's pool sized for zero arguments; it is given back by
    // release() in the finally block after the read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Callable does not run until subscription, so the query runs on whatever scheduler the
    // subscriber uses. A returned list, even an empty one, is emitted as a success value.
    return Maybe.fromCallable(new Callable<List<MdsProgram>>() {
      @Override
      public List<MdsProgram> call() throws Exception {
        // Any exception from the query or mapping propagates out of call() and reaches the
        // subscriber as an onError on the Maybe.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once, before the row loop;
          // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column,
          // which surfaces as an error on the Maybe.
          final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfPosterUrl = _cursor.getColumnIndexOrThrow("poster_url");
          final int _cursorIndexOfShowId = _cursor.getColumnIndexOrThrow("show_id");
          final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
          // Presizing with the row count avoids growing the list while rows are appended; with no
          // rows the list stays empty and is still returned.
          final List<MdsProgram> _result = new ArrayList<MdsProgram>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MdsProgram _item;
            final Integer _tmpDbId;
            // The isNull check comes first because getInt on a NULL column returns 0, which would
            // be indistinguishable from a real id of 0.
            if (_cursor.isNull(_cursorIndexOfDbId)) {
              _tmpDbId = null;
            } else {
              _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            }
            final String _tmpName;
            // getString already yields null for a NULL column, so String fields need no separate
            // isNull check.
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
            // Arguments are passed in the constructor's positional order, which is not the
            // cursor's column order; reordering either side silently swaps same-typed fields such
            // as the four Strings.
            _item = new MdsProgram(_tmpDbId,_tmpName,_tmpChannelId,_tmpStartTime,_tmpEndTime,_tmpDescription,_tmpPosterUrl,_tmpShowId,_tmpServiceId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and then releasing the pooled statement in finally ensures both
          // happen on success, on error and when no rows match.
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  @Override
  public Maybe<List<MdsProgram>> getForChannelId(int channelId) {
    // Returns every program on one channel; the channel id is bound as a long, so any int value
    // works, including negatives.
    final String _sql = "SELECT * FROM mds_program WHERE channel_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound now, at call time, so changing the variable later has no effect on a
    // Maybe that is subscribed afterwards.
    _statement.bindLong(_argIndex, channelId);
    return Maybe.fromCallable(new Callable<List<MdsProgram>>() {
      @Override
      public List<MdsProgram> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfPosterUrl = _cursor.getColumnIndexOrThrow("poster_url");
          final int _cursorIndexOfShowId = _cursor.getColumnIndexOrThrow("show_id");
          final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
          final List<MdsProgram> _result = new ArrayList<MdsProgram>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MdsProgram _item;
            final Integer _tmpDbId;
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
            _item = new MdsProgram(_tmpDbId,_tmpName,_tmpChannelId,_tmpStartTime,_tmpEndTime,_tmpDescription,_tmpPosterUrl,_tmpShowId,_tmpServiceId);
            _result.add(_item);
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
  public Maybe<List<MdsProgram>> getCurrentProgramms(long currentTime) {
    // Both bounds are inclusive. For example, a program with start_time 100 and end_time 200
    // matches currentTime 100, 150 and 200, but not 99 or 201, so a program ending at t and
    // another starting at t both match t.
    final String _sql = "SELECT * FROM mds_program WHERE start_time <= ? AND end_time >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentTime);
    _argIndex = 2;
    // The same value fills both placeholders, because the SQL names the time twice rather than
    // reusing one parameter.
    _statement.bindLong(_argIndex, currentTime);
    return Maybe.fromCallable(new Callable<List<MdsProgram>>() {
      @Override
      public List<MdsProgram> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfPosterUrl = _cursor.getColumnIndexOrThrow("poster_url");
          final int _cursorIndexOfShowId = _cursor.getColumnIndexOrThrow("show_id");
          final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
          final List<MdsProgram> _result = new ArrayList<MdsProgram>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MdsProgram _item;
            final Integer _tmpDbId;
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
            _item = new MdsProgram(_tmpDbId,_tmpName,_tmpChannelId,_tmpStartTime,_tmpEndTime,_tmpDescription,_tmpPosterUrl,_tmpShowId,_tmpServiceId);
            _result.add(_item);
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
  public Maybe<MdsProgram> getCurrentProgrammForChannel(long currentTime, int channelId) {
    // The time window is inclusive as in getCurrentProgramms, narrowed to one channel; if programs
    // on the channel overlap, several rows can match.
    final String _sql = "SELECT * FROM mds_program WHERE start_time <= ? AND end_time >= ? AND channel_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, currentTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, channelId);
    return Maybe.fromCallable(new Callable<MdsProgram>() {
      @Override
      public MdsProgram call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfPosterUrl = _cursor.getColumnIndexOrThrow("poster_url");
          final int _cursorIndexOfShowId = _cursor.getColumnIndexOrThrow("show_id");
          final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
          final MdsProgram _result;
          // Only the first row is read. With no ORDER BY in the SQL, which overlapping program
          // comes first is up to SQLite, and the remaining rows are ignored.
          if(_cursor.moveToFirst()) {
            final Integer _tmpDbId;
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
            _result = new MdsProgram(_tmpDbId,_tmpName,_tmpChannelId,_tmpStartTime,_tmpEndTime,_tmpDescription,_tmpPosterUrl,_tmpShowId,_tmpServiceId);
          } else {
            // Returning null from the Callable makes Maybe.fromCallable complete without a value,
            // so a subscriber sees onComplete rather than onSuccess when no program is on air.
            _result = null;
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
  public Maybe<MdsProgram> getById(int id) {
    // Looks up one row by primary key, binding the int id as a long.
    final String _sql = "SELECT * FROM mds_program WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return Maybe.fromCallable(new Callable<MdsProgram>() {
      @Override
      public MdsProgram call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfPosterUrl = _cursor.getColumnIndexOrThrow("poster_url");
          final int _cursorIndexOfShowId = _cursor.getColumnIndexOrThrow("show_id");
          final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
          final MdsProgram _result;
          // At most one row can match a primary-key lookup, so reading only the first row loses
          // nothing.
          if(_cursor.moveToFirst()) {
            final Integer _tmpDbId;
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
            _result = new MdsProgram(_tmpDbId,_tmpName,_tmpChannelId,_tmpStartTime,_tmpEndTime,_tmpDescription,_tmpPosterUrl,_tmpShowId,_tmpServiceId);
          } else {
            // A missing id gives a null result, which the Maybe turns into an empty completion
            // rather than an error.
            _result = null;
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
  public Maybe<List<MdsProgram>> getAllWithEndedEndTime(long endTime) {
    // The comparison is strict. For example, with endTime 200, a program ending at 199 is
    // returned, one ending at 200 is not, and one ending at 201 is not.
    final String _sql = "SELECT * FROM mds_program WHERE end_time < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, endTime);
    return Maybe.fromCallable(new Callable<List<MdsProgram>>() {
      @Override
      public List<MdsProgram> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfPosterUrl = _cursor.getColumnIndexOrThrow("poster_url");
          final int _cursorIndexOfShowId = _cursor.getColumnIndexOrThrow("show_id");
          final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
          final List<MdsProgram> _result = new ArrayList<MdsProgram>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MdsProgram _item;
            final Integer _tmpDbId;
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
            _item = new MdsProgram(_tmpDbId,_tmpName,_tmpChannelId,_tmpStartTime,_tmpEndTime,_tmpDescription,_tmpPosterUrl,_tmpShowId,_tmpServiceId);
            _result.add(_item);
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
  public int deleteByIds(String... ids) {
    // The SQL is built per call because the IN list needs one placeholder per argument, so it
    // cannot be a fixed pooled query.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM mds_program WHERE id IN (");
    final int _inputSize = ids.length;
    // Appends one comma-separated placeholder per element. For example, three ids produce "DELETE
    // FROM mds_program WHERE id IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on the calling thread and runs synchronously, unlike the read
    // methods, which defer their work to subscription.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null entry binds NULL, which matches no row in an IN list, so it deletes nothing but
      // still takes its placeholder position so that the later ids stay aligned.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows actually deleted, so ids that are absent or repeated in the
      // array are not counted more than once.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Commits when the delete succeeded and rolls back if executeUpdateDelete threw; in that
      // case the exception propagates and nothing is returned.
      __db.endTransaction();
    }
  }
}
