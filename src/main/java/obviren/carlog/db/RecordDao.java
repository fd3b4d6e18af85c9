/*
 * Declares the track-point reads and writes that TrackPointDao implements over Room.
 */
package obviren.carlog.db;

import io.reactivex.Flowable;

/**
 * Track points of trips, always in recording order.
 */
public interface RecordDao {
	void insert(TrackPoint point);

	void deleteAll(TrackPoint[] points);

	/**
	 * In TrackPointDao, a trip with no points gives an empty array, not null.
	 */
	TrackPoint[] getAllByParent(long tripId);

	/**
	 * The trip's last point, or null when it has none.
	 */
	TrackPoint getById(long tripId);

	Flowable<TrackPoint[]> observeAllByParent(long tripId);

	/**
	 * Emits the trip's last point each time it changes.
	 */
	Flowable<TrackPoint> observeByParent(long tripId);
}
