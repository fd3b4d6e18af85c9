/*
 * Exposes TimelineAdapter's completedTrips as a Kotlin mutable property reference bound to one
 * adapter, reading through TimelineAdapter.getTrips and writing through
 * TimelineAdapter.assignTrips; set needs a Trip2 array or the cast throws.
 */
package obviren.carlog.timeline;

import obviren.carlog.db.Trip2;

import kotlin.jvm.internal.MutablePropertyReference0Impl;

final class CompletedTripsProperty extends MutablePropertyReference0Impl {
    CompletedTripsProperty(TimelineAdapter timelineAdapter) {
        super(timelineAdapter, TimelineAdapter.class, "completedTrips", "getCompletedTrips()[Landroidlab/carlog/db/TripEntity;", 0);
    }

    @Override
    public Object get() {
        return TimelineAdapter.getTrips((TimelineAdapter) receiver);
    }

    @Override
    public void set(Object value) {
        TimelineAdapter.assignTrips((TimelineAdapter) receiver, (Trip2[]) value);
    }
}
