/*
 * Stores and loads LocalDeepBoxFile objects as rows of the deepbox_file table through Room on
 * SQLite. Writes (insert, updateFile, deleteAll, deleteFile) are suspending calls handed to
 * CoroutinesRoom.execute, and each runs in its own transaction using statements and adapters built
 * once in the constructor. Reads turn the 28 columns back into LocalDeepBoxFile objects: list, tag
 * and date columns pass through ArrayListConverter, TagConverter and DateConverter, and nullable
 * columns become Java null. getAllFiles returns a Flow that re-runs its query when deepbox_file
 * changes, getAllOfflineFilesWithoutFlow suspends for one capped query, and getFilesToId blocks
 * the calling thread. Parameters are bound by position, so the order of bind calls must match the
 * column list in each SQL string.
 */
package ch.abacus.android.deepscan.database.daos;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.deepscan.database.converters.ArrayListConverter;
import ch.abacus.android.deepscan.database.converters.DateConverter;
import ch.abacus.android.deepscan.database.converters.TagConverter;
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile;
import ch.abacus.android.deepscan.models.DeepBoxTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeepBoxFileDao_Impl implements DeepBoxFileDao {
  // Database that every statement, transaction and query here runs against. It is passed in once
  // by the constructor and shared by all adapters and statements.
  private final RoomDatabase __db;

  // Writes a whole object as one row. Its SQL and parameter order are fixed in the constructor,
  // and insert() is its only user.
  private final EntityInsertionAdapter<LocalDeepBoxFile> __insertionAdapterOfLocalDeepBoxFile;

  // One converter instance serves five list columns in both directions. fromArrayList serializes
  // on write and fromString rebuilds the ArrayList<String> on read, so the two must stay inverse
  // for data to round-trip.
  private final ArrayListConverter __arrayListConverter = new ArrayListConverter();

  // Converts the selected_tags column between an ArrayList of DeepBoxTag and a String. It is used
  // by both bind methods and by all three read loops.
  private final TagConverter __tagConverter = new TagConverter();

  // Rewrites every column of the row whose id matches the object's id. It is used only by
  // updateFile.
  private final EntityDeletionOrUpdateAdapter<LocalDeepBoxFile> __updateAdapterOfLocalDeepBoxFile;

  // Reusable compiled statement for clearing the table. Callers must acquire it before use and
  // release it afterwards so that later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable compiled statement for deleting one row by id. Its single placeholder is bound on
  // each acquire before execution.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFile;

  // Builds every write statement up front so the write methods only bind values and execute. The
  // read methods build their queries per call instead, because their arguments differ on each
  // call.
  public DeepBoxFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter whose bind method fills the 28 placeholders in the same order as the
    // column list in createQuery.
    this.__insertionAdapterOfLocalDeepBoxFile = new EntityInsertionAdapter<LocalDeepBoxFile>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an object whose id is still 0 reaches
        // SQLite without a key value. INSERT OR REPLACE means an object whose id matches an
        // existing row, or that breaks another uniqueness constraint, removes the old row and
        // writes the new one.
        return "INSERT OR REPLACE INTO `deepbox_file` (`id`,`deepbox_node_ids`,`box_node_ids`,`box_node_names`,`node_is`,`file_url`,`title`,`deepbox_account_id`,`is_docscanner_file`,`mime_type`,`selected_doctype_id`,`selected_doctype_name`,`comment`,`date`,`expiration_date`,`reminder_date`,`uploaded`,`selected_tags`,`docscanner_json`,`document_date`,`error_message`,`size`,`currentlyUploading`,`failed_due_network_issue`,`selected_boxes_node_ids`,`selected_boxes_titles`,`upload_progress`,`upload_step`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalDeepBoxFile value) {
        // Parameter 1 is the id, wrapped by nullif in the SQL. For example, id 0 is stored as NULL
        // and id 7 is stored as 7.
        stmt.bindLong(1, value.getId());
        // ArrayListConverter serializes the list to a single String. When the converter returns
        // null, the column is set to SQL NULL rather than to text.
        final String _tmp = __arrayListConverter.fromArrayList(value.getDeepBoxNodeIds());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1 = __arrayListConverter.fromArrayList(value.getBoxNodeIds());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2 = __arrayListConverter.fromArrayList(value.getBoxNodeNames());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        // Nullable text fields follow one pattern: a null getter result binds NULL, and any other
        // value is bound as text. The value for getNodeId goes to the column named node_is.
        if (value.getNodeId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNodeId());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTitle());
        }
        // The account id is a primitive long, so it is always bound. The read queries filter on
        // this column.
        stmt.bindLong(8, value.getDeepBoxAccountId());
        // A primitive boolean is stored as an integer, with true as 1 and false as 0. On read, any
        // nonzero value counts as true.
        final int _tmp_3 = value.isDocScannerFile() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        if (value.getMimeType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMimeType());
        }
        if (value.getSelectedDocTypeId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSelectedDocTypeId());
        }
        if (value.getSelectedDocTypeName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSelectedDocTypeName());
        }
        if (value.getComment() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getComment());
        }
        // DateConverter.fromDate turns a Date into a Long. A null result is bound as NULL, so a
        // missing date is kept distinct from any numeric timestamp.
        final Long _tmp_4 = DateConverter.fromDate(value.getDate());
        if (_tmp_4 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_4);
        }
        final Long _tmp_5 = DateConverter.fromDate(value.getExpirationDate());
        if (_tmp_5 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_5);
        }
        final Long _tmp_6 = DateConverter.fromDate(value.getReminderDate());
        if (_tmp_6 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_6);
        }
        // uploaded is a primitive boolean stored as 1 or 0. getAllOfflineFilesWithoutFlow selects
        // rows where it is 0.
        final int _tmp_7 = value.getUploaded() ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        // Tags go through TagConverter, not ArrayListConverter, because the list holds DeepBoxTag
        // objects rather than Strings.
        final String _tmp_8 = __tagConverter.fromArrayList(value.getSelectedTags());
        if (_tmp_8 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_8);
        }
        if (value.getDocScannerJson() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getDocScannerJson());
        }
        final Long _tmp_9 = DateConverter.fromDate(value.getDocumentDate());
        if (_tmp_9 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_9);
        }
        if (value.getErrorMessage() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getErrorMessage());
        }
        if (value.getSize() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getSize());
        }
        // A nullable Boolean is kept in three states. For example, Boolean.TRUE binds 1,
        // Boolean.FALSE binds 0 and null binds NULL, and reading reverses this exactly.
        final Integer _tmp_10;
        if (value.getCurrentlyUploading() == null) {
          _tmp_10 = null;
        } else {
          _tmp_10 = value.getCurrentlyUploading() ? 1 : 0;
        }
        if (_tmp_10 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, _tmp_10);
        }
        // The same three-state mapping as parameter 23, applied to getFailedDueToNetworkIssue for
        // parameter 24.
        final Integer _tmp_11;
        if (value.getFailedDueToNetworkIssue() == null) {
          _tmp_11 = null;
        } else {
          _tmp_11 = value.getFailedDueToNetworkIssue() ? 1 : 0;
        }
        if (_tmp_11 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_11);
        }
        // Selected box node ids and titles are two separate serialized lists in parameters 25 and
        // 26. Nothing here checks that their lengths or orders correspond.
        final String _tmp_12 = __arrayListConverter.fromArrayList(value.getSelectedBoxesNodeIds());
        if (_tmp_12 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_12);
        }
        final String _tmp_13 = __arrayListConverter.fromArrayList(value.getSelectedBoxesTitles());
        if (_tmp_13 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_13);
        }
        // The Integer progress is widened to long for bindLong. A null progress binds NULL, not 0,
        // so "unknown" and "0" stay different.
        if (value.getUploadProgress() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getUploadProgress());
        }
        // The last of the 28 insert parameters. The upload step is nullable text.
        if (value.getUploadStep() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getUploadStep());
        }
      }
    };
    // Update adapter used by updateFile. It binds the same 28 values as the insert plus a 29th for
    // the WHERE clause.
    this.__updateAdapterOfLocalDeepBoxFile = new EntityDeletionOrUpdateAdapter<LocalDeepBoxFile>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement and throws on a constraint violation instead of
        // replacing rows. The SET list repeats the insert's column order, and the trailing WHERE
        // `id` = ? is the 29th placeholder.
        return "UPDATE OR ABORT `deepbox_file` SET `id` = ?,`deepbox_node_ids` = ?,`box_node_ids` = ?,`box_node_names` = ?,`node_is` = ?,`file_url` = ?,`title` = ?,`deepbox_account_id` = ?,`is_docscanner_file` = ?,`mime_type` = ?,`selected_doctype_id` = ?,`selected_doctype_name` = ?,`comment` = ?,`date` = ?,`expiration_date` = ?,`reminder_date` = ?,`uploaded` = ?,`selected_tags` = ?,`docscanner_json` = ?,`document_date` = ?,`error_message` = ?,`size` = ?,`currentlyUploading` = ?,`failed_due_network_issue` = ?,`selected_boxes_node_ids` = ?,`selected_boxes_titles` = ?,`upload_progress` = ?,`upload_step` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalDeepBoxFile value) {
        // Parameters 1 to 28 mirror the insertion bind step for step. A change to one bind
        // method's order must be made in the other and in both SQL strings.
        stmt.bindLong(1, value.getId());
        final String _tmp = __arrayListConverter.fromArrayList(value.getDeepBoxNodeIds());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1 = __arrayListConverter.fromArrayList(value.getBoxNodeIds());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2 = __arrayListConverter.fromArrayList(value.getBoxNodeNames());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        if (value.getNodeId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNodeId());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTitle());
        }
        stmt.bindLong(8, value.getDeepBoxAccountId());
        final int _tmp_3 = value.isDocScannerFile() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        if (value.getMimeType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMimeType());
        }
        if (value.getSelectedDocTypeId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSelectedDocTypeId());
        }
        if (value.getSelectedDocTypeName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSelectedDocTypeName());
        }
        if (value.getComment() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getComment());
        }
        final Long _tmp_4 = DateConverter.fromDate(value.getDate());
        if (_tmp_4 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_4);
        }
        final Long _tmp_5 = DateConverter.fromDate(value.getExpirationDate());
        if (_tmp_5 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_5);
        }
        final Long _tmp_6 = DateConverter.fromDate(value.getReminderDate());
        if (_tmp_6 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_6);
        }
        final int _tmp_7 = value.getUploaded() ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        final String _tmp_8 = __tagConverter.fromArrayList(value.getSelectedTags());
        if (_tmp_8 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_8);
        }
        if (value.getDocScannerJson() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getDocScannerJson());
        }
        final Long _tmp_9 = DateConverter.fromDate(value.getDocumentDate());
        if (_tmp_9 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_9);
        }
        if (value.getErrorMessage() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getErrorMessage());
        }
        if (value.getSize() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getSize());
        }
        final Integer _tmp_10;
        if (value.getCurrentlyUploading() == null) {
          _tmp_10 = null;
        } else {
          _tmp_10 = value.getCurrentlyUploading() ? 1 : 0;
        }
        if (_tmp_10 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, _tmp_10);
        }
        final Integer _tmp_11;
        if (value.getFailedDueToNetworkIssue() == null) {
          _tmp_11 = null;
        } else {
          _tmp_11 = value.getFailedDueToNetworkIssue() ? 1 : 0;
        }
        if (_tmp_11 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_11);
        }
        final String _tmp_12 = __arrayListConverter.fromArrayList(value.getSelectedBoxesNodeIds());
        if (_tmp_12 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_12);
        }
        final String _tmp_13 = __arrayListConverter.fromArrayList(value.getSelectedBoxesTitles());
        if (_tmp_13 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_13);
        }
        if (value.getUploadProgress() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getUploadProgress());
        }
        if (value.getUploadStep() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getUploadStep());
        }
        // Parameter 29 selects the row to rewrite. For example, an object with id 42 runs SET id =
        // 42, ... WHERE id = 42. If no row has that id, nothing changes and no error is raised.
        stmt.bindLong(29, value.getId());
      }
    };
    // Deletes every row in the table, with no filter by account.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM deepbox_file";
        return _query;
      }
    };
    // Single-row delete. Its placeholder is bound with the caller's id in deleteFile before each
    // run.
    this.__preparedStmtOfDeleteFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM deepbox_file WHERE id =?";
        return _query;
      }
    };
  }

  // Suspending insert. CoroutinesRoom.execute is told the work is a transaction, so Room runs the
  // Callable off the caller's thread and resumes p1 with Unit when it finishes or with the
  // exception if it fails.
  @Override
  public Object insert(final LocalDeepBoxFile localDeepBoxFile,
      final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the write back. Either the whole row is written or nothing is.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLocalDeepBoxFile.insert(localDeepBoxFile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Suspending full-row update, keyed by the object's id. The number of rows changed, which handle
  // can report, is not passed back to the caller.
  @Override
  public Object updateFile(final LocalDeepBoxFile localDeepBoxFile,
      final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Same transaction pattern as insert: success is only marked after handle returns, and
        // endTransaction always runs.
        __db.beginTransaction();
        try {
          __updateAdapterOfLocalDeepBoxFile.handle(localDeepBoxFile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Suspending delete of all rows, wrapped in a transaction. It resumes p0 with Unit whether or
  // not any rows existed.
  @Override
  public Object deleteAll(final Continuation<? super Unit> p0) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction begins. It is released in the
        // finally block after endTransaction, so it is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, p0);
  }

  // Suspending delete of the row with the given id. An id that matches no row deletes nothing and
  // still completes normally.
  @Override
  public Object deleteFile(final long id, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The id is bound right after acquire, before the transaction starts. Each call rebinds
        // it, so a value from an earlier call cannot leak into this one.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFile.acquire();
        _stmt.bindLong(1, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteFile.release(_stmt);
        }
      }
    }, p1);
  }

  // Returns a Flow of all files for one account, newest date first. If accountId is null, the
  // query compares against NULL, which matches no row under SQL rules, so every emission is an
  // empty list.
  @Override
  public Flow<List<LocalDeepBoxFile>> getAllFiles(final Long accountId) {
    final String _sql = "SELECT * FROM deepbox_file  WHERE deepbox_account_id=? ORDER BY date DESC";
    // One placeholder is reserved for deepbox_account_id. The statement is built once and reused
    // by every emission of the Flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, accountId);
    }
    // createFlow observes the deepbox_file table and runs call() again after each change to it.
    // Writes from the methods above therefore push fresh lists to collectors.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"deepbox_file"}, new Callable<List<LocalDeepBoxFile>>() {
      @Override
      public List<LocalDeepBoxFile> call() throws Exception {
        // Runs the prepared query with no cursor copy and no cancellation signal. The resulting
        // cursor is closed in the finally block on every run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run. This makes SELECT * independent
          // of column order, but any missing column throws before a row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDeepBoxNodeIds = CursorUtil.getColumnIndexOrThrow(_cursor, "deepbox_node_ids");
          final int _cursorIndexOfBoxNodeIds = CursorUtil.getColumnIndexOrThrow(_cursor, "box_node_ids");
          final int _cursorIndexOfBoxNodeNames = CursorUtil.getColumnIndexOrThrow(_cursor, "box_node_names");
          final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_is");
          final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDeepBoxAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "deepbox_account_id");
          final int _cursorIndexOfIsDocScannerFile = CursorUtil.getColumnIndexOrThrow(_cursor, "is_docscanner_file");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
          final int _cursorIndexOfSelectedDocTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_doctype_id");
          final int _cursorIndexOfSelectedDocTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_doctype_name");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration_date");
          final int _cursorIndexOfReminderDate = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_date");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
          final int _cursorIndexOfSelectedTags = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_tags");
          final int _cursorIndexOfDocScannerJson = CursorUtil.getColumnIndexOrThrow(_cursor, "docscanner_json");
          final int _cursorIndexOfDocumentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "document_date");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfCurrentlyUploading = CursorUtil.getColumnIndexOrThrow(_cursor, "currentlyUploading");
          final int _cursorIndexOfFailedDueToNetworkIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "failed_due_network_issue");
          final int _cursorIndexOfSelectedBoxesNodeIds = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_boxes_node_ids");
          final int _cursorIndexOfSelectedBoxesTitles = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_boxes_titles");
          final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_progress");
          final int _cursorIndexOfUploadStep = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_step");
          // The list is pre-sized to the cursor's row count. An empty table still returns an empty
          // list, not null.
          final List<LocalDeepBoxFile> _result = new ArrayList<LocalDeepBoxFile>(_cursor.getCount());
          // Each row builds one LocalDeepBoxFile. Rows keep the ORDER BY date DESC order from the
          // query.
          while(_cursor.moveToNext()) {
            final LocalDeepBoxFile _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final ArrayList<String> _tmpDeepBoxNodeIds;
            final String _tmp;
            // isNull is checked before getString so a NULL column reaches the converter as null.
            // What fromString returns for null decides the list field's value.
            if (_cursor.isNull(_cursorIndexOfDeepBoxNodeIds)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDeepBoxNodeIds);
            }
            _tmpDeepBoxNodeIds = __arrayListConverter.fromString(_tmp);
            final ArrayList<String> _tmpBoxNodeIds;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfBoxNodeIds)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfBoxNodeIds);
            }
            _tmpBoxNodeIds = __arrayListConverter.fromString(_tmp_1);
            final ArrayList<String> _tmpBoxNodeNames;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfBoxNodeNames)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfBoxNodeNames);
            }
            _tmpBoxNodeNames = __arrayListConverter.fromString(_tmp_2);
            final String _tmpNodeId;
            // Plain nullable text columns are copied directly. The node id comes from the node_is
            // column, the same name used in both bind methods.
            if (_cursor.isNull(_cursorIndexOfNodeId)) {
              _tmpNodeId = null;
            } else {
              _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
            }
            final String _tmpFileUrl;
            if (_cursor.isNull(_cursorIndexOfFileUrl)) {
              _tmpFileUrl = null;
            } else {
              _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final long _tmpDeepBoxAccountId;
            // The account id is read as a primitive long. The query guarantees it equals the bound
            // accountId.
            _tmpDeepBoxAccountId = _cursor.getLong(_cursorIndexOfDeepBoxAccountId);
            final boolean _tmpIsDocScannerFile;
            final int _tmp_3;
            // Integer-to-boolean decoding: 0 gives false and any other value gives true, so a
            // stored 1 becomes true.
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsDocScannerFile);
            _tmpIsDocScannerFile = _tmp_3 != 0;
            final String _tmpMimeType;
            if (_cursor.isNull(_cursorIndexOfMimeType)) {
              _tmpMimeType = null;
            } else {
              _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            }
            final String _tmpSelectedDocTypeId;
            if (_cursor.isNull(_cursorIndexOfSelectedDocTypeId)) {
              _tmpSelectedDocTypeId = null;
            } else {
              _tmpSelectedDocTypeId = _cursor.getString(_cursorIndexOfSelectedDocTypeId);
            }
            final String _tmpSelectedDocTypeName;
            if (_cursor.isNull(_cursorIndexOfSelectedDocTypeName)) {
              _tmpSelectedDocTypeName = null;
            } else {
              _tmpSelectedDocTypeName = _cursor.getString(_cursorIndexOfSelectedDocTypeName);
            }
            final String _tmpComment;
            if (_cursor.isNull(_cursorIndexOfComment)) {
              _tmpComment = null;
            } else {
              _tmpComment = _cursor.getString(_cursorIndexOfComment);
            }
            // Timestamp columns are read as Long, or null when the column is NULL, then passed to
            // DateConverter.toDate to rebuild the Date.
            final Date _tmpDate;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = DateConverter.toDate(_tmp_4);
            final Date _tmpExpirationDate;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfExpirationDate)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfExpirationDate);
            }
            _tmpExpirationDate = DateConverter.toDate(_tmp_5);
            final Date _tmpReminderDate;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfReminderDate)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfReminderDate);
            }
            _tmpReminderDate = DateConverter.toDate(_tmp_6);
            // uploaded is decoded as a primitive boolean, the same way as is_docscanner_file.
            final boolean _tmpUploaded;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfUploaded);
            _tmpUploaded = _tmp_7 != 0;
            final ArrayList<DeepBoxTag> _tmpSelectedTags;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfSelectedTags)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfSelectedTags);
            }
            // TagConverter.fromString rebuilds the DeepBoxTag list from the stored text, mirroring
            // fromArrayList in the bind methods.
            _tmpSelectedTags = __tagConverter.fromString(_tmp_8);
            final String _tmpDocScannerJson;
            if (_cursor.isNull(_cursorIndexOfDocScannerJson)) {
              _tmpDocScannerJson = null;
            } else {
              _tmpDocScannerJson = _cursor.getString(_cursorIndexOfDocScannerJson);
            }
            final Date _tmpDocumentDate;
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfDocumentDate)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfDocumentDate);
            }
            _tmpDocumentDate = DateConverter.toDate(_tmp_9);
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            final String _tmpSize;
            if (_cursor.isNull(_cursorIndexOfSize)) {
              _tmpSize = null;
            } else {
              _tmpSize = _cursor.getString(_cursorIndexOfSize);
            }
            // Three-state decoding: NULL gives null, 0 gives Boolean.FALSE and nonzero gives
            // Boolean.TRUE. This matches how the bind methods stored the value.
            final Boolean _tmpCurrentlyUploading;
            final Integer _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCurrentlyUploading)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getInt(_cursorIndexOfCurrentlyUploading);
            }
            if (_tmp_10 == null) {
              _tmpCurrentlyUploading = null;
            } else {
              _tmpCurrentlyUploading = _tmp_10 != 0;
            }
            final Boolean _tmpFailedDueToNetworkIssue;
            final Integer _tmp_11;
            if (_cursor.isNull(_cursorIndexOfFailedDueToNetworkIssue)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfFailedDueToNetworkIssue);
            }
            if (_tmp_11 == null) {
              _tmpFailedDueToNetworkIssue = null;
            } else {
              _tmpFailedDueToNetworkIssue = _tmp_11 != 0;
            }
            final ArrayList<String> _tmpSelectedBoxesNodeIds;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfSelectedBoxesNodeIds)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfSelectedBoxesNodeIds);
            }
            _tmpSelectedBoxesNodeIds = __arrayListConverter.fromString(_tmp_12);
            final ArrayList<String> _tmpSelectedBoxesTitles;
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfSelectedBoxesTitles)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfSelectedBoxesTitles);
            }
            _tmpSelectedBoxesTitles = __arrayListConverter.fromString(_tmp_13);
            // Progress is read with getInt after a NULL check, so an absent value stays null
            // rather than becoming 0.
            final Integer _tmpUploadProgress;
            if (_cursor.isNull(_cursorIndexOfUploadProgress)) {
              _tmpUploadProgress = null;
            } else {
              _tmpUploadProgress = _cursor.getInt(_cursorIndexOfUploadProgress);
            }
            final String _tmpUploadStep;
            if (_cursor.isNull(_cursorIndexOfUploadStep)) {
              _tmpUploadStep = null;
            } else {
              _tmpUploadStep = _cursor.getString(_cursorIndexOfUploadStep);
            }
            // The constructor takes all 28 values by position. Their order here must match
            // LocalDeepBoxFile's constructor parameters, or values land in the wrong fields.
            _item = new LocalDeepBoxFile(_tmpId,_tmpDeepBoxNodeIds,_tmpBoxNodeIds,_tmpBoxNodeNames,_tmpNodeId,_tmpFileUrl,_tmpTitle,_tmpDeepBoxAccountId,_tmpIsDocScannerFile,_tmpMimeType,_tmpSelectedDocTypeId,_tmpSelectedDocTypeName,_tmpComment,_tmpDate,_tmpExpirationDate,_tmpReminderDate,_tmpUploaded,_tmpSelectedTags,_tmpDocScannerJson,_tmpDocumentDate,_tmpErrorMessage,_tmpSize,_tmpCurrentlyUploading,_tmpFailedDueToNetworkIssue,_tmpSelectedBoxesNodeIds,_tmpSelectedBoxesTitles,_tmpUploadProgress,_tmpUploadStep);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement stays alive because later emissions of
          // the Flow reuse it.
          _cursor.close();
        }
      }

      // The shared statement is released only when this Callable is finalized. It cannot be
      // released after each query because the Flow may run the query again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Suspending one-shot read of files not yet uploaded for an account. It returns at most 20 of
  // them, newest date first.
  @Override
  public Object getAllOfflineFilesWithoutFlow(final long accountId,
      final Continuation<? super List<LocalDeepBoxFile>> p1) {
    // uploaded = 0 matches rows stored with false. For example, with 25 such rows it returns the
    // 20 with the latest date. Rows whose date is NULL sort after all dated rows in SQLite's DESC
    // order.
    final String _sql = "SELECT * FROM deepbox_file  WHERE uploaded = 0 AND deepbox_account_id=? ORDER BY date DESC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // accountId is a primitive long here, so it is always bound as a number, unlike in
    // getAllFiles.
    _statement.bindLong(_argIndex, accountId);
    // A cancellation signal is created and handed to CoroutinesRoom.execute, which links it to the
    // calling coroutine's cancellation.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The transaction flag is false, so this read runs without a transaction. The result resumes
    // p1 as a List.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LocalDeepBoxFile>>() {
      @Override
      public List<LocalDeepBoxFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, as in getAllFiles, so this loop decodes the same 28
          // fields the same way.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDeepBoxNodeIds = CursorUtil.getColumnIndexOrThrow(_cursor, "deepbox_node_ids");
          final int _cursorIndexOfBoxNodeIds = CursorUtil.getColumnIndexOrThrow(_cursor, "box_node_ids");
          final int _cursorIndexOfBoxNodeNames = CursorUtil.getColumnIndexOrThrow(_cursor, "box_node_names");
          final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_is");
          final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDeepBoxAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "deepbox_account_id");
          final int _cursorIndexOfIsDocScannerFile = CursorUtil.getColumnIndexOrThrow(_cursor, "is_docscanner_file");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
          final int _cursorIndexOfSelectedDocTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_doctype_id");
          final int _cursorIndexOfSelectedDocTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_doctype_name");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration_date");
          final int _cursorIndexOfReminderDate = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_date");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
          final int _cursorIndexOfSelectedTags = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_tags");
          final int _cursorIndexOfDocScannerJson = CursorUtil.getColumnIndexOrThrow(_cursor, "docscanner_json");
          final int _cursorIndexOfDocumentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "document_date");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfCurrentlyUploading = CursorUtil.getColumnIndexOrThrow(_cursor, "currentlyUploading");
          final int _cursorIndexOfFailedDueToNetworkIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "failed_due_network_issue");
          final int _cursorIndexOfSelectedBoxesNodeIds = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_boxes_node_ids");
          final int _cursorIndexOfSelectedBoxesTitles = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_boxes_titles");
          final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_progress");
          final int _cursorIndexOfUploadStep = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_step");
          final List<LocalDeepBoxFile> _result = new ArrayList<LocalDeepBoxFile>(_cursor.getCount());
          // Each unuploaded row is turned into a LocalDeepBoxFile. The LIMIT caps how many times
          // this loop runs.
          while(_cursor.moveToNext()) {
            final LocalDeepBoxFile _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final ArrayList<String> _tmpDeepBoxNodeIds;
            final String _tmp;
            // A NULL list column is passed to the converter as null, the same as in the other read
            // loops.
            if (_cursor.isNull(_cursorIndexOfDeepBoxNodeIds)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDeepBoxNodeIds);
            }
            _tmpDeepBoxNodeIds = __arrayListConverter.fromString(_tmp);
            final ArrayList<String> _tmpBoxNodeIds;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfBoxNodeIds)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfBoxNodeIds);
            }
            _tmpBoxNodeIds = __arrayListConverter.fromString(_tmp_1);
            final ArrayList<String> _tmpBoxNodeNames;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfBoxNodeNames)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfBoxNodeNames);
            }
            _tmpBoxNodeNames = __arrayListConverter.fromString(_tmp_2);
            final String _tmpNodeId;
            if (_cursor.isNull(_cursorIndexOfNodeId)) {
              _tmpNodeId = null;
            } else {
              _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
            }
            final String _tmpFileUrl;
            if (_cursor.isNull(_cursorIndexOfFileUrl)) {
              _tmpFileUrl = null;
            } else {
              _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final long _tmpDeepBoxAccountId;
            _tmpDeepBoxAccountId = _cursor.getLong(_cursorIndexOfDeepBoxAccountId);
            final boolean _tmpIsDocScannerFile;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsDocScannerFile);
            _tmpIsDocScannerFile = _tmp_3 != 0;
            final String _tmpMimeType;
            if (_cursor.isNull(_cursorIndexOfMimeType)) {
              _tmpMimeType = null;
            } else {
              _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            }
            final String _tmpSelectedDocTypeId;
            if (_cursor.isNull(_cursorIndexOfSelectedDocTypeId)) {
              _tmpSelectedDocTypeId = null;
            } else {
              _tmpSelectedDocTypeId = _cursor.getString(_cursorIndexOfSelectedDocTypeId);
            }
            final String _tmpSelectedDocTypeName;
            if (_cursor.isNull(_cursorIndexOfSelectedDocTypeName)) {
              _tmpSelectedDocTypeName = null;
            } else {
              _tmpSelectedDocTypeName = _cursor.getString(_cursorIndexOfSelectedDocTypeName);
            }
            final String _tmpComment;
            if (_cursor.isNull(_cursorIndexOfComment)) {
              _tmpComment = null;
            } else {
              _tmpComment = _cursor.getString(_cursorIndexOfComment);
            }
            final Date _tmpDate;
            final Long _tmp_4;
            // Dates are decoded from nullable longs. A NULL date still yields a row, with a null
            // Date field.
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = DateConverter.toDate(_tmp_4);
            final Date _tmpExpirationDate;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfExpirationDate)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfExpirationDate);
            }
            _tmpExpirationDate = DateConverter.toDate(_tmp_5);
            final Date _tmpReminderDate;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfReminderDate)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfReminderDate);
            }
            _tmpReminderDate = DateConverter.toDate(_tmp_6);
            final boolean _tmpUploaded;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfUploaded);
            _tmpUploaded = _tmp_7 != 0;
            final ArrayList<DeepBoxTag> _tmpSelectedTags;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfSelectedTags)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfSelectedTags);
            }
            _tmpSelectedTags = __tagConverter.fromString(_tmp_8);
            final String _tmpDocScannerJson;
            if (_cursor.isNull(_cursorIndexOfDocScannerJson)) {
              _tmpDocScannerJson = null;
            } else {
              _tmpDocScannerJson = _cursor.getString(_cursorIndexOfDocScannerJson);
            }
            final Date _tmpDocumentDate;
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfDocumentDate)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfDocumentDate);
            }
            _tmpDocumentDate = DateConverter.toDate(_tmp_9);
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            final String _tmpSize;
            if (_cursor.isNull(_cursorIndexOfSize)) {
              _tmpSize = null;
            } else {
              _tmpSize = _cursor.getString(_cursorIndexOfSize);
            }
            // currentlyUploading stays three-valued on read. The query does not filter on it, so
            // rows already marked as uploading are included.
            final Boolean _tmpCurrentlyUploading;
            final Integer _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCurrentlyUploading)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getInt(_cursorIndexOfCurrentlyUploading);
            }
            if (_tmp_10 == null) {
              _tmpCurrentlyUploading = null;
            } else {
              _tmpCurrentlyUploading = _tmp_10 != 0;
            }
            final Boolean _tmpFailedDueToNetworkIssue;
            final Integer _tmp_11;
            if (_cursor.isNull(_cursorIndexOfFailedDueToNetworkIssue)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfFailedDueToNetworkIssue);
            }
            if (_tmp_11 == null) {
              _tmpFailedDueToNetworkIssue = null;
            } else {
              _tmpFailedDueToNetworkIssue = _tmp_11 != 0;
            }
            final ArrayList<String> _tmpSelectedBoxesNodeIds;
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfSelectedBoxesNodeIds)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfSelectedBoxesNodeIds);
            }
            _tmpSelectedBoxesNodeIds = __arrayListConverter.fromString(_tmp_12);
            final ArrayList<String> _tmpSelectedBoxesTitles;
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfSelectedBoxesTitles)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfSelectedBoxesTitles);
            }
            _tmpSelectedBoxesTitles = __arrayListConverter.fromString(_tmp_13);
            final Integer _tmpUploadProgress;
            if (_cursor.isNull(_cursorIndexOfUploadProgress)) {
              _tmpUploadProgress = null;
            } else {
              _tmpUploadProgress = _cursor.getInt(_cursorIndexOfUploadProgress);
            }
            final String _tmpUploadStep;
            if (_cursor.isNull(_cursorIndexOfUploadStep)) {
              _tmpUploadStep = null;
            } else {
              _tmpUploadStep = _cursor.getString(_cursorIndexOfUploadStep);
            }
            // Every field is rebuilt in constructor order, so the objects here have the same shape
            // as those from getAllFiles.
            _item = new LocalDeepBoxFile(_tmpId,_tmpDeepBoxNodeIds,_tmpBoxNodeIds,_tmpBoxNodeNames,_tmpNodeId,_tmpFileUrl,_tmpTitle,_tmpDeepBoxAccountId,_tmpIsDocScannerFile,_tmpMimeType,_tmpSelectedDocTypeId,_tmpSelectedDocTypeName,_tmpComment,_tmpDate,_tmpExpirationDate,_tmpReminderDate,_tmpUploaded,_tmpSelectedTags,_tmpDocScannerJson,_tmpDocumentDate,_tmpErrorMessage,_tmpSize,_tmpCurrentlyUploading,_tmpFailedDueToNetworkIssue,_tmpSelectedBoxesNodeIds,_tmpSelectedBoxesTitles,_tmpUploadProgress,_tmpUploadStep);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs only once, so the statement is released together with the cursor in
          // finally. That differs from the Flow version, which releases its statement in finalize.
          _statement.release();
        }
      }
    }, p1);
  }

  // Blocking read of the rows whose id equals the argument. It returns an empty list when none
  // match and never returns null.
  @Override
  public List<LocalDeepBoxFile> getFilesToId(final long id) {
    final String _sql = "SELECT * FROM deepbox_file WHERE id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Room's guard against calling this blocking read from inside a suspending transaction. It
    // throws in that case instead of running the query.
    __db.assertNotSuspendingTransaction();
    // The query runs synchronously on the calling thread, so callers should not invoke this on the
    // main thread if Room's main-thread check is enabled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same name-based column lookup as in the other reads. A schema without one of these
      // columns throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeepBoxNodeIds = CursorUtil.getColumnIndexOrThrow(_cursor, "deepbox_node_ids");
      final int _cursorIndexOfBoxNodeIds = CursorUtil.getColumnIndexOrThrow(_cursor, "box_node_ids");
      final int _cursorIndexOfBoxNodeNames = CursorUtil.getColumnIndexOrThrow(_cursor, "box_node_names");
      final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_is");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDeepBoxAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "deepbox_account_id");
      final int _cursorIndexOfIsDocScannerFile = CursorUtil.getColumnIndexOrThrow(_cursor, "is_docscanner_file");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfSelectedDocTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_doctype_id");
      final int _cursorIndexOfSelectedDocTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_doctype_name");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration_date");
      final int _cursorIndexOfReminderDate = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_date");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfSelectedTags = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_tags");
      final int _cursorIndexOfDocScannerJson = CursorUtil.getColumnIndexOrThrow(_cursor, "docscanner_json");
      final int _cursorIndexOfDocumentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "document_date");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfCurrentlyUploading = CursorUtil.getColumnIndexOrThrow(_cursor, "currentlyUploading");
      final int _cursorIndexOfFailedDueToNetworkIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "failed_due_network_issue");
      final int _cursorIndexOfSelectedBoxesNodeIds = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_boxes_node_ids");
      final int _cursorIndexOfSelectedBoxesTitles = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_boxes_titles");
      final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_progress");
      final int _cursorIndexOfUploadStep = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_step");
      final List<LocalDeepBoxFile> _result = new ArrayList<LocalDeepBoxFile>(_cursor.getCount());
      // Each matching row is decoded in full. Because the filter is on id, the number of rows
      // depends only on how many rows share that id.
      while(_cursor.moveToNext()) {
        final LocalDeepBoxFile _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final ArrayList<String> _tmpDeepBoxNodeIds;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfDeepBoxNodeIds)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfDeepBoxNodeIds);
        }
        // A list column goes through ArrayListConverter.fromString, with SQL NULL passed as null.
        _tmpDeepBoxNodeIds = __arrayListConverter.fromString(_tmp);
        final ArrayList<String> _tmpBoxNodeIds;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfBoxNodeIds)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfBoxNodeIds);
        }
        _tmpBoxNodeIds = __arrayListConverter.fromString(_tmp_1);
        final ArrayList<String> _tmpBoxNodeNames;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBoxNodeNames)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBoxNodeNames);
        }
        _tmpBoxNodeNames = __arrayListConverter.fromString(_tmp_2);
        final String _tmpNodeId;
        if (_cursor.isNull(_cursorIndexOfNodeId)) {
          _tmpNodeId = null;
        } else {
          _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
        }
        final String _tmpFileUrl;
        if (_cursor.isNull(_cursorIndexOfFileUrl)) {
          _tmpFileUrl = null;
        } else {
          _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final long _tmpDeepBoxAccountId;
        _tmpDeepBoxAccountId = _cursor.getLong(_cursorIndexOfDeepBoxAccountId);
        final boolean _tmpIsDocScannerFile;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDocScannerFile);
        _tmpIsDocScannerFile = _tmp_3 != 0;
        final String _tmpMimeType;
        if (_cursor.isNull(_cursorIndexOfMimeType)) {
          _tmpMimeType = null;
        } else {
          _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        }
        final String _tmpSelectedDocTypeId;
        if (_cursor.isNull(_cursorIndexOfSelectedDocTypeId)) {
          _tmpSelectedDocTypeId = null;
        } else {
          _tmpSelectedDocTypeId = _cursor.getString(_cursorIndexOfSelectedDocTypeId);
        }
        final String _tmpSelectedDocTypeName;
        if (_cursor.isNull(_cursorIndexOfSelectedDocTypeName)) {
          _tmpSelectedDocTypeName = null;
        } else {
          _tmpSelectedDocTypeName = _cursor.getString(_cursorIndexOfSelectedDocTypeName);
        }
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        final Date _tmpDate;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = DateConverter.toDate(_tmp_4);
        final Date _tmpExpirationDate;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfExpirationDate)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfExpirationDate);
        }
        _tmpExpirationDate = DateConverter.toDate(_tmp_5);
        final Date _tmpReminderDate;
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfReminderDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfReminderDate);
        }
        _tmpReminderDate = DateConverter.toDate(_tmp_6);
        final boolean _tmpUploaded;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_7 != 0;
        final ArrayList<DeepBoxTag> _tmpSelectedTags;
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfSelectedTags)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfSelectedTags);
        }
        // Tags are rebuilt with TagConverter, matching how the bind methods stored them.
        _tmpSelectedTags = __tagConverter.fromString(_tmp_8);
        final String _tmpDocScannerJson;
        if (_cursor.isNull(_cursorIndexOfDocScannerJson)) {
          _tmpDocScannerJson = null;
        } else {
          _tmpDocScannerJson = _cursor.getString(_cursorIndexOfDocScannerJson);
        }
        final Date _tmpDocumentDate;
        final Long _tmp_9;
        if (_cursor.isNull(_cursorIndexOfDocumentDate)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getLong(_cursorIndexOfDocumentDate);
        }
        _tmpDocumentDate = DateConverter.toDate(_tmp_9);
        final String _tmpErrorMessage;
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _tmpErrorMessage = null;
        } else {
          _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
        final String _tmpSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          _tmpSize = _cursor.getString(_cursorIndexOfSize);
        }
        final Boolean _tmpCurrentlyUploading;
        final Integer _tmp_10;
        if (_cursor.isNull(_cursorIndexOfCurrentlyUploading)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getInt(_cursorIndexOfCurrentlyUploading);
        }
        // NULL, 0 and nonzero map to null, false and true, keeping the stored three states intact.
        if (_tmp_10 == null) {
          _tmpCurrentlyUploading = null;
        } else {
          _tmpCurrentlyUploading = _tmp_10 != 0;
        }
        final Boolean _tmpFailedDueToNetworkIssue;
        final Integer _tmp_11;
        if (_cursor.isNull(_cursorIndexOfFailedDueToNetworkIssue)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getInt(_cursorIndexOfFailedDueToNetworkIssue);
        }
        if (_tmp_11 == null) {
          _tmpFailedDueToNetworkIssue = null;
        } else {
          _tmpFailedDueToNetworkIssue = _tmp_11 != 0;
        }
        final ArrayList<String> _tmpSelectedBoxesNodeIds;
        final String _tmp_12;
        if (_cursor.isNull(_cursorIndexOfSelectedBoxesNodeIds)) {
          _tmp_12 = null;
        } else {
          _tmp_12 = _cursor.getString(_cursorIndexOfSelectedBoxesNodeIds);
        }
        _tmpSelectedBoxesNodeIds = __arrayListConverter.fromString(_tmp_12);
        final ArrayList<String> _tmpSelectedBoxesTitles;
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfSelectedBoxesTitles)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfSelectedBoxesTitles);
        }
        _tmpSelectedBoxesTitles = __arrayListConverter.fromString(_tmp_13);
        final Integer _tmpUploadProgress;
        if (_cursor.isNull(_cursorIndexOfUploadProgress)) {
          _tmpUploadProgress = null;
        } else {
          _tmpUploadProgress = _cursor.getInt(_cursorIndexOfUploadProgress);
        }
        final String _tmpUploadStep;
        if (_cursor.isNull(_cursorIndexOfUploadStep)) {
          _tmpUploadStep = null;
        } else {
          _tmpUploadStep = _cursor.getString(_cursorIndexOfUploadStep);
        }
        // The argument order must stay in step with LocalDeepBoxFile's constructor and with the
        // other two read loops.
        _item = new LocalDeepBoxFile(_tmpId,_tmpDeepBoxNodeIds,_tmpBoxNodeIds,_tmpBoxNodeNames,_tmpNodeId,_tmpFileUrl,_tmpTitle,_tmpDeepBoxAccountId,_tmpIsDocScannerFile,_tmpMimeType,_tmpSelectedDocTypeId,_tmpSelectedDocTypeName,_tmpComment,_tmpDate,_tmpExpirationDate,_tmpReminderDate,_tmpUploaded,_tmpSelectedTags,_tmpDocScannerJson,_tmpDocumentDate,_tmpErrorMessage,_tmpSize,_tmpCurrentlyUploading,_tmpFailedDueToNetworkIssue,_tmpSelectedBoxesNodeIds,_tmpSelectedBoxesTitles,_tmpUploadProgress,_tmpUploadStep);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first, then the one-shot statement is released. Both run even when
      // decoding throws, so nothing stays open after an error.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, meaning the database does not need to supply any converter instances.
  // The converters used here are created in field initializers or called statically.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
