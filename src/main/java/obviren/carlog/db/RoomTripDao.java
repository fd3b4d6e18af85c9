/*
 * Implements TripRepository directly over Room's adapters. Inserts, updates and deletes each run
 * in their own transaction, and every read goes through one query helper that maps cursor rows to
 * Trip2 objects. Single-row lookups take the first element of that array, or null when it is
 * empty. The observable reads wrap those same lookups in RxRoom flowables that rerun after writes
 * to table t.
 */
package obviren.carlog.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

/**
 * Data access for Trip2 rows in table `t`. A trip is finished once its end time `ft` is set and
 * not 0; newest means the latest start time.
 */
public final class RoomTripDao implements TripRepository {
  /**
   * Rows with a NULL end time are excluded too, since NULL != 0 is not true in SQL, so a trip
   * still being driven never appears here.
   */
  private static final String FINISHED = "SELECT * FROM t WHERE ft != 0 ORDER BY st DESC";

  private static final String LAST_FINISHED = FINISHED + " LIMIT 1";

  /**
   * Unlike LAST_FINISHED, this includes a trip that has no end time yet.
   */
  private static final String LATEST = "SELECT * FROM t ORDER BY st DESC LIMIT 1";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Trip2> __insertionAdapterOfTrip2;

  private final EntityDeletionOrUpdateAdapter<Trip2> __updateAdapterOfTrip2;

  private final EntityDeletionOrUpdateAdapter<Trip2> __deletionAdapterOfTrip2;

  public RoomTripDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrip2 = new EntityInsertionAdapter<Trip2>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash, such as a duplicate _id, fail the statement. When
        // rowId is null, NULL is bound and SQLite assigns the key.
        return "INSERT OR ABORT INTO `t` (`_id`,`st`,`ft`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip2 value) {
        // The bindNullable in TrackPointDao serves both DAOs and binds these Long fields as
        // INTEGER.
        TrackPointDao.bindNullable(stmt, 1, value.rowId);
        TrackPointDao.bindNullable(stmt, 2, value.startTime);
        TrackPointDao.bindNullable(stmt, 3, value.endTime);
      }
    };
    // The key is bound again at index 4 for the WHERE clause.
    this.__updateAdapterOfTrip2 = new EntityDeletionOrUpdateAdapter<Trip2>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `t` SET `_id` = ?,`st` = ?,`ft` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip2 value) {
        TrackPointDao.bindNullable(stmt, 1, value.rowId);
        TrackPointDao.bindNullable(stmt, 2, value.startTime);
        TrackPointDao.bindNullable(stmt, 3, value.endTime);
        TrackPointDao.bindNullable(stmt, 4, value.rowId);
      }
    };
    this.__deletionAdapterOfTrip2 = new EntityDeletionOrUpdateAdapter<Trip2>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `t` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip2 value) {
        TrackPointDao.bindNullable(stmt, 1, value.rowId);
      }
    };
  }

  @Override
  public long insert(Trip2 obj) {
    // Fails early if called inside a suspending transaction, where this blocking transaction is
    // not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The new row id is returned but not written back into obj, so callers must take it from
      // here.
      long _result = __insertionAdapterOfTrip2.insertAndReturnId(obj);
      // Without this call, endTransaction rolls the transaction back, so an exception from the
      // insert leaves no row.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Trip2 obj) {
    handle(__updateAdapterOfTrip2, obj);
  }

  @Override
  public void delete(Trip2 obj) {
    handle(__deletionAdapterOfTrip2, obj);
  }

  /**
   * Shared by update and delete: the adapter binds the row's key and runs its statement inside the
   * transaction.
   */
  private void handle(EntityDeletionOrUpdateAdapter<Trip2> adapter, Trip2 obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      adapter.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Trip2 getCurrent() {
    // Returns the trip with the latest start among those with a non-zero end time, skipping one
    // still being driven; null when none has finished.
    return first(query(LAST_FINISHED));
  }

  @Override
  public Trip2 getLatest() {
    return first(query(LATEST));
  }

  @Override
  public Trip2 findById(long id) {
    // _id is the primary key, so at most one row matches.
    return first(query("SELECT * FROM t WHERE _id = ?", id));
  }

  @Override
  public Trip2 findByStartTime(long startTime) {
    // Start times are not declared unique in Trip2, so if several rows match, the first row the
    // database returns wins.
    return first(query("SELECT * FROM t WHERE st = ?", startTime));
  }

  @Override
  public Flowable<Trip2[]> getCompletedTrips() {
    // The false flag means no transaction is used. Naming table t makes RxRoom rerun the query
    // after writes to it and emit the whole array again.
    return RxRoom.createFlowable(__db, false, new String[]{"t"}, () -> query(FINISHED));
  }

  @Override
  public Flowable<Trip2> observeLatestTrip() {
    return RxRoom.createFlowable(__db, false, new String[]{"t"}, this::getLatest);
  }

  @Override
  public Flowable<Trip2> observeLastFinishedTrip() {
    return RxRoom.createFlowable(__db, false, new String[]{"t"}, this::getCurrent);
  }

  private static Trip2 first(Trip2[] trips) {
    // An empty result gives null instead of an exception.
    return trips.length > 0 ? trips[0] : null;
  }

  /**
   * Binds each vararg as a long at positions 1, 2 and so on, so args must match the ? placeholders
   * in order. With no args, acquire reserves 0 bindings.
   */
  private Trip2[] query(String sql, long... args) {
    // The statement comes from a pool, and the finally block must release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    for (int _i = 0; _i < args.length; _i++) {
      _statement.bindLong(_i + 1, args[_i]);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "st");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ft");
      // The array is sized from the row count before iterating, so each row fills exactly one
      // slot.
      final Trip2[] _result = new Trip2[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final Trip2 _item = new Trip2();
        // Each column is checked for NULL, so a missing end time stays null in the object instead
        // of becoming 0.
        _item.rowId = _cursor.isNull(_cursorIndexOfRowId) ? null : _cursor.getLong(_cursorIndexOfRowId);
        _item.startTime = _cursor.isNull(_cursorIndexOfStartTime) ? null : _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.isNull(_cursorIndexOfEndTime) ? null : _cursor.getLong(_cursorIndexOfEndTime);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so neither the cursor nor the pooled statement is left
      // open.
      _cursor.close();
      _statement.release();
    }
  }
}
