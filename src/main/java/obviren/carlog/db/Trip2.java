/*
 * Room entity for table t. endTime is package-private, so code outside the package reads and
 * writes it only through the long accessors, and getEndTime maps NULL to 0.
 */
package obviren.carlog.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One recorded trip. The end time stays NULL, read as 0, while the trip is being driven.
 */
@Entity(tableName = "t")
public class Trip2 {
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo(name = "_id")
  public Long rowId;

  @ColumnInfo(name = "st")
  public Long startTime;

  @ColumnInfo(name = "ft")
  Long endTime;

  public long getEndTime() {
    return endTime == null ? 0 : endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public static Trip2 withStartTime(long startTime) {
    // rowId and endTime stay null, so inserting this gives an unfinished trip with a generated id.
    Trip2 trip = new Trip2();
    trip.startTime = startTime;
    return trip;
  }
}
