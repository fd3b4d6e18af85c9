/*
 * Shows the stored clusters as a vertical list. The fragment gets its PlacesViewModel, hands it to
 * the adapter, and passes each array the view model's LiveData emits on to the adapter while the
 * fragment is active.
 */
package obviren.carlog.places;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obviren.carlog.R;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PlacesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recyclerview, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Scoped to this fragment, so the same view model and its LiveData survive configuration
        // changes.
        final PlacesViewModel viewModel = ViewModelProviders.of(this).get(PlacesViewModel.class);
        PlaceListAdapter adapter = new PlaceListAdapter(viewModel);
        recyclerView.setAdapter(adapter);
        viewModel.getClusters().observe(this, adapter::setClusters);
        return view;
    }
}
