package obviren.carlog.db;

/**
 * insert returns a long, and removeById returns the Trip2 it matched.
 */
public interface TripRepository {
	void delete(Trip2 obj);

	Trip2 getCurrent();

	g.a.c_2<Trip2> observeAll();

	Trip2 getLatest();

	g.a.c_2<Trip2[]> getAllAsArray();

	long insert(Trip2 obj);

	g.a.c_2<Trip2> observeList();

	Trip2 findById(long id);

	void update(Trip2 obj);

	Trip2 removeById(long id);
}
