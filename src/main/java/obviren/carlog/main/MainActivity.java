/*
 * Hosts TimelineFragment as the whole content view. On every create it asks for the location
 * permissions until all are granted. The options menu has a single entry, so any selection opens
 * SettingsActivity.
 */
package obviren.carlog.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import obviren.carlog.R;
import obviren.carlog.settings.SettingsActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.timeline.TimelineFragment;

import common.permissions.PermissionHelper;

/**
 * The start: the status cards of TimelineFragment, and Settings in the options menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new TimelineFragment())
                    .commit();
        }
        if (!PermissionHelper.hasRequiredPermissions(this)) {
            // Request code 1 is passed with the whole REQUIRED_PERMISSIONS array, even if some
            // entries are already granted.
            ActivityCompat.requestPermissions(this, PermissionHelper.REQUIRED_PERMISSIONS, 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, since the menu holds only the Settings entry.
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
}
