/*
 * Room entity for table tp, whose fields mirror one Location fix plus its trip id and running
 * distance. fromLocation copies a fix into a new row with a null id. The boxed field types let
 * rows read from the database carry NULLs.
 */
package obviren.carlog.db;

import android.location.Location;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One GPS fix of a trip, with the distance driven since the trip's first point.
 */
@Entity(tableName = "tp")
public class TrackPoint {
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo(name = "_id")
  public Long id;

  @ColumnInfo(name = "ti")
  public Long tripId;

  @ColumnInfo(name = "t")
  public Long time;

  @ColumnInfo(name = "la")
  public Double latitude;

  @ColumnInfo(name = "lo")
  public Double longitude;

  /**
   * Package-private; callers outside the package read it through getAccuracy and so get 0 instead
   * of null.
   */
  @ColumnInfo(name = "ac")
  Float accuracy;

  @ColumnInfo(name = "sp")
  public Float speed;

  @ColumnInfo(name = "al")
  public Double altitude;

  @ColumnInfo(name = "be")
  public Float bearing;

  /**
   * Meters driven from the trip's start up to this point.
   */
  @ColumnInfo(name = "me")
  public Float distance;

  /**
   * 0 when the point carries no accuracy, as a place's centre does.
   */
  public float getAccuracy() {
    return accuracy == null ? 0 : accuracy;
  }

  public static TrackPoint fromLocation(long tripId, Location location, float distance) {
    // id stays null, which the DAO binds as NULL so that autoGenerate supplies the key on insert.
    TrackPoint point = new TrackPoint();
    point.tripId = tripId;
    point.time = location.getTime();
    point.latitude = location.getLatitude();
    point.longitude = location.getLongitude();
    point.accuracy = location.getAccuracy();
    point.speed = location.getSpeed();
    point.altitude = location.getAltitude();
    point.bearing = location.getBearing();
    point.distance = distance;
    return point;
  }
}
