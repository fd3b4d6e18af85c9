/*
 * Holds a LiveData of all cluster rows from the cluster DAO, built once per view model, and sends
 * edits of a single cluster back to that DAO. The app component must fill appDatabase in the
 * constructor before the query is built.
 */
package obviren.carlog.places;

import obviren.carlog.app.CarLogApp;
import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.Trip;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

public final class PlacesViewModel extends ViewModel {

    public AppDatabase appDatabase;
    private final LiveData<Trip[]> clusters;

    public PlacesViewModel() {
        CarLogApp.getComponent().injectPlaces(this);
        this.clusters = this.appDatabase.getClusterDao().observeAll();
    }

    public final LiveData<Trip[]> getClusters() {
        return this.clusters;
    }

    public final void updateCluster(final Trip cluster) {
        this.appDatabase.getClusterDao().update(cluster);
    }
}
