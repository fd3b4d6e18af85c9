/*
 * Exposes TimelineAdapter's lastTrip as a Kotlin mutable property reference bound to one adapter,
 * reading through TimelineAdapter.getLastTrip and writing through TimelineAdapter.setLastTrip; set
 * needs a Trip2 or the cast throws.
 */
package obviren.carlog.timeline;

import obviren.carlog.db.Trip2;

import kotlin.jvm.internal.MutablePropertyReference0Impl;

final class LastTripProperty extends MutablePropertyReference0Impl {
    LastTripProperty(TimelineAdapter timelineAdapter) {
        super(timelineAdapter, TimelineAdapter.class, "lastTrip", "getLastTrip()Landroidlab/carlog/db/TripEntity;", 0);
    }

    @Override
    public Object get() {
        return TimelineAdapter.getLastTrip((TimelineAdapter) receiver);
    }

    @Override
    public void set(Object value) {
        TimelineAdapter.setLastTrip((TimelineAdapter) receiver, (Trip2) value);
    }
}
