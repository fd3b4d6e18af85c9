/*
 * Implements the trip DAO for table c using Room's statement helpers. The constructor creates
 * three objects once and shares them across calls: an insert adapter, an update adapter and a
 * pooled DELETE statement, all bound to the same RoomDatabase. getAll reads the table straight
 * into a Trip array. observeAll builds a LiveData whose query reruns whenever Room reports a
 * change to table c, so writes made through insertAll, update or deleteAll reach observers without
 * extra wiring.
 */
package obviren.carlog.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

/**
 * Data access for Trip rows in table `c`. Each write runs between __db.beginTransaction() and
 * __db.endTransaction(). The endTransaction() call and any statement release sit in finally
 * blocks, so they run even when the SQL throws.
 */
@SuppressWarnings("unchecked")
public final class TripDaoImpl implements ClusterDao {
  /**
   * Every adapter, statement and query below runs against this one database and shares its
   * transaction state.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Trip> __insertionAdapterOfTrip;

  private final EntityDeletionOrUpdateAdapter<Trip> __updateAdapterOfTrip;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TripDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrip = new EntityInsertionAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        // There are seven placeholders in column order, and bind below must fill positions 1 to 7
        // in that same order. OR ABORT makes a clash on _id throw instead of replacing the
        // existing row.
        return "INSERT OR ABORT INTO `c` (`_id`,`n`,`la`,`lo`,`t`,`d`,`co`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        // A null tripId binds NULL, so SQLite generates the key; a set tripId is stored as given,
        // which lets a caller choose a specific id.
        if (value.tripId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.tripId);
        }
        // Each boxed field maps null to bindNull, so an unset name, coordinate, time, duration or
        // count is stored as NULL.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.latitude == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.longitude);
        }
        if (value.time == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.time);
        }
        if (value.duration == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.duration);
        }
        if (value.count == null) {
          stmt.bindNull(7);
        } else {
          // count is an Integer and is widened here, because the statement binds integers only
          // through bindLong.
          stmt.bindLong(7, value.count);
        }
      }
    };
    this.__updateAdapterOfTrip = new EntityDeletionOrUpdateAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        // SET lists all seven columns, and the eighth placeholder is the WHERE key, so the whole
        // row is rewritten in place. For example, a Trip with tripId 5 overwrites every column of
        // row 5.
        return "UPDATE OR ABORT `c` SET `_id` = ?,`n` = ?,`la` = ?,`lo` = ?,`t` = ?,`d` = ?,`co` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        if (value.tripId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.tripId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.latitude == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.longitude);
        }
        if (value.time == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.time);
        }
        if (value.duration == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.duration);
        }
        if (value.count == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.count);
        }
        // Placeholder 8 repeats tripId so the WHERE clause selects the row being rewritten. A null
        // tripId binds NULL here, which matches no row, so nothing changes and nothing throws.
        if (value.tripId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.tripId);
        }
      }
    };
    // A single compiled DELETE is reused by deleteAll; each acquire must be matched by a release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM c";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // setTransactionSuccessful() is reached only when executeUpdateDelete returns normally.
    // endTransaction() and release run on every path. An empty table is not an error.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void update(Trip trip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle executes the UPDATE for this one trip. Its affected-row count is not used, so to
      // the caller an update that matched no row looks the same as one that did.
      __updateAdapterOfTrip.handle(trip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Trip[] getAll() {
    // Runs synchronously on the calling thread and reads the whole cursor before returning.
    final String _sql = "SELECT * FROM c";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "n");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "la");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "lo");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "co");
      // The array is sized from getCount before iterating, so an empty table yields a zero-length
      // array, never null; rows fill it in cursor order via _index.
      final Trip[] _result = new Trip[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        // Boxed columns are tested with isNull first, so a NULL column becomes null rather than
        // whatever getLong or getDouble would return for it.
        if (_cursor.isNull(_cursorIndexOfTripId)) {
          _item.tripId = null;
        } else {
          _item.tripId = _cursor.getLong(_cursorIndexOfTripId);
        }
        // name is read with getString directly, without the isNull branch the numeric fields use.
        _item.name = _cursor.getString(_cursorIndexOfName);
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _item.time = null;
        } else {
          _item.time = _cursor.getLong(_cursorIndexOfTime);
        }
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _item.duration = null;
        } else {
          _item.duration = _cursor.getLong(_cursorIndexOfDuration);
        }
        if (_cursor.isNull(_cursorIndexOfCount)) {
          _item.count = null;
        } else {
          _item.count = _cursor.getInt(_cursorIndexOfCount);
        }
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Close and release run even if a column lookup throws, for example when a column such as co
      // is absent from the result.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Trip[]> observeAll() {
    final String _sql = "SELECT * FROM c";
    // The statement is acquired once here and reused by every run of the callable below, so it
    // cannot be released after a single query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createLiveData watches table c. While the LiveData is active, Room runs call() on its own
    // executor and runs it again after each change to c. The false argument means the query is not
    // wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"c"}, false, new Callable<Trip[]>() {
      @Override
      public Trip[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "n");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "la");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "lo");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "co");
          final Trip[] _result = new Trip[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final Trip _item;
            _item = new Trip();
            if (_cursor.isNull(_cursorIndexOfTripId)) {
              _item.tripId = null;
            } else {
              _item.tripId = _cursor.getLong(_cursorIndexOfTripId);
            }
            _item.name = _cursor.getString(_cursorIndexOfName);
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _item.latitude = null;
            } else {
              _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _item.longitude = null;
            } else {
              _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _item.time = null;
            } else {
              _item.time = _cursor.getLong(_cursorIndexOfTime);
            }
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _item.duration = null;
            } else {
              _item.duration = _cursor.getLong(_cursorIndexOfDuration);
            }
            if (_cursor.isNull(_cursorIndexOfCount)) {
              _item.count = null;
            } else {
              _item.count = _cursor.getInt(_cursorIndexOfCount);
            }
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          // Only the cursor is closed on each run; the shared statement has to survive for the
          // next invalidation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Release waits until the callable is garbage collected, which happens once nothing
        // references the LiveData and its callable any more.
        _statement.release();
      }
    });
  }

  /**
   * All rows go through one beginTransaction()/endTransaction() span. If any row aborts,
   * setTransactionSuccessful() is skipped and the exception
   * reaches the caller.
   */
  @Override
  public void insertAll(Trip[] trip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert binds and executes the prepared statement once per element, in array order; an
      // empty array executes nothing and the transaction still commits.
      __insertionAdapterOfTrip.insert(trip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
