/*
 * Plain result holder, filled from queries whose column names match these @ColumnInfo names. Every
 * field is a primitive.
 */
package obviren.carlog.db;

import androidx.room.ColumnInfo;

public class TripSummary {
	@ColumnInfo(name = "_id")
	public long tripId;

	@ColumnInfo(name = "st")
	public long startTime;

	@ColumnInfo(name = "ft")
	public long endTime;

	@ColumnInfo(name = "la")
	public double latitude;

	@ColumnInfo(name = "lo")
	public double longitude;
}
