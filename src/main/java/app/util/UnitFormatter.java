/*
 * Turns raw milliseconds, meters and meters per second into display strings by picking a string
 * resource and passing it the converted numbers. The resource patterns decide the final text.
 */
package app.util;

import android.content.Context;

import obviren.carlog.R;

/**
 * Durations, distances and speeds as the cards show them.
 */
public final class UnitFormatter {
    /**
     * Whole minutes, with hours in front from one hour on: "45 min", "2 h 5 min".
     */
    public static String formatDuration(Context context, long ms) {
        // Integer division truncates, so 119,999 ms gives 1 minute and anything under 60,000 ms
        // gives 0.
        long minutes = ms / 60_000;
        if (minutes < 60) {
            return context.getString(R.string.duration_minutes_fmt, minutes);
        }
        // For 125 minutes this passes 2 and 5.
        return context.getString(R.string.duration_hours_fmt, minutes / 60, minutes % 60);
    }

    /**
     * Meters below one kilometer, kilometers with one decimal from there: "350 m", "12.4 km".
     */
    public static String formatDistance(Context context, float meters) {
        if (meters < 1000) {
            // Math.round turns 349.6 into 350 before formatting.
            return context.getString(R.string.distance_meters_fmt, Math.round(meters));
        }
        // Exactly 1000 m already takes this branch and passes 1.0.
        return context.getString(R.string.distance_kilometers_fmt, meters / 1000);
    }

    /**
     * Meters per second shown as whole km/h.
     */
    public static String formatSpeed(Context context, float metersPerSecond) {
        // The factor 3.6 converts m/s to km/h, so 10 m/s becomes 36.
        return context.getString(R.string.speed_fmt, metersPerSecond * 3.6f);
    }
}
