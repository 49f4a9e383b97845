/*
 * Room database implementation holding three tables: accounts, files and tags. createOpenHelper
 * wires a RoomOpenHelper whose delegate creates the tables on a fresh install, validates the
 * schema after opening or migrating, and forwards lifecycle events to registered callbacks. Schema
 * version 13 is reached from older installs through the twelve one-step auto migrations returned
 * by getAutoMigrations. The invalidation tracker watches the same three tables so observers can
 * react to writes. DAO instances are created lazily, once per database object, and shared by every
 * caller.
 */
package ch.abacus.android.deepscan.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import ch.abacus.android.deepscan.database.daos.DeepBoxAccountDao;
import ch.abacus.android.deepscan.database.daos.DeepBoxAccountDao_Impl;
import ch.abacus.android.deepscan.database.daos.DeepBoxFileDao;
import ch.abacus.android.deepscan.database.daos.DeepBoxFileDao_Impl;
import ch.abacus.android.deepscan.database.daos.DeepBoxTagDao;
import ch.abacus.android.deepscan.database.daos.DeepBoxTagDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeepBoxDatabase_Impl extends DeepBoxDatabase {
  // Lazily created by deepBoxAccountDao(); volatile so a DAO published inside the synchronized
  // block is seen fully built by threads that take the unlocked fast path.
  private volatile DeepBoxAccountDao _deepBoxAccountDao;

  private volatile DeepBoxFileDao _deepBoxFileDao;

  private volatile DeepBoxTagDao _deepBoxTagDao;

  // Builds the open helper. The delegate's schema version and identity hash must match what is
  // stored on disk, otherwise RoomOpenHelper runs migrations or rejects the database.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The argument 13 is the current schema version; opening a file at a lower version makes
    // RoomOpenHelper look for a migration path up to 13.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
      // Runs only on a fresh database file. CREATE TABLE IF NOT EXISTS makes a repeat run
      // harmless, and the SQL must match onValidateSchema column for column or the first open
      // fails validation.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `deepbox_account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `username` TEXT NOT NULL, `user_initials` TEXT, `email` TEXT, `api_url` TEXT, `deepbox_node_id` TEXT NOT NULL, `deepbox_name` TEXT, `box_node_id` TEXT, `box_name` TEXT, `access_token` TEXT, `refresh_token` TEXT, `is_active` INTEGER, `dashboard_mode_list` INTEGER, `user_background_hsv` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `deepbox_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deepbox_node_ids` TEXT NOT NULL, `box_node_ids` TEXT NOT NULL, `box_node_names` TEXT NOT NULL, `node_is` TEXT NOT NULL, `file_url` TEXT NOT NULL, `title` TEXT NOT NULL, `deepbox_account_id` INTEGER NOT NULL, `is_docscanner_file` INTEGER NOT NULL, `mime_type` TEXT, `selected_doctype_id` TEXT, `selected_doctype_name` TEXT, `comment` TEXT, `date` INTEGER, `expiration_date` INTEGER, `reminder_date` INTEGER, `uploaded` INTEGER NOT NULL, `selected_tags` TEXT, `docscanner_json` TEXT, `document_date` INTEGER, `error_message` TEXT, `size` TEXT, `currentlyUploading` INTEGER, `failed_due_network_issue` INTEGER, `selected_boxes_node_ids` TEXT, `selected_boxes_titles` TEXT, `upload_progress` INTEGER, `upload_step` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `deepbox_tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `privateTag` INTEGER NOT NULL, `title` TEXT NOT NULL, `colorCodeSelected` INTEGER NOT NULL, `boxId` TEXT, `deepboxId` TEXT, `key` TEXT, `colorBg` TEXT, `colorFg` TEXT)");
        // Room's bookkeeping table keeps a single row with the schema identity hash; INSERT OR
        // REPLACE overwrites that row instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This string is the same identity hash passed to RoomOpenHelper after the delegate;
        // changing one without the other makes later opens fail the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4784c5f62db2f8e44d641e26acbd1fd7')");
      }

      // Used for destructive migration. It drops the three tables, then notifies each registered
      // callback so app code can react once the tables are gone.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `deepbox_account`");
        _db.execSQL("DROP TABLE IF EXISTS `deepbox_file`");
        _db.execSQL("DROP TABLE IF EXISTS `deepbox_tag`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand new file and only forwards the event; listeners are
      // called in registration order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase has to be assigned before internalInitInvalidationTracker, because the tracker
      // sets itself up on this connection. User onOpen callbacks run last so they see a fully
      // initialised database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration so triggers that keep full-text-search tables in sync do not
      // fire while migrations rewrite tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares the expected shape of each table with what is actually on disk, one table at a
      // time, and returns on the first mismatch. The failure message names the table and its
      // entity and prints the expected and found descriptions so the difference can be read
      // directly.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Initial capacity 15 equals the number of columns put below. TableInfo.Column arguments
        // are name, type affinity, not-null flag, primary-key position (0 means not part of the
        // key) and default value; only id has position 1.
        final HashMap<String, TableInfo.Column> _columnsDeepboxAccount = new HashMap<String, TableInfo.Column>(15);
        _columnsDeepboxAccount.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Columns declared NOT NULL in createAllTables, such as username and deepbox_node_id, must
        // carry true here as well, or equals fails.
        _columnsDeepboxAccount.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("user_initials", new TableInfo.Column("user_initials", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("api_url", new TableInfo.Column("api_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("deepbox_node_id", new TableInfo.Column("deepbox_node_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("deepbox_name", new TableInfo.Column("deepbox_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("box_node_id", new TableInfo.Column("box_node_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("box_name", new TableInfo.Column("box_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("access_token", new TableInfo.Column("access_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("refresh_token", new TableInfo.Column("refresh_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("is_active", new TableInfo.Column("is_active", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("dashboard_mode_list", new TableInfo.Column("dashboard_mode_list", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxAccount.put("user_background_hsv", new TableInfo.Column("user_background_hsv", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeepboxAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeepboxAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeepboxAccount = new TableInfo("deepbox_account", _columnsDeepboxAccount, _foreignKeysDeepboxAccount, _indicesDeepboxAccount);
        final TableInfo _existingDeepboxAccount = TableInfo.read(_db, "deepbox_account");
        // A false result makes RoomOpenHelper refuse to open the database, so a migration that
        // leaves the table different from the entity stops the app at open time rather than
        // corrupting data silently.
        if (!_infoDeepboxAccount.equals(_existingDeepboxAccount)) {
          return new RoomOpenHelper.ValidationResult(false, "deepbox_account(ch.abacus.android.deepscan.database.models.DeepboxAccount).\n"
                  + " Expected:\n" + _infoDeepboxAccount + "\n"
                  + " Found:\n" + _existingDeepboxAccount);
        }
        // Twenty-eight columns, matching the deepbox_file CREATE statement. Nine are NOT NULL: id,
        // the node and url text fields, title, deepbox_account_id, is_docscanner_file and
        // uploaded.
        final HashMap<String, TableInfo.Column> _columnsDeepboxFile = new HashMap<String, TableInfo.Column>(28);
        _columnsDeepboxFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("deepbox_node_ids", new TableInfo.Column("deepbox_node_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("box_node_ids", new TableInfo.Column("box_node_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("box_node_names", new TableInfo.Column("box_node_names", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("node_is", new TableInfo.Column("node_is", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("file_url", new TableInfo.Column("file_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("deepbox_account_id", new TableInfo.Column("deepbox_account_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("is_docscanner_file", new TableInfo.Column("is_docscanner_file", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("selected_doctype_id", new TableInfo.Column("selected_doctype_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("selected_doctype_name", new TableInfo.Column("selected_doctype_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("expiration_date", new TableInfo.Column("expiration_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("reminder_date", new TableInfo.Column("reminder_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("selected_tags", new TableInfo.Column("selected_tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("docscanner_json", new TableInfo.Column("docscanner_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("document_date", new TableInfo.Column("document_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("error_message", new TableInfo.Column("error_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("currentlyUploading", new TableInfo.Column("currentlyUploading", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("failed_due_network_issue", new TableInfo.Column("failed_due_network_issue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("selected_boxes_node_ids", new TableInfo.Column("selected_boxes_node_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("selected_boxes_titles", new TableInfo.Column("selected_boxes_titles", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("upload_progress", new TableInfo.Column("upload_progress", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxFile.put("upload_step", new TableInfo.Column("upload_step", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Foreign-key and index sets are empty because the CREATE statements declare none. Adding
        // either in the entity means updating both these sets and the SQL.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeepboxFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeepboxFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeepboxFile = new TableInfo("deepbox_file", _columnsDeepboxFile, _foreignKeysDeepboxFile, _indicesDeepboxFile);
        final TableInfo _existingDeepboxFile = TableInfo.read(_db, "deepbox_file");
        if (!_infoDeepboxFile.equals(_existingDeepboxFile)) {
          return new RoomOpenHelper.ValidationResult(false, "deepbox_file(ch.abacus.android.deepscan.database.models.LocalDeepBoxFile).\n"
                  + " Expected:\n" + _infoDeepboxFile + "\n"
                  + " Found:\n" + _existingDeepboxFile);
        }
        // Nine columns; id, privateTag, title and colorCodeSelected are the only not-null ones,
        // matching the CREATE statement above.
        final HashMap<String, TableInfo.Column> _columnsDeepboxTag = new HashMap<String, TableInfo.Column>(9);
        _columnsDeepboxTag.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxTag.put("privateTag", new TableInfo.Column("privateTag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxTag.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxTag.put("colorCodeSelected", new TableInfo.Column("colorCodeSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxTag.put("boxId", new TableInfo.Column("boxId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxTag.put("deepboxId", new TableInfo.Column("deepboxId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxTag.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxTag.put("colorBg", new TableInfo.Column("colorBg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeepboxTag.put("colorFg", new TableInfo.Column("colorFg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeepboxTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeepboxTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeepboxTag = new TableInfo("deepbox_tag", _columnsDeepboxTag, _foreignKeysDeepboxTag, _indicesDeepboxTag);
        final TableInfo _existingDeepboxTag = TableInfo.read(_db, "deepbox_tag");
        if (!_infoDeepboxTag.equals(_existingDeepboxTag)) {
          return new RoomOpenHelper.ValidationResult(false, "deepbox_tag(ch.abacus.android.deepscan.models.DeepBoxTag).\n"
                  + " Expected:\n" + _infoDeepboxTag + "\n"
                  + " Found:\n" + _existingDeepboxTag);
        }
        // All three tables matched, so opening continues with a valid result and no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4784c5f62db2f8e44d641e26acbd1fd7", "8018b1e0cbabc3451e10a5d939060ecb");
    // Wraps the callback in a configuration that uses the database name and context from Room's
    // configuration, then lets the configured factory build the concrete helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Registers the three tables so writes to them mark observers dirty. Both maps are empty because
  // the schema has no full-text shadow tables and no views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "deepbox_account","deepbox_file","deepbox_tag");
  }

  // Deletes every row from all three tables while keeping their schemas. assertNotMainThread
  // throws if called from the main thread, since the deletes, checkpoint and VACUUM can block.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either all tables are emptied or, if one
      // statement throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `deepbox_account`");
      _db.execSQL("DELETE FROM `deepbox_file`");
      _db.execSQL("DELETE FROM `deepbox_tag`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction comes first in finally so the checkpoint and VACUUM run outside it,
      // whether or not the deletes succeeded.
      super.endTransaction();
      // A full WAL checkpoint writes pending log pages into the main file so the VACUUM that
      // follows can reclaim the freed space; the cursor is closed at once because only the side
      // effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If this method was called within an outer
      // transaction, endTransaction leaves that one open and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs, so Room can check
  // at build time that every required converter was supplied.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DeepBoxAccountDao.class, DeepBoxAccountDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeepBoxFileDao.class, DeepBoxFileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeepBoxTagDao.class, DeepBoxTagDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set: none of the auto migrations needs a user-supplied spec object.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // The twelve migrations form a chain from version 1 to 13, each raising the version by one, so a
  // database at any older version can be upgraded step by step. The spec map is not read because
  // no migration takes a spec.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new DeepBoxDatabase_AutoMigration_1_2_Impl());
    _autoMigrations.add(new DeepBoxDatabase_AutoMigration_2_3_Impl());
    _autoMigrations.add(new DeepBoxDatabase_AutoMigration_3_4_Impl());
    _autoMigrations.add(new DeepBoxDatabase_AutoMigration_4_5_Impl());
    _autoMigrations.add(new DeepBoxDatabase_AutoMigration_5_6_Impl());
    _autoMigrations.add(new DeepBoxDatabase_AutoMigration_6_7_Impl());
    _autoMigrations.add(new DeepBoxDatabase_AutoMigration_7_8_Impl());
    _autoMigrations.add(new DeepBoxDatabase_AutoMigration_8_9_Impl());
    _autoMigrations.add(new DeepBoxDatabase_AutoMigration_9_10_Impl());
    _autoMigrations.add(new DeepBoxDatabase_AutoMigration_10_11_Impl());
    _autoMigrations.add(new DeepBoxDatabase_AutoMigration_11_12_Impl());
    _autoMigrations.add(new DeepBoxDatabase_AutoMigration_12_13_Impl());
    return _autoMigrations;
  }

  // Double-checked locking: the unlocked read handles the common case, and the second null check
  // under the lock stops two threads that both saw null from each building a DAO, so all callers
  // get the same instance.
  @Override
  public DeepBoxAccountDao deepBoxAccountDao() {
    if (_deepBoxAccountDao != null) {
      return _deepBoxAccountDao;
    } else {
      synchronized(this) {
        if(_deepBoxAccountDao == null) {
          _deepBoxAccountDao = new DeepBoxAccountDao_Impl(this);
        }
        return _deepBoxAccountDao;
      }
    }
  }

  // Same lazy, once-only creation as deepBoxAccountDao(), for the file DAO.
  @Override
  public DeepBoxFileDao deepBoxFileDao() {
    if (_deepBoxFileDao != null) {
      return _deepBoxFileDao;
    } else {
      synchronized(this) {
        if(_deepBoxFileDao == null) {
          _deepBoxFileDao = new DeepBoxFileDao_Impl(this);
        }
        return _deepBoxFileDao;
      }
    }
  }

  // Same lazy, once-only creation as deepBoxAccountDao(), for the tag DAO.
  @Override
  public DeepBoxTagDao deepBoxTagDao() {
    if (_deepBoxTagDao != null) {
      return _deepBoxTagDao;
    } else {
      synchronized(this) {
        if(_deepBoxTagDao == null) {
          _deepBoxTagDao = new DeepBoxTagDao_Impl(this);
        }
        return _deepBoxTagDao;
      }
    }
  }
}
