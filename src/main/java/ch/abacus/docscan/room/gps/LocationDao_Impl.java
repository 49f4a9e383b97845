/*
 * Implements the location DAO on Room's adapters. The constructor prepares one insert, one delete
 * and one update statement. Each write method runs its adapter in its own transaction, which
 * commits only if the statement did not throw. The two reads return LiveData from the database's
 * invalidation tracker, which reruns the query whenever `locations` changes and maps each row to a
 * LocationEntity. Every statement binds the fields in column order id, latitude, longitude.
 */
package ch.abacus.docscan.room.gps;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.docscan.gps.LocationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation (written in the shape of Room 2.4's generated code) for the `locations`
 * table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationDao_Impl implements LocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocationEntity> __insertionAdapterOfLocationEntity;

  private final EntityDeletionOrUpdateAdapter<LocationEntity> __deletionAdapterOfLocationEntity;

  private final EntityDeletionOrUpdateAdapter<LocationEntity> __updateAdapterOfLocationEntity;

  public LocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationEntity = new EntityInsertionAdapter<LocationEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite hands out the next AUTOINCREMENT id.
        // An entity with id 5 instead replaces whatever row already has id 5, because of OR
        // REPLACE.
        return "INSERT OR REPLACE INTO `locations` (`id`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
      }
    };
    this.__deletionAdapterOfLocationEntity = new EntityDeletionOrUpdateAdapter<LocationEntity>(__db) {
      @Override
      public String createQuery() {
        // An entity whose id matches no row deletes nothing and raises no error.
        return "DELETE FROM `locations` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfLocationEntity = new EntityDeletionOrUpdateAdapter<LocationEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, once as the new value and once as the WHERE key, so a row is only
        // changed in place. An id with no row updates nothing, and OR ABORT stops the statement on
        // a constraint failure.
        return "UPDATE OR ABORT `locations` SET `id` = ?,`latitude` = ?,`longitude` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public Long insertLocation(final LocationEntity locationEntity) {
    // Rejects a call from inside a coroutine-based transaction. endTransaction in finally rolls
    // the insert back unless setTransactionSuccessful was reached first.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // This is the SQLite rowid, which here is the id, e.g. 7 when the new row got id 7. Since it
      // is a primitive long, the boxed Long returned is never null.
      long _result = __insertionAdapterOfLocationEntity.insertAndReturnId(locationEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLocation(final LocationEntity locationEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE with the entity's id bound; the affected row count it returns is
      // dropped.
      __deletionAdapterOfLocationEntity.handle(locationEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLocation(final LocationEntity locationEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLocationEntity.handle(locationEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<LocationEntity>> fetchAllLocation() {
    final String _sql = "SELECT * FROM locations";
    // Acquired once per LiveData and shared by every rerun of the query. It goes back to Room's
    // pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false makes the query non-transactional. Only `locations` is watched, so writes to other
    // tables never rerun it.
    return __db.getInvalidationTracker().createLiveData(new String[]{"locations"}, false, new Callable<List<LocationEntity>>() {
      @Override
      public List<LocationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so SELECT * works whatever their order; a missing column
          // throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          // An empty table yields an empty list, never null.
          final List<LocationEntity> _result = new ArrayList<LocationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocationEntity _item;
            _item = new LocationEntity(_cursor.getInt(_cursorIndexOfId), _cursor.getDouble(_cursorIndexOfLatitude), _cursor.getDouble(_cursorIndexOfLongitude));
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
  public LiveData<LocationEntity> getLocation(final int id) {
    final String _sql = "SELECT * FROM locations WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once here; every rerun of the query reuses this binding.
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"locations"}, false, new Callable<LocationEntity>() {
      @Override
      public LocationEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final LocationEntity _result;
          // Only the first row is read. With no row for the id, the LiveData emits null.
          if(_cursor.moveToFirst()) {
            _result = new LocationEntity(_cursor.getInt(_cursorIndexOfId), _cursor.getDouble(_cursorIndexOfLatitude), _cursor.getDouble(_cursorIndexOfLongitude));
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

  // All columns map straight to int and double, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
