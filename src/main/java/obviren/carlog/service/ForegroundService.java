/*
 * Foreground service that keeps location tracking running for one trip while the tracking
 * condition in settings allows it. onStartCommand reads the trip id and checks the condition.
 * Power plug and unplug broadcasts, and changes to the condition preference, check it again and
 * start or stop a TripLocationTracker. onCreate posts the persistent notification that foreground
 * status requires, and onDestroy removes the registrations and stops tracking.
 */
package obviren.carlog.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import obviren.carlog.R;
import obviren.carlog.main.MainActivity;
import obviren.carlog.settings.SettingsPrefs;

import androidx.core.app.NotificationCompat;

import app.location.TripLocationTracker;

public class ForegroundService extends Service {

    private static final String TAG = ForegroundService.class.getSimpleName();
    /**
     * Both power actions lead to a full check of the condition rather than acting on the action
     * itself.
     */
    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRecording();
        }
    };
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Changes to any other preference are ignored.
                    if (key.equals(SettingsPrefs.getTrackingConditionKey(getApplicationContext()))) {
                        updateRecording();
                    }
                }
            };
    private TripLocationTracker locationRecorder;
    /**
     * Holds -1 until onStartCommand reads the trip id extra.
     */
    private long tripId = -1;

    private void registerPowerReceiver() {
        registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
    }

    private void registerPreferenceListener() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private void updateRecording() {
        SettingsPrefs.TrackingCondition trackingCondition = SettingsPrefs.getTrackingCondition(
                getApplicationContext());
        if (trackingCondition == SettingsPrefs.TrackingCondition.Always) {
            startRecording();
        } else if (trackingCondition == SettingsPrefs.TrackingCondition.OnPower) {
            // Passing a null receiver returns the sticky battery intent without registering
            // anything. If none is available, the current recording state is left as it is.
            Intent battery = registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) {
                return;
            }
            int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // EXTRA_PLUGGED is 0 when running on battery and a nonzero plug type otherwise.
            if (plugged == 0) {
                stopRecording();
            } else {
                startRecording();
            }
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        try {
            // The tracker is built once per service instance with the trip id current at that
            // moment, then reused across starts and stops.
            if (locationRecorder == null) {
                locationRecorder = new TripLocationTracker(getApplicationContext(), tripId);
            }
            locationRecorder.startTracking();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    private void unregisterPowerReceiver() {
        // Removes this receiver for both filters registered above.
        unregisterReceiver(powerReceiver);
    }

    private void unregisterPreferenceListener() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    private void stopRecording() {
        if (locationRecorder != null) {
            locationRecorder.stopTracking();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // The channel id must match the one given to the builder below. Minimal importance
            // keeps the notification unobtrusive.
            NotificationChannel channel = new NotificationChannel("1", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(channel);
        }
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "1");
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.driving));
        builder.setSmallIcon(R.drawable.notif_gray);
        builder.setContentIntent(pendingIntent);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Must be called soon after startForegroundService, or the system treats the start as
        // failed and stops the app.
        startForeground(1, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterPreferenceListener();
        unregisterPowerReceiver();
        stopRecording();
        locationRecorder = null;
        // Passing true also removes the notification.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces the trip id; the default of -1 applies when the extra is
        // absent.
        tripId = intent.getLongExtra("ROOM_TRIP_ID", -1);
        updateRecording();
        registerPowerReceiver();
        registerPreferenceListener();
        // If the process is killed, the system restarts the service and delivers this intent
        // again, so the trip id is read again.
        return Service.START_REDELIVER_INTENT;
    }
}
