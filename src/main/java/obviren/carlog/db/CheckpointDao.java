/*
 * Room DAO contract for table cp: clear every row, insert an array of checkpoints, or fetch one by
 * _id.
 */
package obviren.carlog.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface CheckpointDao {

	@Query("DELETE FROM cp")
	void deleteAll();

	/**
	 * Insert all of values.
	 */
	@Insert
	void insertAll(Checkpoint[] checkpoint);

	@Query("SELECT * FROM cp WHERE _id = :id")
	Checkpoint findById(long id);
}
