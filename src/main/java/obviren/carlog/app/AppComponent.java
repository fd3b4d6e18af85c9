/*
 * Declares the injection entry points. Each method takes an object that is already built and fills
 * in its dependencies in place, returning nothing. DaggerAppComponent implements every method by
 * handing the target the shared AppDatabase.
 */
package obviren.carlog.app;

import obviren.carlog.algo.TripDetector;
import obviren.carlog.db.migration.LegacyTripImporter;
import obviren.carlog.places.PlacesViewModel;
import obviren.carlog.receiver.TripController;
import obviren.carlog.timeline.TimelineAdapter;

import app.location.TripLocationTracker;
import app.timeline.TimelineFragment;

public interface AppComponent {
	void injectLegacyTripImporter(LegacyTripImporter importer);

	void injectTimeline(TimelineAdapter adapter);

	void injectTripController(TripController controller);

    void injectTimelineFragment(TimelineFragment fragment);

    void injectPlaces(PlacesViewModel viewModel);

    void injectTripLocationTracker(TripLocationTracker tracker);

    void injectTripDetector(TripDetector tripDetector);
}
