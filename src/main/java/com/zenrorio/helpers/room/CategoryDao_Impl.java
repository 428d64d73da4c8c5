/*
 * Reads and writes rows of the category table. Inserts and deletes run synchronously, each batch
 * inside one transaction, through adapters built once in the constructor against the injected
 * RoomDatabase. Each read binds its arguments when called and returns a Maybe whose callable runs
 * the query on subscription, maps id, position and title into Category objects, then closes the
 * cursor and releases the query. The single-row reads complete without a value when nothing
 * matches.
 */
package com.zenrorio.helpers.room;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import android.database.Cursor;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class CategoryDao_Impl implements CategoryDao {
    /**
     * The database shared by both adapters and every query in this class.
     */
    private final RoomDatabase db;

    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Holds the delete-by-id statement; only the id of each Category is bound.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    public CategoryDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<Category>(db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row whose insert would break a constraint, such as a duplicate
                // key, and keeps the stored row as it is, so re-inserting never overwrites a
                // stored title or position.
                return "INSERT OR IGNORE INTO `category`(`id`,`position`,`title`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Category value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getPosition());
                // A null title is bound as SQL NULL, because bindString does not accept null.
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Category>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `category` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Category value) {
                // Deletion matches on id alone, so a Category whose title or position differs from
                // the stored row still removes it.
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public void insertAll(Category... categorys) {
        db.beginTransaction();
        try {
            insertionAdapter.insert(categorys);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Category... category) {
        int _total = 0;
        db.beginTransaction();
        try {
            _total += deletionAdapter.handleMultiple(category);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return _total;
    }

    @Override
    public Maybe<List<Category>> getAll() {
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM category", 0);
        return Maybe.fromCallable(new Callable<List<Category>>() {
            @Override
            public List<Category> call() throws Exception {
                final Cursor _cursor = db.query(_sql);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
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
                    _cursor.close();
                    _sql.release();
                }
            }
        });
    }

    @Override
    public Maybe<Category> getFirst() {
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM category LIMIT 1", 0);
        return Maybe.fromCallable(new Callable<Category>() {
            @Override
            public Category call() throws Exception {
                final Cursor _cursor = db.query(_sql);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final Category _result;
                    if(_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _result = new Category(_tmpId, _tmpPosition, _tmpTitle);
                    } else {
                        _result = null;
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
    public Maybe<Category> getCategoryByTitle(String title) {
        // A null title is bound as NULL, and since title = NULL is never true in SQL, such a call
        // always completes empty.
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM category WHERE title = ?", 1);
        int _argIndex = 1;
        if (title == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, title);
        }
        return Maybe.fromCallable(new Callable<Category>() {
            @Override
            public Category call() throws Exception {
                final Cursor _cursor = db.query(_sql);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final Category _result;
                    // Only the first matching row is mapped; any further rows with the same title
                    // are ignored.
                    if(_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _result = new Category(_tmpId, _tmpPosition, _tmpTitle);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _sql.release();
                }
            }
        });
    }
}
