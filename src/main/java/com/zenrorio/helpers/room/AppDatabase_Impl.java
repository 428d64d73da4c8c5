/*
 * Builds the SQLite store behind AppDatabase for categories, channels, programs, entities,
 * notifications and popular-channel counts. createOpenHelper gives a RoomOpenHelper delegate that
 * creates, drops, opens and checks the seven tables, and passes it to the configured
 * SupportSQLiteOpenHelper factory. The identity string written into room_master_table is the same
 * one passed to RoomOpenHelper, which compares them on open, so the two must stay equal. Each DAO
 * accessor builds its implementation on first use and caches it. clearAllTables empties all seven
 * tables in one transaction.
 */
package com.zenrorio.helpers.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is set at most once by its accessor below. volatile lets a
   * thread that reads it without the lock see a fully assigned instance.
   */
  private volatile CategoryDao _categoryDao;

  private volatile ChannelDao _channelDao;

  private volatile MdsProgramDao _mdsProgramDao;

  private volatile EntityDao _entityDao;

  private volatile NotificationDao _notificationDao;

  private volatile CategoryChannelJoinDao _categoryChannelJoinDao;

  private volatile PopularChannelsDao _popularChannelsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the Delegate is the schema version. The string passed after the delegate must
    // match the identity_hash that createAllTables stores, so any change to the tables below means
    // both change together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // category rows are keyed by a caller-supplied id that may not be null, with no
        // autoincrement.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER NOT NULL, `position` INTEGER NOT NULL, `title` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // _id is the autoincrementing row key, so the nullable `id` can repeat across categories.
        // The next index makes each (id, category_id) pair unique, but SQLite treats rows whose id
        // is null as distinct in a unique index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER, `category_id` INTEGER NOT NULL, `number` INTEGER NOT NULL, `s` INTEGER, `n` INTEGER, `t` INTEGER, `content_id` TEXT, `dbStreamUrl` TEXT, `dbName` TEXT, `lcn` INTEGER, `is_radio` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `channel_category_ind` ON `channel` (`id`, `category_id`)");
        // Deleting or re-keying a channel row cascades to its join rows. The category reference is
        // NO ACTION, so a category that still has join rows cannot be deleted. Both rules act only
        // while foreign_keys is on, which onOpen sets.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category_channel_join` (`categoryId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, PRIMARY KEY(`categoryId`, `channelId`), FOREIGN KEY(`categoryId`) REFERENCES `category`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`channelId`) REFERENCES `channel`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // id is an INTEGER PRIMARY KEY without NOT NULL, so it aliases the rowid and SQLite
        // assigns a value when null is inserted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mds_program` (`id` INTEGER, `name` TEXT, `channel_id` INTEGER, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `description` TEXT, `poster_url` TEXT, `show_id` TEXT, `service_id` TEXT, PRIMARY KEY(`id`))");
        // The key is (id, type_id), so the same id may be stored once for each type_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `entity` (`id` INTEGER NOT NULL, `type_id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `favorite` INTEGER, PRIMARY KEY(`id`, `type_id`))");
        _db.execSQL("CREATE  INDEX `title` ON `entity` (`title`)");
        // One notification row per program id and start time. A second insert of the same pair
        // conflicts with the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`programId` TEXT NOT NULL, `startTime` INTEGER NOT NULL, PRIMARY KEY(`programId`, `startTime`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `popular_channels` (`channelId` INTEGER NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`channelId`))");
        // room_master_table holds a single row with id 42. INSERT OR REPLACE keeps it single when
        // the hash is rewritten.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9f6775cfee252a28508d6defcbc9e4b4\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `category`");
        _db.execSQL("DROP TABLE IF EXISTS `channel`");
        _db.execSQL("DROP TABLE IF EXISTS `category_channel_join`");
        _db.execSQL("DROP TABLE IF EXISTS `mds_program`");
        _db.execSQL("DROP TABLE IF EXISTS `entity`");
        _db.execSQL("DROP TABLE IF EXISTS `notification`");
        _db.execSQL("DROP TABLE IF EXISTS `popular_channels`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered. Otherwise each one runs in list
        // order after the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection on the database object before the callbacks run, so they and
        // later calls use this connection.
        mDatabase = _db;
        // SQLite leaves foreign-key enforcement off for each new connection, so without this the
        // CASCADE and NO ACTION rules on category_channel_join would be ignored.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection before any callback can write through it.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(3);
        // Column arguments are name, type, notNull and primary-key position. id is the only key
        // column here, so its position is 1 and every other column gets 0.
        _columnsCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCategory.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        _columnsCategory.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategory = new TableInfo("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(_db, "category");
        if (! _infoCategory.equals(_existingCategory)) {
          throw new IllegalStateException("Migration didn't properly handle category(com.zenrorio.helpers.room.Category).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(12);
        // _id is the primary key but is declared without NOT NULL, so notNull is false here to
        // match what SQLite reports.
        _columnsChannel.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsChannel.put("id", new TableInfo.Column("id", "INTEGER", false, 0));
        _columnsChannel.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
        _columnsChannel.put("number", new TableInfo.Column("number", "INTEGER", true, 0));
        _columnsChannel.put("s", new TableInfo.Column("s", "INTEGER", false, 0));
        _columnsChannel.put("n", new TableInfo.Column("n", "INTEGER", false, 0));
        _columnsChannel.put("t", new TableInfo.Column("t", "INTEGER", false, 0));
        _columnsChannel.put("content_id", new TableInfo.Column("content_id", "TEXT", false, 0));
        _columnsChannel.put("dbStreamUrl", new TableInfo.Column("dbStreamUrl", "TEXT", false, 0));
        _columnsChannel.put("dbName", new TableInfo.Column("dbName", "TEXT", false, 0));
        _columnsChannel.put("lcn", new TableInfo.Column("lcn", "INTEGER", false, 0));
        _columnsChannel.put("is_radio", new TableInfo.Column("is_radio", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannel = new HashSet<TableInfo.Index>(1);
        // Must match channel_category_ind exactly: the same name, unique flag and column order
        // (id, then category_id).
        _indicesChannel.add(new TableInfo.Index("channel_category_ind", true, Arrays.asList("id","category_id")));
        final TableInfo _infoChannel = new TableInfo("channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
        final TableInfo _existingChannel = TableInfo.read(_db, "channel");
        if (! _infoChannel.equals(_existingChannel)) {
          throw new IllegalStateException("Migration didn't properly handle channel(com.zenrorio.helpers.room.Channel).\n"
                  + " Expected:\n" + _infoChannel + "\n"
                  + " Found:\n" + _existingChannel);
        }
        final HashMap<String, TableInfo.Column> _columnsCategoryChannelJoin = new HashMap<String, TableInfo.Column>(2);
        _columnsCategoryChannelJoin.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 1));
        // For the composite key, categoryId is position 1 and channelId position 2, following
        // PRIMARY KEY(`categoryId`, `channelId`).
        _columnsCategoryChannelJoin.put("channelId", new TableInfo.Column("channelId", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryChannelJoin = new HashSet<TableInfo.ForeignKey>(2);
        // ForeignKey arguments are the referenced table, the on-delete action, the on-update
        // action, the local columns and the referenced columns, so both rules must match the
        // CREATE statement.
        _foreignKeysCategoryChannelJoin.add(new TableInfo.ForeignKey("category", "NO ACTION", "NO ACTION", Arrays.asList("categoryId"), Arrays.asList("id")));
        _foreignKeysCategoryChannelJoin.add(new TableInfo.ForeignKey("channel", "CASCADE", "CASCADE", Arrays.asList("channelId"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesCategoryChannelJoin = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryChannelJoin = new TableInfo("category_channel_join", _columnsCategoryChannelJoin, _foreignKeysCategoryChannelJoin, _indicesCategoryChannelJoin);
        final TableInfo _existingCategoryChannelJoin = TableInfo.read(_db, "category_channel_join");
        if (! _infoCategoryChannelJoin.equals(_existingCategoryChannelJoin)) {
          throw new IllegalStateException("Migration didn't properly handle category_channel_join(com.zenrorio.helpers.room.CategoryChannelJoin).\n"
                  + " Expected:\n" + _infoCategoryChannelJoin + "\n"
                  + " Found:\n" + _existingCategoryChannelJoin);
        }
        final HashMap<String, TableInfo.Column> _columnsMdsProgram = new HashMap<String, TableInfo.Column>(9);
        // Like channel._id, this key column is nullable, so notNull is false with position 1.
        _columnsMdsProgram.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsMdsProgram.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMdsProgram.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", false, 0));
        _columnsMdsProgram.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0));
        _columnsMdsProgram.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0));
        _columnsMdsProgram.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsMdsProgram.put("poster_url", new TableInfo.Column("poster_url", "TEXT", false, 0));
        _columnsMdsProgram.put("show_id", new TableInfo.Column("show_id", "TEXT", false, 0));
        _columnsMdsProgram.put("service_id", new TableInfo.Column("service_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMdsProgram = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMdsProgram = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMdsProgram = new TableInfo("mds_program", _columnsMdsProgram, _foreignKeysMdsProgram, _indicesMdsProgram);
        final TableInfo _existingMdsProgram = TableInfo.read(_db, "mds_program");
        if (! _infoMdsProgram.equals(_existingMdsProgram)) {
          throw new IllegalStateException("Migration didn't properly handle mds_program(com.zenrorio.helpers.room.MdsProgram).\n"
                  + " Expected:\n" + _infoMdsProgram + "\n"
                  + " Found:\n" + _existingMdsProgram);
        }
        final HashMap<String, TableInfo.Column> _columnsEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsEntity.put("type_id", new TableInfo.Column("type_id", "TEXT", true, 2));
        _columnsEntity.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsEntity.put("favorite", new TableInfo.Column("favorite", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEntity = new HashSet<TableInfo.Index>(1);
        // The entity index is named title and is not unique, so repeated titles are allowed.
        _indicesEntity.add(new TableInfo.Index("title", false, Arrays.asList("title")));
        final TableInfo _infoEntity = new TableInfo("entity", _columnsEntity, _foreignKeysEntity, _indicesEntity);
        final TableInfo _existingEntity = TableInfo.read(_db, "entity");
        if (! _infoEntity.equals(_existingEntity)) {
          throw new IllegalStateException("Migration didn't properly handle entity(com.zenrorio.helpers.room.EntityPhoenix).\n"
                  + " Expected:\n" + _infoEntity + "\n"
                  + " Found:\n" + _existingEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(2);
        _columnsNotification.put("programId", new TableInfo.Column("programId", "TEXT", true, 1));
        // startTime is key position 2 after programId, matching the declared PRIMARY KEY order.
        _columnsNotification.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotification = new TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
        final TableInfo _existingNotification = TableInfo.read(_db, "notification");
        if (! _infoNotification.equals(_existingNotification)) {
          throw new IllegalStateException("Migration didn't properly handle notification(com.zenrorio.helpers.room.Notification).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
        final HashMap<String, TableInfo.Column> _columnsPopularChannels = new HashMap<String, TableInfo.Column>(2);
        // popular_channels keeps one count per channelId, and channelId is the whole key.
        _columnsPopularChannels.put("channelId", new TableInfo.Column("channelId", "INTEGER", true, 1));
        _columnsPopularChannels.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPopularChannels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPopularChannels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPopularChannels = new TableInfo("popular_channels", _columnsPopularChannels, _foreignKeysPopularChannels, _indicesPopularChannels);
        final TableInfo _existingPopularChannels = TableInfo.read(_db, "popular_channels");
        if (! _infoPopularChannels.equals(_existingPopularChannels)) {
          throw new IllegalStateException("Migration didn't properly handle popular_channels(com.zenrorio.helpers.room.PopularChannels).\n"
                  + " Expected:\n" + _infoPopularChannels + "\n"
                  + " Found:\n" + _existingPopularChannels);
        }
      }
    }, "9f6775cfee252a28508d6defcbc9e4b4");
    // The file name comes from the configuration, and the callback above drives creation, opening
    // and migration checks.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Returns whatever helper the configured factory builds, so the SQLite implementation is
    // chosen by the configuration, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists every table whose changes observers can watch. A table left out here would not notify
    // them.
    return new InvalidationTracker(this, "category", "channel", "category_channel_join", "mds_program", "entity", "notification", "popular_channels");
  }

  @Override
  public void clearAllTables() {
    // Runs on the calling thread and does blocking deletes, so it must not be called from the main
    // thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Below Lollipop, defer_foreign_keys is not used. Enforcement is turned off instead, and it
    // has to be done before the transaction starts, because SQLite ignores foreign_keys changes
    // inside a transaction.
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Defers foreign-key checks until commit. Without this, deleting category while join rows
        // still reference it would fail at once under NO ACTION, before the join table is emptied
        // two statements later.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `category`");
      _db.execSQL("DELETE FROM `channel`");
      _db.execSQL("DELETE FROM `category_channel_join`");
      _db.execSQL("DELETE FROM `mds_program`");
      _db.execSQL("DELETE FROM `entity`");
      _db.execSQL("DELETE FROM `notification`");
      _db.execSQL("DELETE FROM `popular_channels`");
      // Marks success only after all seven deletes, so any failure rolls back to the earlier
      // contents.
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failure, so the transaction is always closed and the old-device
      // foreign-key setting is restored.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint moves the deletions into the main file before VACUUM. The cursor is
      // closed right away because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped if the caller still holds one
      // open around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CategoryDao categoryDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // under the lock stops two threads from each building an instance.
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDao_Impl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public ChannelDao channelDao() {
    // Same lazy, locked creation as categoryDao, caching one ChannelDao_Impl bound to this
    // database.
    if (_channelDao != null) {
      return _channelDao;
    } else {
      synchronized(this) {
        if(_channelDao == null) {
          _channelDao = new ChannelDao_Impl(this);
        }
        return _channelDao;
      }
    }
  }

  @Override
  public MdsProgramDao mdsProgramDao() {
    // Same pattern. Every caller gets the same MdsProgramDao_Impl after the first call.
    if (_mdsProgramDao != null) {
      return _mdsProgramDao;
    } else {
      synchronized(this) {
        if(_mdsProgramDao == null) {
          _mdsProgramDao = new MdsProgramDao_Impl(this);
        }
        return _mdsProgramDao;
      }
    }
  }

  @Override
  public EntityDao entityDao() {
    // Same pattern for EntityDao_Impl. The lock is this database object, which all accessors
    // share.
    if (_entityDao != null) {
      return _entityDao;
    } else {
      synchronized(this) {
        if(_entityDao == null) {
          _entityDao = new EntityDao_Impl(this);
        }
        return _entityDao;
      }
    }
  }

  @Override
  public NotificationDao notificationDao() {
    // Same pattern. NotificationDao_Impl is built at most once.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }

  @Override
  public CategoryChannelJoinDao categoryChannelJoinDao() {
    // Same pattern for CategoryChannelJoinDao_Impl.
    if (_categoryChannelJoinDao != null) {
      return _categoryChannelJoinDao;
    } else {
      synchronized(this) {
        if(_categoryChannelJoinDao == null) {
          _categoryChannelJoinDao = new CategoryChannelJoinDao_Impl(this);
        }
        return _categoryChannelJoinDao;
      }
    }
  }

  @Override
  public PopularChannelsDao popularChannelsDao() {
    // Same pattern. The last accessor caches PopularChannelsDao_Impl once, under the shared lock.
    if (_popularChannelsDao != null) {
      return _popularChannelsDao;
    } else {
      synchronized(this) {
        if(_popularChannelsDao == null) {
          _popularChannelsDao = new PopularChannelsDao_Impl(this);
        }
        return _popularChannelsDao;
      }
    }
  }
}
