/*
 * Reads the linked-device and tracking-condition settings from the default shared preferences,
 * taking the keys from string resources so the settings screen and these readers use the same
 * entries.
 */
package obviren.carlog.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import obviren.carlog.R;

public class SettingsPrefs {
    /**
     * Saved settings store the ordinal, so the order of these constants fixes their meaning.
     */
    public enum TrackingCondition {
        Never,
        OnPower,
        Always
    }

    public static String getLinkedDeviceKey(Context context) {
        return context.getString(R.string.key_linked_device);
    }

    public static String getLinkedDevice(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until a device has been chosen.
        return prefs.getString(getLinkedDeviceKey(context), null);
    }

    public static String getTrackingConditionKey(Context context) {
        return context.getString(R.string.key_tracking_condition);
    }

    public static TrackingCondition getTrackingCondition(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString(getTrackingConditionKey(context),
            context.getString(R.string.tracking_condition_default_value));
        // The stored string is an ordinal: "1" gives OnPower. A non-numeric value throws
        // NumberFormatException, and a number outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return TrackingCondition.values()[Integer.parseInt(value)];
    }
}
