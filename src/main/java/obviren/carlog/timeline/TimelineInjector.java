/*
 * Sets a TimelineAdapter's database field from outside, replacing any value already there.
 */
package obviren.carlog.timeline;

import obviren.carlog.db.AppDatabase;

public final class TimelineInjector {
    public static void injectDatabase(TimelineAdapter timelineAdapter, AppDatabase appDatabase) {
        timelineAdapter.appDatabase = appDatabase;
    }
}
