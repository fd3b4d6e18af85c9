/*
 * Room DAO with one read: for each finished trip, its start and finish times plus the coordinates
 * of its latest tp row. GROUP BY keeps one row per trip when several tp rows tie on the latest
 * time.
 */
package obviren.carlog.db;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface SummaryDao {
	/**
	 * Find all trip summaries
	 *
	 * @return {@link TripSummary} array
	 */
	@Query("SELECT t._id, t.st, t.ft, tp.la, tp.lo FROM t " +
			"INNER JOIN tp ON tp.ti=t._id " +
			"WHERE t.ft != 0 AND tp.t = (SELECT MAX(tp.t) FROM tp WHERE tp.ti=t._id) " +
			"GROUP BY tp.ti " +
			"ORDER BY t.st DESC")
	TripSummary[] getSummaries();
}
