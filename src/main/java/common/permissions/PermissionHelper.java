/*
 * Checks runtime permissions through ContextCompat and holds the set that MainActivity requests at
 * start. hasLocationPermission needs only fine location, which is the check LocationClient uses.
 * hasRequiredPermissions needs every entry of REQUIRED_PERMISSIONS.
 */
package common.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionHelper {
    /**
     * Trips are recorded while the app is in the background, so location is needed there too.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    public static boolean hasLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasRequiredPermissions(Context context) {
        // Returns false at the first missing permission; an empty array would count as all
        // granted.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
