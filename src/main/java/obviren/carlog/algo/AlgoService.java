/*
 * Background worker that, for each start intent, imports legacy trips and then runs trip
 * detection, which reclusters only when the current trip has no cluster point yet; IntentService
 * handles queued intents one at a time on a worker thread.
 */
package obviren.carlog.algo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import obviren.carlog.db.migration.LegacyTripImporter;

public class AlgoService extends IntentService {
    private static final String TAG = AlgoService.class.getSimpleName();

    private final LegacyTripImporter legacyTripImporter;
    private final TripDetector tripDetector;

    /**
     * Constructing TripDetector here injects its database through CarLogApp's component, so that
     * component must exist before the service is created.
     */
    public AlgoService() {
        super(TAG);
        tripDetector = new TripDetector();
        legacyTripImporter = new LegacyTripImporter();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AlgoService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        legacyTripImporter.importTrips(getApplicationContext());
        tripDetector.checkForNewTrip();
    }
}
