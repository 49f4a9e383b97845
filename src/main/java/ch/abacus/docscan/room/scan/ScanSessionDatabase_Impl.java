/*
 * Defines the scan-session database for Room at schema version 7. It holds a `sessions` table
 * keyed by guid and a `scan_pages` table whose session_guid must name an existing session.
 * createOpenHelper installs the callbacks Room uses to create, drop, validate and open both
 * tables. onOpen turns foreign key enforcement on for each connection before starting the
 * invalidation tracker, which then reruns LiveData queries after writes to either table.
 * clearAllTables empties both tables in one transaction and then compacts the file.
 * sessionPagesDao hands out one ScanPagesDao_Impl per database instance.
 */
package ch.abacus.docscan.room.scan;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation (written in the shape of Room 2.4's generated code) for the
 * `sessions` and `scan_pages` tables that ScanPagesDao_Impl reads and writes, at version 7, the
 * last step of the migrations in DatabaseModule.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScanSessionDatabase_Impl extends ScanSessionDatabase {
  // Volatile, so the double-checked locking in sessionPagesDao() publishes a fully built DAO to
  // other threads.
  private volatile ScanPagesDao _scanPagesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 7 is the schema version. An older file runs the migrations held in the configuration, and
    // the validation that follows must then find exactly the tables, keys and index below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // guid is the only column, so a session row is nothing but its key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`guid` TEXT NOT NULL, PRIMARY KEY(`guid`))");
        // All thirteen page columns are NOT NULL, so an insert must supply every one. With foreign
        // keys on, session_guid may only hold a guid present in sessions. NO ACTION means that
        // deleting or re-keying a session that still has pages fails at the end of the statement
        // instead of cascading.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `scan_pages` (`guid` TEXT NOT NULL, `processing_completed` INTEGER NOT NULL, `document_type` INTEGER NOT NULL, `session_guid` TEXT NOT NULL, `structure_json` TEXT NOT NULL, `source_uri` TEXT NOT NULL, `metadata_json` TEXT NOT NULL, `perimeter_json` TEXT NOT NULL, `tag_results_json` TEXT NOT NULL, `ground_truth_json` TEXT NOT NULL, `scan_result_json` TEXT NOT NULL, `qr_code` TEXT NOT NULL, `esr_code` TEXT NOT NULL, PRIMARY KEY(`guid`), FOREIGN KEY(`session_guid`) REFERENCES `sessions`(`guid`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // This index serves lookups of a session's pages and the foreign key checks made when a
        // session row is deleted.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_scan_pages_session_guid` ON `scan_pages` (`session_guid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here is what RoomOpenHelper compares on each open with the first hash
        // passed below; a file carrying a different hash is refused.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c1f0c7e3b6a4d2e9f8a1b0c2d3e4f57')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a destructive migration: both tables are dropped, then every registered
        // callback is told.
        _db.execSQL("DROP TABLE IF EXISTS `sessions`");
        _db.execSQL("DROP TABLE IF EXISTS `scan_pages`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // scan_pages refers to sessions, so foreign keys are switched on for every connection.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite keeps this setting per connection and starts with it off, so without this line
        // session_guid would go unchecked.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Runs after mDatabase is set above, and prepares change tracking for both tables on this
        // connection.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears Room's FTS sync triggers before migrating; with no FTS table here there are none.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Compares each expected table with what SQLite reports, sessions first, and the first
        // mismatch fails the open. In each Column, true means NOT NULL, and 1 on guid is its
        // primary-key position, while 0 means a column outside the key.
        final HashMap<String, TableInfo.Column> _columnsSessions = new HashMap<String, TableInfo.Column>(1);
        _columnsSessions.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSessions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessions = new TableInfo("sessions", _columnsSessions, _foreignKeysSessions, _indicesSessions);
        final TableInfo _existingSessions = TableInfo.read(_db, "sessions");
        if (! _infoSessions.equals(_existingSessions)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions(ch.abacus.docscan.session.ScanSession).\n"
                  + " Expected:\n" + _infoSessions + "\n"
                  + " Found:\n" + _existingSessions);
        }
        final HashMap<String, TableInfo.Column> _columnsScanPages = new HashMap<String, TableInfo.Column>(13);
        _columnsScanPages.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanPages.put("processing_completed", new TableInfo.Column("processing_completed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanPages.put("document_type", new TableInfo.Column("document_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanPages.put("session_guid", new TableInfo.Column("session_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanPages.put("structure_json", new TableInfo.Column("structure_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanPages.put("source_uri", new TableInfo.Column("source_uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanPages.put("metadata_json", new TableInfo.Column("metadata_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanPages.put("perimeter_json", new TableInfo.Column("perimeter_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanPages.put("tag_results_json", new TableInfo.Column("tag_results_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanPages.put("ground_truth_json", new TableInfo.Column("ground_truth_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanPages.put("scan_result_json", new TableInfo.Column("scan_result_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanPages.put("qr_code", new TableInfo.Column("qr_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanPages.put("esr_code", new TableInfo.Column("esr_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScanPages = new HashSet<TableInfo.ForeignKey>(1);
        // The foreign key must match exactly: both NO ACTION rules and the pairing of session_guid
        // with sessions.guid.
        _foreignKeysScanPages.add(new TableInfo.ForeignKey("sessions", "NO ACTION", "NO ACTION",Arrays.asList("session_guid"), Arrays.asList("guid")));
        final HashSet<TableInfo.Index> _indicesScanPages = new HashSet<TableInfo.Index>(1);
        // false means the index is not unique. It must exist under this exact name, on
        // session_guid in ascending order.
        _indicesScanPages.add(new TableInfo.Index("index_scan_pages_session_guid", false, Arrays.asList("session_guid"), Arrays.asList("ASC")));
        final TableInfo _infoScanPages = new TableInfo("scan_pages", _columnsScanPages, _foreignKeysScanPages, _indicesScanPages);
        final TableInfo _existingScanPages = TableInfo.read(_db, "scan_pages");
        // e.g. a migrated table that lacks esr_code, or whose qr_code allows NULL, fails here, and
        // the message shows both layouts.
        if (! _infoScanPages.equals(_existingScanPages)) {
          return new RoomOpenHelper.ValidationResult(false, "scan_pages(ch.abacus.docscan.room.scan.ScanPageEntity).\n"
                  + " Expected:\n" + _infoScanPages + "\n"
                  + " Found:\n" + _existingScanPages);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5c1f0c7e3b6a4d2e9f8a1b0c2d3e4f57", "0d6e2a9c4b8f1e3a7c5d9b2f6a4e8c10");
    // The file name and the helper factory both come from the configuration; a null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both tables are watched, so a LiveData query over either one reruns after a write to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sessions","scan_pages");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since deleting and vacuuming block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Pages refer to their session, so the foreign key checks wait for the commit.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Sessions are emptied before pages. While a page still points at session A, this DELETE
      // alone would break the key. By commit both tables are empty and the deferred check passes,
      // and SQLite switches the deferral off again when the transaction ends.
      _db.execSQL("DELETE FROM `sessions`");
      _db.execSQL("DELETE FROM `scan_pages`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint lets the VACUUM shrink the file. VACUUM
      // cannot run inside a transaction, so it is skipped while an outer one is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters.
    _typeConvertersMap.put(ScanPagesDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations exist, so the list, like the spec set above, is empty.
    return Arrays.asList();
  }

  @Override
  public ScanPagesDao sessionPagesDao() {
    // The unsynchronized read serves every call after the first. The second check inside the lock
    // keeps two racing threads from building two DAOs.
    if (_scanPagesDao != null) {
      return _scanPagesDao;
    } else {
      synchronized(this) {
        if(_scanPagesDao == null) {
          _scanPagesDao = new ScanPagesDao_Impl(this);
        }
        return _scanPagesDao;
      }
    }
  }
}
