/*
 * Implements RecordDao over Room. Inserts and batch deletes run in their own transactions. All
 * reads bind a trip id into one of two queries and map the cursor rows to TrackPoint objects. Its
 * package-private bindNullable also serves RoomTripDao, so its typing rule applies to both tables.
 * The observable reads rerun their query after writes to table tp.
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
 * Data access for TrackPoint rows in table `tp`, where column `ti` holds the trip id.
 */
public final class TrackPointDao implements RecordDao {
  /**
   * Ties on t fall back to _id, so points with equal timestamps come out in a repeatable order.
   */
  private static final String BY_PARENT = "SELECT * FROM tp WHERE ti = ? ORDER BY t, _id";

  /**
   * The exact reverse of BY_PARENT's ordering with LIMIT 1, so it picks the same point that
   * BY_PARENT lists last.
   */
  private static final String LAST_BY_PARENT = "SELECT * FROM tp WHERE ti = ? ORDER BY t DESC, _id DESC LIMIT 1";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TrackPoint> __insertionAdapterOfTrackPoint;

  private final EntityDeletionOrUpdateAdapter<TrackPoint> __deletionAdapterOfTrackPoint;

  public TrackPointDao(RoomDatabase __db) {
    this.__db = __db;
    // The column list and bind indexes 1 to 10 must stay in the same order.
    this.__insertionAdapterOfTrackPoint = new EntityInsertionAdapter<TrackPoint>(__db) {
      @Override
      public String createQuery() {
        // _id is bound as well; a null there lets SQLite assign the key.
        return "INSERT OR ABORT INTO `tp` (`_id`,`ti`,`t`,`la`,`lo`,`ac`,`sp`,`al`,`be`,`me`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackPoint value) {
        bindNullable(stmt, 1, value.id);
        bindNullable(stmt, 2, value.tripId);
        bindNullable(stmt, 3, value.time);
        bindNullable(stmt, 4, value.latitude);
        bindNullable(stmt, 5, value.longitude);
        // The field is bound directly, so a missing accuracy is stored as NULL, not as the 0 that
        // getAccuracy reports.
        bindNullable(stmt, 6, value.accuracy);
        bindNullable(stmt, 7, value.speed);
        bindNullable(stmt, 8, value.altitude);
        bindNullable(stmt, 9, value.bearing);
        bindNullable(stmt, 10, value.distance);
      }
    };
    this.__deletionAdapterOfTrackPoint = new EntityDeletionOrUpdateAdapter<TrackPoint>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tp` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackPoint value) {
        bindNullable(stmt, 1, value.id);
      }
    };
  }

  /**
   * Binds NULL for a null value, a REAL for Float and Double, an INTEGER otherwise.
   */
  static void bindNullable(SupportSQLiteStatement stmt, int index, Number value) {
    // For example, a Float 12.5f binds REAL 12.5, a Long 7 binds INTEGER 7, and an Integer also
    // goes through bindLong.
    if (value == null) {
      stmt.bindNull(index);
    } else if (value instanceof Double || value instanceof Float) {
      stmt.bindDouble(index, value.doubleValue());
    } else {
      stmt.bindLong(index, value.longValue());
    }
  }

  @Override
  public void insert(TrackPoint point) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Unlike insertAndReturnId in RoomTripDao, this discards the new row id.
      __insertionAdapterOfTrackPoint.insert(point);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(TrackPoint[] points) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All deletions share one transaction, so an exception partway through rolls every one of
      // them back.
      __deletionAdapterOfTrackPoint.handleMultiple(points);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TrackPoint[] getAllByParent(long tripId) {
    return query(BY_PARENT, tripId);
  }

  @Override
  public TrackPoint getById(long tripId) {
    // The parameter is a trip id; a point's own _id is never looked up here.
    TrackPoint[] points = query(LAST_BY_PARENT, tripId);
    return points.length > 0 ? points[0] : null;
  }

  @Override
  public Flowable<TrackPoint[]> observeAllByParent(long tripId) {
    // The lambda captures tripId, so each subscription reads only that trip. It still reruns after
    // any write to tp, including writes to other trips' points.
    return RxRoom.createFlowable(__db, false, new String[]{"tp"}, () -> query(BY_PARENT, tripId));
  }

  @Override
  public Flowable<TrackPoint> observeByParent(long tripId) {
    // Reuses getById, so each change to tp reruns the LIMIT 1 query.
    return RxRoom.createFlowable(__db, false, new String[]{"tp"}, () -> getById(tripId));
  }

  private TrackPoint[] query(String sql, long tripId) {
    // Both queries have exactly one placeholder, the trip id, so one binding is reserved.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    _statement.bindLong(1, tripId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once per query; getColumnIndexOrThrow fails if a column name
      // no longer matches.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "ti");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "la");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "lo");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "ac");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "sp");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "al");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "be");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "me");
      // Sized from getCount, so the array holds exactly the returned rows.
      final TrackPoint[] _result = new TrackPoint[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final TrackPoint _item = new TrackPoint();
        // The NULL checks keep nulls in the boxed fields; without them getLong, getFloat and
        // getDouble would return 0.
        _item.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        _item.tripId = _cursor.isNull(_cursorIndexOfTripId) ? null : _cursor.getLong(_cursorIndexOfTripId);
        _item.time = _cursor.isNull(_cursorIndexOfTime) ? null : _cursor.getLong(_cursorIndexOfTime);
        _item.latitude = _cursor.isNull(_cursorIndexOfLatitude) ? null : _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.isNull(_cursorIndexOfLongitude) ? null : _cursor.getDouble(_cursorIndexOfLongitude);
        _item.accuracy = _cursor.isNull(_cursorIndexOfAccuracy) ? null : _cursor.getFloat(_cursorIndexOfAccuracy);
        _item.speed = _cursor.isNull(_cursorIndexOfSpeed) ? null : _cursor.getFloat(_cursorIndexOfSpeed);
        _item.altitude = _cursor.isNull(_cursorIndexOfAltitude) ? null : _cursor.getDouble(_cursorIndexOfAltitude);
        _item.bearing = _cursor.isNull(_cursorIndexOfBearing) ? null : _cursor.getFloat(_cursorIndexOfBearing);
        _item.distance = _cursor.isNull(_cursorIndexOfDistance) ? null : _cursor.getFloat(_cursorIndexOfDistance);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the pooled statement released.
      _cursor.close();
      _statement.release();
    }
  }
}
