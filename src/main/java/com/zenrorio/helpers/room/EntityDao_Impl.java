/*
 * A Room data access object for the `entity` table, which stores EntityPhoenix rows. Statements
 * that do not depend on the input are built once in the constructor as adapters and shared
 * statements, then reused by the write methods. Every write runs inside a database transaction, so
 * an exception thrown before setTransactionSuccessful rolls the whole call back. Reads build a
 * bound query up front and return a lazy Maybe. The query runs on subscription, and the callable
 * maps each cursor row to an EntityPhoenix, using the same column mapping in all three read
 * methods.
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

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class EntityDao_Impl implements EntityDao {
  /**
   * The database behind every statement here. Its beginTransaction, setTransactionSuccessful and
   * endTransaction calls frame each write.
   */
  private final RoomDatabase __db;

  /**
   * Upsert adapter used by the varargs insertAll. With INSERT OR REPLACE, a row whose primary key
   * already exists is replaced instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEntityPhoenix;

  /**
   * Same column binding as the adapter above, but INSERT OR ABORT makes a key conflict throw. Used
   * by the List overload of insertAll.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEntityPhoenix_1;

  /**
   * Deletes only rows that match both id and type_id. An entity with a null type id binds NULL,
   * and `type_id = NULL` is never true in SQL, so such an entity deletes nothing.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEntityPhoenix;

  /**
   * Shared statement used by clearPrograms, which acquires it and releases it on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearPrograms;

  public EntityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntityPhoenix = new EntityInsertionAdapter<EntityPhoenix>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `entity`(`id`,`type_id`,`title`,`description`,`favorite`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityPhoenix value) {
        // Bind indices follow the column list of the query: 1 id, 2 type_id, 3 title, 4
        // description, 5 favorite. Nulls are bound explicitly because bindString and bindLong take
        // no null, and favorite is an Integer whose unboxing would throw on null.
        stmt.bindLong(1, value.getId());
        if (value.getTypeID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTypeID());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getFavorite() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getFavorite());
        }
      }
    };
    this.__insertionAdapterOfEntityPhoenix_1 = new EntityInsertionAdapter<EntityPhoenix>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `entity`(`id`,`type_id`,`title`,`description`,`favorite`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityPhoenix value) {
        stmt.bindLong(1, value.getId());
        if (value.getTypeID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTypeID());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getFavorite() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getFavorite());
        }
      }
    };
    this.__deletionAdapterOfEntityPhoenix = new EntityDeletionOrUpdateAdapter<EntityPhoenix>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `entity` WHERE `id` = ? AND `type_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityPhoenix value) {
        // Indices follow the WHERE clause: 1 is id, 2 is type_id.
        stmt.bindLong(1, value.getId());
        if (value.getTypeID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTypeID());
        }
      }
    };
    this.__preparedStmtOfClearPrograms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM entity WHERE id IN (?)";
        return _query;
      }
    };
  }

  /**
   * Replaces on conflict. Inserting id 5 when 5 already exists overwrites that row.
   */
  @Override
  public void insertAll(EntityPhoenix... entityPhoenix) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfEntityPhoenix.insert(entityPhoenix);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Aborts on conflict. If any entity in the list has an existing key, the exception skips
   * setTransactionSuccessful, so none of the list is kept.
   */
  @Override
  public void insertAll(List<EntityPhoenix> entityPhoenix) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfEntityPhoenix_1.insert(entityPhoenix);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(EntityPhoenix... entityPhoenix) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple returns the sum of rows deleted for each entity. For example, three
      // entities of which one has no matching row give 2.
      _total +=__deletionAdapterOfEntityPhoenix.handleMultiple(entityPhoenix);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearPrograms(String ids) {
    // The shared statement is acquired for this call. The finally block releases it even if the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearPrograms.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (ids == null) {
        _stmt.bindNull(_argIndex);
      } else {
        // The whole string is bound as one value, so the IN list holds a single item.
        _stmt.bindString(_argIndex, ids);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearPrograms.release(_stmt);
    }
  }

  @Override
  public Maybe<List<EntityPhoenix>> getAll() {
    final String _sql = "SELECT * FROM entity";
    // The statement is acquired now, with no arguments. It is released in the callable's finally
    // block once the query has run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // fromCallable defers the query until subscription, running it on the subscriber's scheduler.
    // The callable always returns a list, so the Maybe emits a success, an empty list when the
    // table has no rows.
    return Maybe.fromCallable(new Callable<List<EntityPhoenix>>() {
      @Override
      public List<EntityPhoenix> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once, before the loop. getColumnIndexOrThrow throws if
          // the result lacks a column.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTypeID = _cursor.getColumnIndexOrThrow("type_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
          // The list is presized to the row count, so adding rows never has to grow it.
          final List<EntityPhoenix> _result = new ArrayList<EntityPhoenix>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EntityPhoenix _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTypeID;
            _tmpTypeID = _cursor.getString(_cursorIndexOfTypeID);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Integer _tmpFavorite;
            // The null check is needed because getInt returns 0 for NULL, which would make a
            // missing favorite look like 0. The string columns come back as null from getString on
            // their own.
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmpFavorite = null;
            } else {
              _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
            }
            _item = new EntityPhoenix(_tmpId,_tmpTypeID,_tmpTitle,_tmpDescription,_tmpFavorite);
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
  public Maybe<List<EntityPhoenix>> selectByIds(String... ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM entity WHERE id IN (");
    final int _inputSize = ids.length;
    // One placeholder per id. Three ids give "IN (?,?,?)", and they are bound to indices 1 to 3 by
    // the loop below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        // A null id binds NULL, which matches no row through IN.
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return Maybe.fromCallable(new Callable<List<EntityPhoenix>>() {
      @Override
      public List<EntityPhoenix> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTypeID = _cursor.getColumnIndexOrThrow("type_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
          final List<EntityPhoenix> _result = new ArrayList<EntityPhoenix>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EntityPhoenix _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTypeID;
            _tmpTypeID = _cursor.getString(_cursorIndexOfTypeID);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Integer _tmpFavorite;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmpFavorite = null;
            } else {
              _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
            }
            _item = new EntityPhoenix(_tmpId,_tmpTypeID,_tmpTitle,_tmpDescription,_tmpFavorite);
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
  public Maybe<List<EntityPhoenix>> getByTitle(String title) {
    // The caller's pattern is used as it is, with no wildcards added. "news" matches only a title
    // equal to it, ignoring ASCII case, while "%news%" matches any title containing it. A null
    // title matches nothing.
    final String _sql = "SELECT * FROM entity WHERE title LIKE ? COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    return Maybe.fromCallable(new Callable<List<EntityPhoenix>>() {
      @Override
      public List<EntityPhoenix> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTypeID = _cursor.getColumnIndexOrThrow("type_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
          final List<EntityPhoenix> _result = new ArrayList<EntityPhoenix>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EntityPhoenix _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTypeID;
            _tmpTypeID = _cursor.getString(_cursorIndexOfTypeID);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Integer _tmpFavorite;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmpFavorite = null;
            } else {
              _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
            }
            _item = new EntityPhoenix(_tmpId,_tmpTypeID,_tmpTitle,_tmpDescription,_tmpFavorite);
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
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM entity WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // A new statement is compiled on each call because the SQL text depends on how many ids there
    // are.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
