/*
 * Room entity for table c. Each field is boxed so that a NULL column reads back as null, and a
 * null tripId lets SQLite assign the key on insert.
 */
package obviren.carlog.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "c")
public class Trip {
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo(name = "_id")
  public Long tripId;

  @ColumnInfo(name = "n")
  public String name;

  @ColumnInfo(name = "la")
  public Double latitude;

  @ColumnInfo(name = "lo")
  public Double longitude;

  @ColumnInfo(name = "t")
  public Long time;

  @ColumnInfo(name = "d")
  public Long duration;

  @ColumnInfo(name = "co")
  public Integer count;
}
