/*
 * Implements CheckpointDao against table cp using Room's low-level helpers. The constructor builds
 * one insertion adapter and one shared DELETE statement, both tied to the same RoomDatabase.
 * deleteAll and insertAll each run their statement inside a transaction. findById runs a pooled
 * one-parameter query and maps at most one row. Every statement and cursor acquired here is handed
 * back in a finally block.
 */
package obviren.carlog.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class CheckpointDaoImpl implements CheckpointDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Checkpoint> insertionAdapter;
  private final SharedSQLiteStatement deleteAllStatement;

  public CheckpointDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Checkpoint>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a duplicate _id throw, which skips setTransactionSuccessful in insertAll
        // and rolls back the whole batch.
        return "INSERT OR ABORT INTO `cp` (`_id`,`c`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Checkpoint value) {
        // A null checkpointId binds NULL, so SQLite assigns the key; a set id is written exactly
        // as given.
        if (value.checkpointId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.checkpointId);
        }
        if (value.tripId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.tripId);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cp";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The compiled DELETE is reused across calls, so each acquire must be paired with the release
    // in the finally block.
    final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(stmt);
    }
  }

  @Override
  public void insertAll(Checkpoint[] checkpoint) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // insert executes the statement once per array element in order; an empty array runs nothing
      // and the transaction still commits.
      insertionAdapter.insert(checkpoint);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Checkpoint findById(long id) {
    final String query = "SELECT * FROM cp WHERE _id = ?";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 1);
    int _argIndex = 1;
    statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(database, statement, false, null);
    try {
      final int _cursorIndexOfCheckpointId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(cursor, "c");
      final Checkpoint _result;
      // _id is the primary key, so at most one row matches; if moveToFirst finds no row, the
      // method returns null.
      if(cursor.moveToFirst()) {
        _result = new Checkpoint();
        if (cursor.isNull(_cursorIndexOfCheckpointId)) {
          _result.checkpointId = null;
        } else {
          _result.checkpointId = cursor.getLong(_cursorIndexOfCheckpointId);
        }
        if (cursor.isNull(_cursorIndexOfTripId)) {
          _result.tripId = null;
        } else {
          _result.tripId = cursor.getLong(_cursorIndexOfTripId);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      cursor.close();
      // Release returns the query object to Room's pool, so it must not be used after this point.
      statement.release();
    }
  }
}
