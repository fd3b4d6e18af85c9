package obviren.carlog.db;

import androidx.lifecycle.LiveData;

/**
 * Bulk access to Trip rows; updateAll writes back a whole array.
 */
public interface ClusterDao {
	void insert(Trip trip);

	Trip[] loadAll();

	LiveData<Trip[]> loadAllLiveData();

	void updateAll(Trip[] fixedTrips);

	void deleteAll();

}
