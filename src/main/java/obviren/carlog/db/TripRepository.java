package obviren.carlog.db;

import io.reactivex.Flowable;

/**
 * insert returns the new row id, and findByStartTime returns the Trip2 it matched.
 */
public interface TripRepository {
	void delete(Trip2 obj);

	Trip2 getCurrent();

	Flowable<Trip2> observeLatestTrip();

	Trip2 getLatest();

	Flowable<Trip2[]> getCompletedTrips();

	long insert(Trip2 obj);

	Flowable<Trip2> observeLastFinishedTrip();

	Trip2 findById(long id);

	void update(Trip2 obj);

	Trip2 findByStartTime(long startTime);
}
