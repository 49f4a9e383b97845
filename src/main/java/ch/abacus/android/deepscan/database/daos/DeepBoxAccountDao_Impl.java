/*
 * Stores and reads accounts in the deepbox_account table through Room. Suspending writes (insert,
 * update, delete by id, delete all) each open a transaction on Room's transaction executor and
 * commit only when their statement finishes without throwing. Reads come in three forms: a Flow
 * that re-queries whenever the table changes, a one-shot suspending list, and blocking lookups by
 * node id or by id. Both write texts take their bind positions from bindAccount's order, while
 * readAccounts finds columns by name, so a new column means changing both SQL lists, bindAccount
 * and readAccounts together.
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

import ch.abacus.android.deepscan.database.models.DeepboxAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room implementation of DeepBoxAccountDao for the deepbox_account table, in the form of the other
 * generated DAOs of this database: writes run in their own transaction, reads map the snake_case
 * columns back onto DeepboxAccount.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeepBoxAccountDao_Impl implements DeepBoxAccountDao {
  // Every statement and query here runs against this database, and its transactions wrap all
  // writes.
  private final RoomDatabase __db;

  // Compiles the INSERT OR REPLACE text once and reuses that statement across inserts; an insert
  // with an id that already exists overwrites that row instead of failing.
  private final EntityInsertionAdapter<DeepboxAccount> __insertionAdapterOfDeepboxAccount;

  // Binds the fifteen columns, then the id for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<DeepboxAccount> __updateAdapterOfDeepboxAccount;

  // Shared statements are acquired before use and released afterwards, so two callers never bind
  // into the same compiled statement at once.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAccount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DeepBoxAccountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeepboxAccount = new EntityInsertionAdapter<DeepboxAccount>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets SQLite assign the id of a new account (id 0).
        return "INSERT OR REPLACE INTO `deepbox_account` (`id`,`user_id`,`username`,`user_initials`,`email`,`api_url`,`deepbox_node_id`,`deepbox_name`,`box_node_id`,`box_name`,`access_token`,`refresh_token`,`is_active`,`dashboard_mode_list`,`user_background_hsv`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeepboxAccount value) {
        bindAccount(stmt, value);
      }
    };
    // OR ABORT: a constraint violation stops the statement and the surrounding transaction rolls
    // back; an id with no row updates nothing and raises no error.
    this.__updateAdapterOfDeepboxAccount = new EntityDeletionOrUpdateAdapter<DeepboxAccount>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `deepbox_account` SET `id` = ?,`user_id` = ?,`username` = ?,`user_initials` = ?,`email` = ?,`api_url` = ?,`deepbox_node_id` = ?,`deepbox_name` = ?,`box_node_id` = ?,`box_name` = ?,`access_token` = ?,`refresh_token` = ?,`is_active` = ?,`dashboard_mode_list` = ?,`user_background_hsv` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeepboxAccount value) {
        // The fifteen bindings are the same as the insert's, because the SET list repeats the
        // insert's column order.
        bindAccount(stmt, value);
        // Position 16 is the WHERE id, so the row is found by the account's own id, which SET also
        // writes back unchanged.
        stmt.bindLong(16, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAccount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM deepbox_account WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM deepbox_account";
        return _query;
      }
    };
  }

  // Both insert and update use this; position n here must match the nth column in both SQL texts.
  private static void bindAccount(SupportSQLiteStatement stmt, DeepboxAccount value) {
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getUserId());
    bindString(stmt, 3, value.getUsername());
    bindString(stmt, 4, value.getUserInitials());
    bindString(stmt, 5, value.getEmail());
    bindString(stmt, 6, value.getApiUrl());
    bindString(stmt, 7, value.getDeepboxNodeId());
    bindString(stmt, 8, value.getDeepboxName());
    bindString(stmt, 9, value.getBoxNodeId());
    bindString(stmt, 10, value.getBoxName());
    bindString(stmt, 11, value.getAccessToken());
    bindString(stmt, 12, value.getRefreshToken());
    // Nullable booleans are stored as 1, 0 or NULL, so "not set" survives the round trip.
    final Integer _tmpIsActive = value.isActive() == null ? null : (value.isActive() ? 1 : 0);
    if (_tmpIsActive == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindLong(13, _tmpIsActive);
    }
    final Integer _tmpDashboardModeList = value.getDashboardModeList() == null ? null : (value.getDashboardModeList() ? 1 : 0);
    if (_tmpDashboardModeList == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindLong(14, _tmpDashboardModeList);
    }
    // backgroundHSV is a nullable Integer and is bound as a long or as NULL.
    if (value.getBackgroundHSV() == null) {
      stmt.bindNull(15);
    } else {
      stmt.bindLong(15, value.getBackgroundHSV());
    }
  }

  // A null string becomes SQL NULL, which readAccounts turns back into null.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public Object insert(final DeepboxAccount deepboxAccount, final Continuation<? super Unit> p1) {
    // The true flag runs the callable on Room's transaction executor, and the call suspends until
    // it returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // endTransaction rolls back unless setTransactionSuccessful ran, so an insert that throws
        // leaves the table as it was and the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDeepboxAccount.insert(deepboxAccount);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object updateAccount(final DeepboxAccount account, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the UPDATE; its row count is not used, so a missing id returns normally.
          __updateAdapterOfDeepboxAccount.handle(account);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object deleteAccount(final long id, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is bound before the transaction opens and released in finally, after
        // endTransaction, so it returns to the shared statement even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAccount.acquire();
        _stmt.bindLong(1, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAccount.release(_stmt);
        }
      }
    }, p1);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> p0) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // No bindings: the statement removes every row, and an empty table simply stays empty.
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

  @Override
  public Flow<List<DeepboxAccount>> getAllAccounts() {
    // ASC sorts a NULL is_active first, then 0, then 1, so active accounts come after inactive
    // ones.
    final String _sql = "SELECT * FROM deepbox_account ORDER BY is_active ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Naming the table makes the flow re-run call() whenever a write invalidates deepbox_account;
    // false runs the query outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"deepbox_account"}, new Callable<List<DeepboxAccount>>() {
      @Override
      public List<DeepboxAccount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readAccounts(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable is collected, because every re-run of
        // call() binds the same query.
        _statement.release();
      }
    });
  }

  @Override
  public Object getAllAccountsWithoutFlow(final Continuation<? super List<DeepboxAccount>> p0) {
    final String _sql = "SELECT * FROM deepbox_account ORDER BY is_active ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine cancels this signal, which aborts the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DeepboxAccount>>() {
      @Override
      public List<DeepboxAccount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readAccounts(_cursor);
        } finally {
          _cursor.close();
          // Released after the single run, unlike the flow's statement, which is kept for re-runs.
          _statement.release();
        }
      }
    }, p0);
  }

  @Override
  public List<DeepboxAccount> getAccountToDeepboxNodeId(final String deepboxNodeId) {
    final String _sql = "SELECT * FROM deepbox_account WHERE deepbox_node_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id binds NULL, and "= NULL" matches no row in SQL, so null always gives an empty
    // list.
    if (deepboxNodeId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, deepboxNodeId);
    }
    return queryBlocking(_statement);
  }

  @Override
  public List<DeepboxAccount> getAllAccountsToId(final long id) {
    final String _sql = "SELECT * FROM deepbox_account WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    return queryBlocking(_statement);
  }

  // The two lookups share this blocking form: query, map, then close the cursor and return the
  // statement to Room's pool, even when mapping throws.
  private List<DeepboxAccount> queryBlocking(final RoomSQLiteQuery _statement) {
    // Room's check that throws when this blocking query is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readAccounts(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private static List<DeepboxAccount> readAccounts(final Cursor _cursor) {
    // Indexes are looked up by name once per cursor, so SELECT * works whatever the column order;
    // a missing column throws IllegalArgumentException.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
    final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
    final int _cursorIndexOfUserInitials = CursorUtil.getColumnIndexOrThrow(_cursor, "user_initials");
    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
    final int _cursorIndexOfApiUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "api_url");
    final int _cursorIndexOfDeepboxNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "deepbox_node_id");
    final int _cursorIndexOfDeepboxName = CursorUtil.getColumnIndexOrThrow(_cursor, "deepbox_name");
    final int _cursorIndexOfBoxNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "box_node_id");
    final int _cursorIndexOfBoxName = CursorUtil.getColumnIndexOrThrow(_cursor, "box_name");
    final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
    final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
    final int _cursorIndexOfDashboardModeList = CursorUtil.getColumnIndexOrThrow(_cursor, "dashboard_mode_list");
    final int _cursorIndexOfBackgroundHSV = CursorUtil.getColumnIndexOrThrow(_cursor, "user_background_hsv");
    // Sized to the row count; an empty table gives an empty list, never null.
    final List<DeepboxAccount> _result = new ArrayList<DeepboxAccount>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      // Any non-zero stored value reads as true, e.g. 1 or 2; NULL stays null.
      final Boolean _tmpIsActive = _cursor.isNull(_cursorIndexOfIsActive) ? null : _cursor.getInt(_cursorIndexOfIsActive) != 0;
      final Boolean _tmpDashboardModeList = _cursor.isNull(_cursorIndexOfDashboardModeList) ? null : _cursor.getInt(_cursorIndexOfDashboardModeList) != 0;
      // Read back as an Integer, matching the bindLong of the same Integer in bindAccount.
      final Integer _tmpBackgroundHSV = _cursor.isNull(_cursorIndexOfBackgroundHSV) ? null : _cursor.getInt(_cursorIndexOfBackgroundHSV);
      // Arguments follow the constructor's order, and each string column is checked with isNull
      // first so that NULL maps to null.
      final DeepboxAccount _item = new DeepboxAccount(
          _cursor.getLong(_cursorIndexOfId),
          _cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId),
          _cursor.isNull(_cursorIndexOfUsername) ? null : _cursor.getString(_cursorIndexOfUsername),
          _cursor.isNull(_cursorIndexOfUserInitials) ? null : _cursor.getString(_cursorIndexOfUserInitials),
          _cursor.isNull(_cursorIndexOfEmail) ? null : _cursor.getString(_cursorIndexOfEmail),
          _cursor.isNull(_cursorIndexOfApiUrl) ? null : _cursor.getString(_cursorIndexOfApiUrl),
          _cursor.isNull(_cursorIndexOfDeepboxNodeId) ? null : _cursor.getString(_cursorIndexOfDeepboxNodeId),
          _cursor.isNull(_cursorIndexOfDeepboxName) ? null : _cursor.getString(_cursorIndexOfDeepboxName),
          _cursor.isNull(_cursorIndexOfBoxNodeId) ? null : _cursor.getString(_cursorIndexOfBoxNodeId),
          _cursor.isNull(_cursorIndexOfBoxName) ? null : _cursor.getString(_cursorIndexOfBoxName),
          _cursor.isNull(_cursorIndexOfAccessToken) ? null : _cursor.getString(_cursorIndexOfAccessToken),
          _cursor.isNull(_cursorIndexOfRefreshToken) ? null : _cursor.getString(_cursorIndexOfRefreshToken),
          _tmpIsActive, _tmpDashboardModeList, _tmpBackgroundHSV);
      _result.add(_item);
    }
    return _result;
  }

  // Empty: no TypeConverter is needed, because the booleans and the color value are mapped by hand
  // above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
