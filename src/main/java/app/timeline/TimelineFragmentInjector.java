/*
 * Assigns TimelineFragment's package-private database field, which onCreateView reads right after
 * its injection call.
 */
package app.timeline;

import obviren.carlog.db.AppDatabase;

public final class TimelineFragmentInjector {
    public static void setDatabase(TimelineFragment timelineFragment,
                                   AppDatabase database) {
        timelineFragment.database = database;
    }
}
