/*
 * Runs the SummaryDao query on the calling thread and turns each result row into a TripSummary,
 * keeping the query's newest-start-first order. The pooled query and the cursor are released in
 * finally, whether mapping succeeds or throws.
 */
package obviren.carlog.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

@SuppressWarnings("unchecked")
public final class SummaryDaoImpl implements SummaryDao {
  private final RoomDatabase database;

  public SummaryDaoImpl(RoomDatabase database) {
    this.database = database;
  }

  @Override
  public TripSummary[] getSummaries() {
    final String _sql = "SELECT t._id, t.st, t.ft, tp.la, tp.lo FROM t INNER JOIN tp ON tp.ti=t._id WHERE t.ft != 0 AND tp.t = (SELECT MAX(tp.t) FROM tp WHERE tp.ti=t._id) GROUP BY tp.ti ORDER BY t.st DESC";
    // Zero bind arguments, because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "st");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ft");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "la");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "lo");
      // The array is sized from getCount before reading, so no matching rows gives a zero-length
      // array, not null.
      final TripSummary[] _result = new TripSummary[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final TripSummary _item;
        _item = new TripSummary();
        // Every column goes straight into a primitive field with no isNull check, unlike the boxed
        // entity mappings.
        _item.tripId = _cursor.getLong(_cursorIndexOfTripId);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
