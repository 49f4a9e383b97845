/*
 * Implements the tag data-access methods over Room for the deepbox_tag table. The constructor
 * prepares two reusable pieces tied to the given database: an insertion adapter whose bind order
 * must match its column list, and a shared delete statement. Writes run as suspend calls through
 * CoroutinesRoom.execute, each wrapped in its own transaction. Reads map each cursor row into a
 * DeepBoxTag by column name. They run either once per call or as a Flow that re-queries whenever
 * deepbox_tag changes.
 */
package ch.abacus.android.deepscan.database.daos;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.deepscan.models.DeepBoxTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeepBoxTagDao_Impl implements DeepBoxTagDao {
  // Every statement and transaction runs against this database; the adapter and statement built in
  // the constructor are tied to it too.
  private final RoomDatabase db;

  // Built once in the constructor and reused for every insert.
  private final EntityInsertionAdapter<DeepBoxTag> __insertionAdapterOfDeepBoxTag;

  // Compiles the DELETE once and hands it out per call; each acquire must be matched by a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTag;

  public DeepBoxTagDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDeepBoxTag = new EntityInsertionAdapter<DeepBoxTag>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any existing row that conflicts on a unique or primary key
        // before writing the new one, so inserting a tag whose id already exists overwrites that
        // row. nullif(?, 0) turns an id of 0 into NULL; for an INTEGER PRIMARY KEY column SQLite
        // then assigns a fresh rowid, so a tag built with id 0 gets a new id.
        return "INSERT OR REPLACE INTO `deepbox_tag` (`id`,`privateTag`,`title`,`colorCodeSelected`,`boxId`,`deepboxId`,`key`,`colorBg`,`colorFg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeepBoxTag value) {
        // Parameter indexes are 1-based and follow the column order in createQuery; adding or
        // reordering a column means changing both places together.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // SQLite has no boolean type, so privateTag is stored as 1 or 0.
        _tmp = value.getPrivateTag() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // A null title is written as SQL NULL; the same check repeats for every nullable string
        // column below.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        // colorCodeSelected is a primitive int, so it needs no null check.
        stmt.bindLong(4, value.getColorCodeSelected());
        if (value.getBoxId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBoxId());
        }
        if (value.getDeepboxId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeepboxId());
        }
        if (value.getKey() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getKey());
        }
        if (value.getColorBg() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getColorBg());
        }
        if (value.getColorFg() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getColorFg());
        }
      }
    };
    this.__preparedStmtOfDeleteTag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is bound to the tag id on each use.
        final String _query = "DELETE FROM deepbox_tag WHERE id =?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final DeepBoxTag deepBoxTag, Continuation<? super Long> continuation) {
    // The boolean is Room's inTransaction flag, so the callable runs on the database's transaction
    // dispatcher. The Object return is how a suspend function looks from Java: the result reaches
    // the caller through the continuation.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // Binds the tag, runs the insert and returns the row id of the written row, which is the
          // id the caller should keep for a tag inserted with id 0.
          final long _result = __insertionAdapterOfDeepBoxTag.insertAndReturnId(deepBoxTag);
          // Only marking success before endTransaction commits; an exception skips this line, and
          // the finally block then ends the transaction without committing.
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteTag(final long id, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared compiled statement is bound before the transaction starts; acquire may hand
        // out a fresh statement if the shared one is in use.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTag.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        db.beginTransaction();
        try {
          // Deletes each row whose id matches; an id with no row deletes nothing and raises no
          // error.
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          // Release sits in finally after endTransaction, so the statement goes back even when the
          // delete throws.
          __preparedStmtOfDeleteTag.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<DeepBoxTag>> getAllTags() {
    final String _sql = "SELECT * FROM deepbox_tag";
    // The query has no placeholders, so it takes zero bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow observes deepbox_tag and reruns this callable after each change to that table,
    // emitting a fresh list each time. The false flag means the read runs outside a transaction.
    return CoroutinesRoom.createFlow(db, false, new String[]{"deepbox_tag"}, new Callable<List<DeepBoxTag>>() {
      @Override
      public List<DeepBoxTag> call() throws Exception {
        // Each emission opens its own cursor over the same statement.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are located by name, so the column order of SELECT * does not matter; a
          // missing column makes this call throw.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPrivateTag = CursorUtil.getColumnIndexOrThrow(_cursor, "privateTag");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfColorCodeSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCodeSelected");
          final int _cursorIndexOfBoxId = CursorUtil.getColumnIndexOrThrow(_cursor, "boxId");
          final int _cursorIndexOfDeepboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "deepboxId");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfColorBg = CursorUtil.getColumnIndexOrThrow(_cursor, "colorBg");
          final int _cursorIndexOfColorFg = CursorUtil.getColumnIndexOrThrow(_cursor, "colorFg");
          // getCount presizes the list; an empty table yields an empty list, not null.
          final List<DeepBoxTag> _result = new ArrayList<DeepBoxTag>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DeepBoxTag _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final boolean _tmpPrivateTag;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPrivateTag);
            // Any non-zero value reads as true, mirroring the 1/0 written by bind.
            _tmpPrivateTag = _tmp != 0;
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final int _tmpColorCodeSelected;
            _tmpColorCodeSelected = _cursor.getInt(_cursorIndexOfColorCodeSelected);
            final String _tmpBoxId;
            if (_cursor.isNull(_cursorIndexOfBoxId)) {
              _tmpBoxId = null;
            } else {
              _tmpBoxId = _cursor.getString(_cursorIndexOfBoxId);
            }
            final String _tmpDeepboxId;
            if (_cursor.isNull(_cursorIndexOfDeepboxId)) {
              _tmpDeepboxId = null;
            } else {
              _tmpDeepboxId = _cursor.getString(_cursorIndexOfDeepboxId);
            }
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            final String _tmpColorBg;
            if (_cursor.isNull(_cursorIndexOfColorBg)) {
              _tmpColorBg = null;
            } else {
              _tmpColorBg = _cursor.getString(_cursorIndexOfColorBg);
            }
            final String _tmpColorFg;
            if (_cursor.isNull(_cursorIndexOfColorFg)) {
              _tmpColorFg = null;
            } else {
              _tmpColorFg = _cursor.getString(_cursorIndexOfColorFg);
            }
            // Arguments must follow the order of DeepBoxTag's constructor parameters.
            _item = new DeepBoxTag(_tmpId,_tmpPrivateTag,_tmpTitle,_tmpColorCodeSelected,_tmpBoxId,_tmpDeepboxId,_tmpKey,_tmpColorBg,_tmpColorFg);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Every emission of the Flow reuses the statement, so it is released only when this
        // callable is garbage-collected, not after one query.
        _statement.release();
      }
    });
  }

  @Override
  public Object getAllTagsWithoutFlow(Continuation<? super List<DeepBoxTag>> continuation) {
    final String _sql = "SELECT * FROM deepbox_tag";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs the query once and delivers the list through the continuation, with no observation of
    // later table changes.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<DeepBoxTag>>() {
      @Override
      public List<DeepBoxTag> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPrivateTag = CursorUtil.getColumnIndexOrThrow(_cursor, "privateTag");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfColorCodeSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCodeSelected");
          final int _cursorIndexOfBoxId = CursorUtil.getColumnIndexOrThrow(_cursor, "boxId");
          final int _cursorIndexOfDeepboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "deepboxId");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfColorBg = CursorUtil.getColumnIndexOrThrow(_cursor, "colorBg");
          final int _cursorIndexOfColorFg = CursorUtil.getColumnIndexOrThrow(_cursor, "colorFg");
          final List<DeepBoxTag> _result = new ArrayList<DeepBoxTag>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DeepBoxTag _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final boolean _tmpPrivateTag;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPrivateTag);
            _tmpPrivateTag = _tmp != 0;
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final int _tmpColorCodeSelected;
            _tmpColorCodeSelected = _cursor.getInt(_cursorIndexOfColorCodeSelected);
            final String _tmpBoxId;
            if (_cursor.isNull(_cursorIndexOfBoxId)) {
              _tmpBoxId = null;
            } else {
              _tmpBoxId = _cursor.getString(_cursorIndexOfBoxId);
            }
            final String _tmpDeepboxId;
            if (_cursor.isNull(_cursorIndexOfDeepboxId)) {
              _tmpDeepboxId = null;
            } else {
              _tmpDeepboxId = _cursor.getString(_cursorIndexOfDeepboxId);
            }
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            final String _tmpColorBg;
            if (_cursor.isNull(_cursorIndexOfColorBg)) {
              _tmpColorBg = null;
            } else {
              _tmpColorBg = _cursor.getString(_cursorIndexOfColorBg);
            }
            final String _tmpColorFg;
            if (_cursor.isNull(_cursorIndexOfColorFg)) {
              _tmpColorFg = null;
            } else {
              _tmpColorFg = _cursor.getString(_cursorIndexOfColorFg);
            }
            _item = new DeepBoxTag(_tmpId,_tmpPrivateTag,_tmpTitle,_tmpColorCodeSelected,_tmpBoxId,_tmpDeepboxId,_tmpKey,_tmpColorBg,_tmpColorFg);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot read can release the pooled statement right after its single use, unlike
          // the Flow version.
          _statement.release();
        }
      }
    }, continuation);
  }

  // This DAO declares no type converters, so the list is empty; every column maps through built-in
  // cursor types.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
