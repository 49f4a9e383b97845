/*
 * Stores scan sessions and their scanned pages in two SQLite tables through Room: sessions,
 * matched by guid, and scan_pages, tied to a session through session_guid. Each write method runs
 * one prepared statement inside its own transaction. Reads come in two forms. Blocking calls query
 * once and return a list, an object or null. LiveData calls rerun their query whenever Room's
 * invalidation tracker sees a change to the named table. Every read maps cursor columns by name
 * onto a fresh ScanSession or ScanPageEntity, so the SQL column lists, the bind indexes and the
 * mapping code must all be changed together.
 */
package ch.abacus.docscan.room.scan;

import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.docscan.session.ScanSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements ScanPagesDao against the database passed to the constructor. The adapters and shared
 * delete statements are built once in the constructor and reused by each call, so one instance
 * serves many calls.
 */
@SuppressWarnings("unchecked")
public final class ScanPagesDao_Impl extends ScanPagesDao {
  /**
   * Database that runs every statement. Its transaction calls bracket each write, and its
   * invalidation tracker drives the LiveData queries, so writes made through this field are what
   * wake the observers.
   */
  private final RoomDatabase __db;

  /**
   * Insert helper for sessions. It holds one reusable statement that insertSession binds from a
   * ScanSession.
   */
  private final EntityInsertionAdapter<ScanSession> __insertionAdapterOfScanSession;

  /**
   * Insert helper for pages. Its thirteen placeholders are filled by the bind method below, in the
   * same order as the column list.
   */
  private final EntityInsertionAdapter<ScanPageEntity> __insertionAdapterOfScanPageEntity;

  /**
   * Update helper for sessions. It binds the guid both as the new value and as the key of the row
   * to match.
   */
  private final EntityDeletionOrUpdateAdapter<ScanSession> __updateAdapterOfScanSession;

  /**
   * Update helper for pages. It binds all thirteen columns plus the guid again as the WHERE key,
   * fourteen values in all.
   */
  private final EntityDeletionOrUpdateAdapter<ScanPageEntity> __updateAdapterOfScanPageEntity;

  /**
   * Reusable delete by session_guid. It is acquired and released around each deletePages call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePages;

  /**
   * Reusable delete by guid on the sessions table. It is acquired and released around each
   * deleteSessions call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSessions;

  /**
   * Only the SQL text and the binding rules are defined here. The statements behind these shared
   * helpers are compiled when first acquired, not in the constructor.
   */
  public ScanPagesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScanSession = new EntityInsertionAdapter<ScanSession>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that breaks a table constraint instead of raising an
        // error. An insert that collides leaves the stored row unchanged and does not throw.
        return "INSERT OR IGNORE INTO `sessions` (`guid`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanSession value) {
        // A null guid is bound as SQL NULL rather than passed to bindString, because the string
        // binder does not take null. Every nullable text column below follows the same pattern.
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
      }
    };
    this.__insertionAdapterOfScanPageEntity = new EntityInsertionAdapter<ScanPageEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions follow this column list. Moving a column here means moving its
        // bind call to the matching index in bind below.
        return "INSERT OR IGNORE INTO `scan_pages` (`guid`,`processing_completed`,`document_type`,`session_guid`,`structure_json`,`source_uri`,`metadata_json`,`perimeter_json`,`tag_results_json`,`ground_truth_json`,`scan_result_json`,`qr_code`,`esr_code`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanPageEntity value) {
        if (value.guid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.guid);
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // read paths turn any nonzero value back into true.
        _tmp = value.getProcessingComplete() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // Document type is an int widened to a long for binding. It is never null, so it needs no
        // null branch.
        stmt.bindLong(3, value.getDocumentType());
        if (value.sessionGuid == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.sessionGuid);
        }
        if (value.structureJson == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.structureJson);
        }
        if (value.sourceUri == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.sourceUri);
        }
        if (value.metadataJson == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.metadataJson);
        }
        if (value.getPerimeterJson() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPerimeterJson());
        }
        if (value.tagResultsJson == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.tagResultsJson);
        }
        if (value.groundTruthJson == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.groundTruthJson);
        }
        if (value.scanResultJson == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.scanResultJson);
        }
        if (value.qrCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.qrCode);
        }
        if (value.esrCode == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.esrCode);
        }
      }
    };
    this.__updateAdapterOfScanSession = new EntityDeletionOrUpdateAdapter<ScanSession>(__db) {
      @Override
      public String createQuery() {
        // Both placeholders take the same guid, so the statement finds the row by its key and
        // writes that same key back. OR IGNORE drops the change if it would break a constraint.
        return "UPDATE OR IGNORE `sessions` SET `guid` = ? WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanSession value) {
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
        // The second value is the WHERE key. Because it comes from the same getter as the first, a
        // session's guid cannot be changed through this adapter.
        if (value.getGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGuid());
        }
      }
    };
    this.__updateAdapterOfScanPageEntity = new EntityDeletionOrUpdateAdapter<ScanPageEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values collide with another row's constraint, SQLite
        // deletes the conflicting row and then applies this update.
        return "UPDATE OR REPLACE `scan_pages` SET `guid` = ?,`processing_completed` = ?,`document_type` = ?,`session_guid` = ?,`structure_json` = ?,`source_uri` = ?,`metadata_json` = ?,`perimeter_json` = ?,`tag_results_json` = ?,`ground_truth_json` = ?,`scan_result_json` = ?,`qr_code` = ?,`esr_code` = ? WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanPageEntity value) {
        // Index 1 is the value written to the guid column, while index 14 at the end is the key
        // used to find the row.
        if (value.guid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.guid);
        }
        final int _tmp;
        _tmp = value.getProcessingComplete() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getDocumentType());
        if (value.sessionGuid == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.sessionGuid);
        }
        if (value.structureJson == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.structureJson);
        }
        if (value.sourceUri == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.sourceUri);
        }
        if (value.metadataJson == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.metadataJson);
        }
        if (value.getPerimeterJson() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPerimeterJson());
        }
        if (value.tagResultsJson == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.tagResultsJson);
        }
        if (value.groundTruthJson == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.groundTruthJson);
        }
        if (value.scanResultJson == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.scanResultJson);
        }
        if (value.qrCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.qrCode);
        }
        if (value.esrCode == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.esrCode);
        }
        // The WHERE key is the entity's current guid, the same value bound to index 1. A page is
        // therefore matched by the guid it already carries, and changing an entity's guid before
        // calling update matches a different row or none at all.
        if (value.guid == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.guid);
        }
      }
    };
    this.__preparedStmtOfDeletePages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison uses =, and in SQL NULL never equals anything. A null sessionGuid
        // therefore deletes no rows.
        final String _query = "DELETE FROM scan_pages WHERE session_guid =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSessions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // As with the page delete, binding null here matches no session row, because NULL = NULL
        // is not true in SQL.
        final String _query = "DELETE FROM sessions WHERE guid =?";
        return _query;
      }
    };
  }

  @Override
  public void insertSession(final ScanSession session) {
    // Room's check that this blocking call is not made from inside a suspending transaction. It
    // fails fast instead of blocking that transaction's thread.
    __db.assertNotSuspendingTransaction();
    // The transaction wraps a single insert so the write commits on its own. If the insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfScanSession.insert(session);
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed, committed or rolled back, even when
      // the insert throws.
      __db.endTransaction();
    }
  }

  @Override
  public void insertScanPage(final ScanPageEntity page) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfScanPageEntity.insert(page);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSession(final ScanSession session) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the session and executes the update. The count of rows it changed is returned
      // by the helper but discarded here, so callers cannot tell whether any row matched.
      __updateAdapterOfScanSession.handle(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateScanPage(final ScanPageEntity scanPageEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfScanPageEntity.handle(scanPageEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePages(final String sessionGuid) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. The release in finally hands it back so the next call
    // can reuse it instead of compiling the SQL again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePages.acquire();
    int _argIndex = 1;
    if (sessionGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionGuid);
    }
    // Parameters are bound before the transaction opens. Only the execution itself is inside the
    // transaction and can be rolled back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and still runs when execution throws. Leaving this out
      // would keep the shared statement marked as in use.
      __preparedStmtOfDeletePages.release(_stmt);
    }
  }

  @Override
  public void deleteSessions(final String sessionGuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSessions.acquire();
    int _argIndex = 1;
    if (sessionGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionGuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSessions.release(_stmt);
    }
  }

  @Override
  public ScanSession getSessionFromTable(final String guid) {
    final String _sql = "SELECT `sessions`.`guid` AS `guid` FROM sessions WHERE guid =?";
    // Takes a pooled query object sized for one argument. The release in finally returns it to the
    // pool, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread. The false asks for no copied cursor and the null means
    // no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking the column up by name throws if the result lacks a guid column, instead of reading
      // the wrong column.
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final ScanSession _result;
      // Only the first row is read. If the cursor is empty the result stays null instead of an
      // empty session.
      if(_cursor.moveToFirst()) {
        _result = new ScanSession();
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        _result.setGuid(_tmpGuid);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ScanPageEntity>> getScanPagesForSessionLiveData(final String sessionGuid) {
    final String _sql = "SELECT `scan_pages`.`guid` AS `guid`, `scan_pages`.`processing_completed` AS `processing_completed`, `scan_pages`.`document_type` AS `document_type`, `scan_pages`.`session_guid` AS `session_guid`, `scan_pages`.`structure_json` AS `structure_json`, `scan_pages`.`source_uri` AS `source_uri`, `scan_pages`.`metadata_json` AS `metadata_json`, `scan_pages`.`perimeter_json` AS `perimeter_json`, `scan_pages`.`tag_results_json` AS `tag_results_json`, `scan_pages`.`ground_truth_json` AS `ground_truth_json`, `scan_pages`.`scan_result_json` AS `scan_result_json`, `scan_pages`.`qr_code` AS `qr_code`, `scan_pages`.`esr_code` AS `esr_code` FROM scan_pages WHERE session_guid =?";
    // This bound statement is captured by the callable below and reused on every rerun. For that
    // reason it is not released at the end of this method.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sessionGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionGuid);
    }
    // The LiveData runs the callable when it becomes active and again whenever the scan_pages
    // table is invalidated by a write. The false means each run is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"scan_pages"}, false, new Callable<List<ScanPageEntity>>() {
      @Override
      public List<ScanPageEntity> call() throws Exception {
        // Called off the main thread by Room on each refresh. It reruns the same bound statement,
        // so the session filter stays fixed for the life of this LiveData.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfProcessingComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_completed");
          final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "document_type");
          final int _cursorIndexOfSessionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_guid");
          final int _cursorIndexOfStructureJson = CursorUtil.getColumnIndexOrThrow(_cursor, "structure_json");
          final int _cursorIndexOfSourceUri = CursorUtil.getColumnIndexOrThrow(_cursor, "source_uri");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
          final int _cursorIndexOfPerimeterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "perimeter_json");
          final int _cursorIndexOfTagResultsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_results_json");
          final int _cursorIndexOfGroundTruthJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ground_truth_json");
          final int _cursorIndexOfScanResultJson = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_result_json");
          final int _cursorIndexOfQrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_code");
          final int _cursorIndexOfEsrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "esr_code");
          // The list is sized from the row count up front. A session with no pages yields an empty
          // list, never null.
          final List<ScanPageEntity> _result = new ArrayList<ScanPageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ScanPageEntity _item;
            _item = new ScanPageEntity();
            final String _tmpGuid;
            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            _item.guid = _tmpGuid;
            final boolean _tmpProcessingComplete;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfProcessingComplete);
            // Any nonzero stored value counts as complete. For example, 1 reads as true, 0 as
            // false, and a stray 2 also reads as true.
            _tmpProcessingComplete = _tmp != 0;
            _item.setProcessingComplete(_tmpProcessingComplete);
            final int _tmpDocumentType;
            // getInt reads a NULL column as 0, so a row with no document type comes back as 0.
            _tmpDocumentType = _cursor.getInt(_cursorIndexOfDocumentType);
            _item.setDocumentType(_tmpDocumentType);
            final String _tmpSessionGuid;
            // getString returns null for a NULL column, so each nullable text field comes back as
            // null rather than an empty string.
            _tmpSessionGuid = _cursor.getString(_cursorIndexOfSessionGuid);
            _item.sessionGuid = _tmpSessionGuid;
            final String _tmpStructureJson;
            _tmpStructureJson = _cursor.getString(_cursorIndexOfStructureJson);
            _item.structureJson = _tmpStructureJson;
            final String _tmpSourceUri;
            _tmpSourceUri = _cursor.getString(_cursorIndexOfSourceUri);
            _item.sourceUri = _tmpSourceUri;
            final String _tmpMetadataJson;
            _tmpMetadataJson = _cursor.getString(_cursorIndexOfMetadataJson);
            _item.metadataJson = _tmpMetadataJson;
            final String _tmpPerimeterJson;
            _tmpPerimeterJson = _cursor.getString(_cursorIndexOfPerimeterJson);
            _item.setPerimeterJson(_tmpPerimeterJson);
            final String _tmpTagResultsJson;
            _tmpTagResultsJson = _cursor.getString(_cursorIndexOfTagResultsJson);
            _item.tagResultsJson = _tmpTagResultsJson;
            final String _tmpGroundTruthJson;
            _tmpGroundTruthJson = _cursor.getString(_cursorIndexOfGroundTruthJson);
            _item.groundTruthJson = _tmpGroundTruthJson;
            final String _tmpScanResultJson;
            _tmpScanResultJson = _cursor.getString(_cursorIndexOfScanResultJson);
            _item.scanResultJson = _tmpScanResultJson;
            final String _tmpQrCode;
            _tmpQrCode = _cursor.getString(_cursorIndexOfQrCode);
            _item.qrCode = _tmpQrCode;
            final String _tmpEsrCode;
            _tmpEsrCode = _cursor.getString(_cursorIndexOfEsrCode);
            _item.esrCode = _tmpEsrCode;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<ScanPageEntity> getScanPageLiveData(final String guid) {
    final String _sql = "SELECT `scan_pages`.`guid` AS `guid`, `scan_pages`.`processing_completed` AS `processing_completed`, `scan_pages`.`document_type` AS `document_type`, `scan_pages`.`session_guid` AS `session_guid`, `scan_pages`.`structure_json` AS `structure_json`, `scan_pages`.`source_uri` AS `source_uri`, `scan_pages`.`metadata_json` AS `metadata_json`, `scan_pages`.`perimeter_json` AS `perimeter_json`, `scan_pages`.`tag_results_json` AS `tag_results_json`, `scan_pages`.`ground_truth_json` AS `ground_truth_json`, `scan_pages`.`scan_result_json` AS `scan_result_json`, `scan_pages`.`qr_code` AS `qr_code`, `scan_pages`.`esr_code` AS `esr_code` FROM scan_pages WHERE guid =? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    // The observed table is scan_pages as a whole, so any page write reruns this single-row query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"scan_pages"}, false, new Callable<ScanPageEntity>() {
      @Override
      public ScanPageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfProcessingComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_completed");
          final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "document_type");
          final int _cursorIndexOfSessionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_guid");
          final int _cursorIndexOfStructureJson = CursorUtil.getColumnIndexOrThrow(_cursor, "structure_json");
          final int _cursorIndexOfSourceUri = CursorUtil.getColumnIndexOrThrow(_cursor, "source_uri");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
          final int _cursorIndexOfPerimeterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "perimeter_json");
          final int _cursorIndexOfTagResultsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_results_json");
          final int _cursorIndexOfGroundTruthJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ground_truth_json");
          final int _cursorIndexOfScanResultJson = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_result_json");
          final int _cursorIndexOfQrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_code");
          final int _cursorIndexOfEsrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "esr_code");
          final ScanPageEntity _result;
          // LIMIT 1 together with moveToFirst means at most one page is read, even if several rows
          // share the guid.
          if(_cursor.moveToFirst()) {
            _result = new ScanPageEntity();
            final String _tmpGuid;
            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            _result.guid = _tmpGuid;
            final boolean _tmpProcessingComplete;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfProcessingComplete);
            _tmpProcessingComplete = _tmp != 0;
            _result.setProcessingComplete(_tmpProcessingComplete);
            final int _tmpDocumentType;
            _tmpDocumentType = _cursor.getInt(_cursorIndexOfDocumentType);
            _result.setDocumentType(_tmpDocumentType);
            final String _tmpSessionGuid;
            _tmpSessionGuid = _cursor.getString(_cursorIndexOfSessionGuid);
            _result.sessionGuid = _tmpSessionGuid;
            final String _tmpStructureJson;
            _tmpStructureJson = _cursor.getString(_cursorIndexOfStructureJson);
            _result.structureJson = _tmpStructureJson;
            final String _tmpSourceUri;
            _tmpSourceUri = _cursor.getString(_cursorIndexOfSourceUri);
            _result.sourceUri = _tmpSourceUri;
            final String _tmpMetadataJson;
            _tmpMetadataJson = _cursor.getString(_cursorIndexOfMetadataJson);
            _result.metadataJson = _tmpMetadataJson;
            final String _tmpPerimeterJson;
            _tmpPerimeterJson = _cursor.getString(_cursorIndexOfPerimeterJson);
            _result.setPerimeterJson(_tmpPerimeterJson);
            final String _tmpTagResultsJson;
            _tmpTagResultsJson = _cursor.getString(_cursorIndexOfTagResultsJson);
            _result.tagResultsJson = _tmpTagResultsJson;
            final String _tmpGroundTruthJson;
            _tmpGroundTruthJson = _cursor.getString(_cursorIndexOfGroundTruthJson);
            _result.groundTruthJson = _tmpGroundTruthJson;
            final String _tmpScanResultJson;
            _tmpScanResultJson = _cursor.getString(_cursorIndexOfScanResultJson);
            _result.scanResultJson = _tmpScanResultJson;
            final String _tmpQrCode;
            _tmpQrCode = _cursor.getString(_cursorIndexOfQrCode);
            _result.qrCode = _tmpQrCode;
            final String _tmpEsrCode;
            _tmpEsrCode = _cursor.getString(_cursorIndexOfEsrCode);
            _result.esrCode = _tmpEsrCode;
          } else {
            _result = null;
          }
          return _result;
        } catch (SQLiteBlobTooBigException blobTooBigException) {
          // A row whose blob is too large for the cursor window is read as no row, so observers
          // get null instead of a crash on this background thread.
          return null;
        } finally {
          // The cursor is closed on every path, including after the caught blob exception, so a
          // failed read does not leave it open.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public ScanPageEntity getScanPage(final String guid) {
    final String _sql = "SELECT `scan_pages`.`guid` AS `guid`, `scan_pages`.`processing_completed` AS `processing_completed`, `scan_pages`.`document_type` AS `document_type`, `scan_pages`.`session_guid` AS `session_guid`, `scan_pages`.`structure_json` AS `structure_json`, `scan_pages`.`source_uri` AS `source_uri`, `scan_pages`.`metadata_json` AS `metadata_json`, `scan_pages`.`perimeter_json` AS `perimeter_json`, `scan_pages`.`tag_results_json` AS `tag_results_json`, `scan_pages`.`ground_truth_json` AS `ground_truth_json`, `scan_pages`.`scan_result_json` AS `scan_result_json`, `scan_pages`.`qr_code` AS `qr_code`, `scan_pages`.`esr_code` AS `esr_code` FROM scan_pages WHERE guid =? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    // The check runs after binding but before the query, so a call from inside a suspending
    // transaction fails before touching the database.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfProcessingComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_completed");
      final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "document_type");
      final int _cursorIndexOfSessionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_guid");
      final int _cursorIndexOfStructureJson = CursorUtil.getColumnIndexOrThrow(_cursor, "structure_json");
      final int _cursorIndexOfSourceUri = CursorUtil.getColumnIndexOrThrow(_cursor, "source_uri");
      final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
      final int _cursorIndexOfPerimeterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "perimeter_json");
      final int _cursorIndexOfTagResultsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_results_json");
      final int _cursorIndexOfGroundTruthJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ground_truth_json");
      final int _cursorIndexOfScanResultJson = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_result_json");
      final int _cursorIndexOfQrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_code");
      final int _cursorIndexOfEsrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "esr_code");
      final ScanPageEntity _result;
      // No row, including a lookup with a null guid, gives null.
      if(_cursor.moveToFirst()) {
        _result = new ScanPageEntity();
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        _result.guid = _tmpGuid;
        final boolean _tmpProcessingComplete;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProcessingComplete);
        _tmpProcessingComplete = _tmp != 0;
        _result.setProcessingComplete(_tmpProcessingComplete);
        final int _tmpDocumentType;
        _tmpDocumentType = _cursor.getInt(_cursorIndexOfDocumentType);
        _result.setDocumentType(_tmpDocumentType);
        final String _tmpSessionGuid;
        _tmpSessionGuid = _cursor.getString(_cursorIndexOfSessionGuid);
        _result.sessionGuid = _tmpSessionGuid;
        final String _tmpStructureJson;
        _tmpStructureJson = _cursor.getString(_cursorIndexOfStructureJson);
        _result.structureJson = _tmpStructureJson;
        final String _tmpSourceUri;
        _tmpSourceUri = _cursor.getString(_cursorIndexOfSourceUri);
        _result.sourceUri = _tmpSourceUri;
        final String _tmpMetadataJson;
        _tmpMetadataJson = _cursor.getString(_cursorIndexOfMetadataJson);
        _result.metadataJson = _tmpMetadataJson;
        final String _tmpPerimeterJson;
        _tmpPerimeterJson = _cursor.getString(_cursorIndexOfPerimeterJson);
        _result.setPerimeterJson(_tmpPerimeterJson);
        final String _tmpTagResultsJson;
        _tmpTagResultsJson = _cursor.getString(_cursorIndexOfTagResultsJson);
        _result.tagResultsJson = _tmpTagResultsJson;
        final String _tmpGroundTruthJson;
        _tmpGroundTruthJson = _cursor.getString(_cursorIndexOfGroundTruthJson);
        _result.groundTruthJson = _tmpGroundTruthJson;
        final String _tmpScanResultJson;
        _tmpScanResultJson = _cursor.getString(_cursorIndexOfScanResultJson);
        _result.scanResultJson = _tmpScanResultJson;
        final String _tmpQrCode;
        _tmpQrCode = _cursor.getString(_cursorIndexOfQrCode);
        _result.qrCode = _tmpQrCode;
        final String _tmpEsrCode;
        _tmpEsrCode = _cursor.getString(_cursorIndexOfEsrCode);
        _result.esrCode = _tmpEsrCode;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ScanSession>> getSessionsLiveData() {
    final String _sql = "SELECT `sessions`.`guid` AS `guid` FROM sessions";
    // The query takes no arguments, so the pooled object is acquired with zero slots and nothing
    // is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This LiveData observes only sessions. Changes to scan_pages alone do not refresh this list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sessions"}, false, new Callable<List<ScanSession>>() {
      @Override
      public List<ScanSession> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final List<ScanSession> _result = new ArrayList<ScanSession>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ScanSession _item;
            _item = new ScanSession();
            final String _tmpGuid;
            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            _item.setGuid(_tmpGuid);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<ScanSession> getSessionLiveData(final String guid) {
    final String _sql = "SELECT  `sessions`.`guid` AS `guid` FROM sessions WHERE guid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    // The guid bound above is fixed for this LiveData, so observing another session needs a new
    // call.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sessions"}, false, new Callable<ScanSession>() {
      @Override
      public ScanSession call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final ScanSession _result;
          // If a refresh finds the row gone, for example after deleteSessions, observers receive
          // null.
          if(_cursor.moveToFirst()) {
            _result = new ScanSession();
            final String _tmpGuid;
            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            _result.setGuid(_tmpGuid);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<ScanPageEntity> getScanPages(final String sessionGuid) {
    final String _sql = "SELECT `scan_pages`.`guid` AS `guid`, `scan_pages`.`processing_completed` AS `processing_completed`, `scan_pages`.`document_type` AS `document_type`, `scan_pages`.`session_guid` AS `session_guid`, `scan_pages`.`structure_json` AS `structure_json`, `scan_pages`.`source_uri` AS `source_uri`, `scan_pages`.`metadata_json` AS `metadata_json`, `scan_pages`.`perimeter_json` AS `perimeter_json`, `scan_pages`.`tag_results_json` AS `tag_results_json`, `scan_pages`.`ground_truth_json` AS `ground_truth_json`, `scan_pages`.`scan_result_json` AS `scan_result_json`, `scan_pages`.`qr_code` AS `qr_code`, `scan_pages`.`esr_code` AS `esr_code` FROM scan_pages WHERE session_guid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sessionGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionGuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfProcessingComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_completed");
      final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "document_type");
      final int _cursorIndexOfSessionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_guid");
      final int _cursorIndexOfStructureJson = CursorUtil.getColumnIndexOrThrow(_cursor, "structure_json");
      final int _cursorIndexOfSourceUri = CursorUtil.getColumnIndexOrThrow(_cursor, "source_uri");
      final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
      final int _cursorIndexOfPerimeterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "perimeter_json");
      final int _cursorIndexOfTagResultsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_results_json");
      final int _cursorIndexOfGroundTruthJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ground_truth_json");
      final int _cursorIndexOfScanResultJson = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_result_json");
      final int _cursorIndexOfQrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_code");
      final int _cursorIndexOfEsrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "esr_code");
      // The row count sets the list's starting capacity, and rows are added in cursor order. The
      // query has no ORDER BY, so that order is whatever SQLite returns.
      final List<ScanPageEntity> _result = new ArrayList<ScanPageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanPageEntity _item;
        _item = new ScanPageEntity();
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        _item.guid = _tmpGuid;
        final boolean _tmpProcessingComplete;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProcessingComplete);
        _tmpProcessingComplete = _tmp != 0;
        _item.setProcessingComplete(_tmpProcessingComplete);
        final int _tmpDocumentType;
        _tmpDocumentType = _cursor.getInt(_cursorIndexOfDocumentType);
        _item.setDocumentType(_tmpDocumentType);
        final String _tmpSessionGuid;
        _tmpSessionGuid = _cursor.getString(_cursorIndexOfSessionGuid);
        _item.sessionGuid = _tmpSessionGuid;
        final String _tmpStructureJson;
        _tmpStructureJson = _cursor.getString(_cursorIndexOfStructureJson);
        _item.structureJson = _tmpStructureJson;
        final String _tmpSourceUri;
        _tmpSourceUri = _cursor.getString(_cursorIndexOfSourceUri);
        _item.sourceUri = _tmpSourceUri;
        final String _tmpMetadataJson;
        _tmpMetadataJson = _cursor.getString(_cursorIndexOfMetadataJson);
        _item.metadataJson = _tmpMetadataJson;
        final String _tmpPerimeterJson;
        _tmpPerimeterJson = _cursor.getString(_cursorIndexOfPerimeterJson);
        _item.setPerimeterJson(_tmpPerimeterJson);
        final String _tmpTagResultsJson;
        _tmpTagResultsJson = _cursor.getString(_cursorIndexOfTagResultsJson);
        _item.tagResultsJson = _tmpTagResultsJson;
        final String _tmpGroundTruthJson;
        _tmpGroundTruthJson = _cursor.getString(_cursorIndexOfGroundTruthJson);
        _item.groundTruthJson = _tmpGroundTruthJson;
        final String _tmpScanResultJson;
        _tmpScanResultJson = _cursor.getString(_cursorIndexOfScanResultJson);
        _item.scanResultJson = _tmpScanResultJson;
        final String _tmpQrCode;
        _tmpQrCode = _cursor.getString(_cursorIndexOfQrCode);
        _item.qrCode = _tmpQrCode;
        final String _tmpEsrCode;
        _tmpEsrCode = _cursor.getString(_cursorIndexOfEsrCode);
        _item.esrCode = _tmpEsrCode;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object is released here because, unlike the LiveData variants, nothing reuses it
      // after this method returns.
      _statement.release();
    }
  }

  @Override
  public List<ScanSession> getSessions() {
    final String _sql = "SELECT `sessions`.`guid` AS `guid` FROM sessions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      // As in the other list reads, the capacity comes from the cursor's row count, and each row
      // becomes a new object holding only its guid.
      final List<ScanSession> _result = new ArrayList<ScanSession>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanSession _item;
        _item = new ScanSession();
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        _item.setGuid(_tmpGuid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
