package obviren.carlog.db;

import androidx.lifecycle.LiveData;

/**
 * Bulk access to Trip rows; insertAll writes a whole array in one transaction.
 */
public interface ClusterDao {
	void insertAll(Trip[] trips);

	Trip[] getAll();

	LiveData<Trip[]> observeAll();

	void update(Trip trip);

	void deleteAll();

}
