/*
 * Wires the app's object graph by hand. The builder takes an AppModule and supplies a default
 * DatabaseModule, and the constructor creates two memoizing providers: one for the Context and one
 * for the AppDatabase built from it. Each public inject method forwards to a private helper, which
 * passes the shared database to its target through that target's injector class. The database
 * provider is asked for a value only inside those helpers.
 */
package obviren.carlog.app;

import android.content.Context;

import obviren.carlog.algo.DatabaseInjector;
import obviren.carlog.algo.TripDetector;
import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.DatabaseFactory;
import obviren.carlog.db.DatabaseModule;
import obviren.carlog.db.migration.LegacyTripImporter;
import obviren.carlog.db.migration.LegacyTripImporterInjector;
import obviren.carlog.places.PlacesViewModel;
import obviren.carlog.places.PlacesViewModelInjector;
import obviren.carlog.receiver.TripController;
import obviren.carlog.receiver.TripControllerInjector;
import obviren.carlog.timeline.TimelineAdapter;
import obviren.carlog.timeline.TimelineInjector;

import app.location.TripLocationTracker;
import app.location.TripLocationTrackerInjector;
import app.timeline.TimelineFragment;
import app.timeline.TimelineFragmentInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Context> contextProvider;

  private Provider<AppDatabase> databaseProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);

  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // DoubleCheck wraps the factory so the Context is fetched once, and the same instance is
    // returned on every later get.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));
    // This must come after the Context provider because the database factory receives it.
    // DoubleCheck makes every injection through this component share one AppDatabase instance
    // instead of building a new one per call.
    this.databaseProvider = DoubleCheck.provider(DatabaseFactory.create(builder.databaseModule, contextProvider));
  }

  /**
   * Each helper below fetches the memoized database and hands it to the target. It returns the
   * same object it was given, and the public inject methods discard that return value.
   */
  private TripDetector injectTripDetectorImpl(TripDetector instance) {
    DatabaseInjector.inject(instance, databaseProvider.get());
    return instance;
  }

  private TripController injectTripControllerImpl(TripController instance) {
	  TripControllerInjector.injectAppDatabase(instance, databaseProvider.get());
    return instance;
  }

  private TripLocationTracker injectTripLocationTrackerImpl(TripLocationTracker instance) {
	  TripLocationTrackerInjector.setDatabase(instance, databaseProvider.get());
    return instance;
  }

  private LegacyTripImporter injectLegacyTripImporterImpl(LegacyTripImporter instance) {
	  LegacyTripImporterInjector.injectAppDatabase(instance, databaseProvider.get());
    return instance;
  }

  private TimelineFragment injectTimelineFragmentImpl(TimelineFragment instance) {
	  TimelineFragmentInjector.setDatabase(instance, databaseProvider.get());
    return instance;
  }

  private PlacesViewModel injectPlacesImpl(PlacesViewModel instance) {
	  PlacesViewModelInjector.injectAppDatabase(instance, databaseProvider.get());
    return instance;
  }

  private TimelineAdapter injectTimelineImpl(TimelineAdapter instance) {
	  TimelineInjector.injectDatabase(instance, databaseProvider.get());
    return instance;
  }

  @Override
  public void injectLegacyTripImporter(LegacyTripImporter importer) {
    injectLegacyTripImporterImpl(importer);
  }

  @Override
  public void injectTimeline(TimelineAdapter adapter) {
    injectTimelineImpl(adapter);
  }

  @Override
  public void injectTripController(TripController controller) {
    injectTripControllerImpl(controller);
  }

  @Override
  public void injectTimelineFragment(TimelineFragment fragment) {
    injectTimelineFragmentImpl(fragment);
  }

  @Override
  public void injectPlaces(PlacesViewModel viewModel) {
    injectPlacesImpl(viewModel);
  }

  @Override
  public void injectTripLocationTracker(TripLocationTracker tracker) {
    injectTripLocationTrackerImpl(tracker);
  }

  @Override
  public void injectTripDetector(TripDetector tripDetector) {
    injectTripDetectorImpl(tripDetector);
  }

  public static final class Builder {
    /**
     * No shown method sets this private field before build, so build always fills it with a new
     * DatabaseModule.
     */
    private DatabaseModule databaseModule;

    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // A null module is rejected here, at the call, rather than later when build checks its
      // requirements.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      if (databaseModule == null) {
        this.databaseModule = new DatabaseModule();
      }
      // appModule is the one input the caller must provide. Calling build without appModule(...)
      // throws an exception that names AppModule.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(this);
    }
  }
}
