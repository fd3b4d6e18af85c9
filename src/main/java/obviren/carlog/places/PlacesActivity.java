/*
 * Full-screen host for the places list. It inflates the activity layout and puts a new
 * PlacesFragment into its fragment container in one committed transaction.
 */
package obviren.carlog.places;

import android.os.Bundle;

import obviren.carlog.R;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class PlacesActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, new PlacesFragment());
        ft.commit();
    }
}
