/*
 * Static setter that stores the Room database on a places view model.
 */
package obviren.carlog.places;

import obviren.carlog.db.AppDatabase;

public final class PlacesViewModelInjector {

    public static final void injectAppDatabase(PlacesViewModel viewModel, AppDatabase appDatabase) {
        viewModel.appDatabase = appDatabase;
    }
}
