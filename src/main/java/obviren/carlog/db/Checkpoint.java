package obviren.carlog.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "cp")
public class Checkpoint {
	@PrimaryKey(autoGenerate = true)
	@ColumnInfo(name = "_id")
	Long checkpointId;

	@ColumnInfo(name = "c")
	Long tripId;

	/**
	 * Both ids are set explicitly, so inserting this object keeps checkpointId rather than
	 * generating one.
	 */
	public static Checkpoint create(long checkpointId, long tripId) {
		Checkpoint checkpoint = new Checkpoint();
		checkpoint.checkpointId = checkpointId;
		checkpoint.tripId = tripId;
		return checkpoint;
	}
}
