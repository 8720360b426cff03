package org.altaren.android.buienalarm.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jaldavia.api.android.ApiManager;

import org.altaren.android.buienalarm.activity.MainActivity;

/**
 * Base fragment that can load data when refreshing and manages the current location id
 */
public abstract class BaseFragment extends Fragment {
    protected static final String DATA_LOCATION_ID = "location_id";
    /**
     * Each fragment gets the ApiManager from getInstance when the fragment is constructed.
     */
    protected ApiManager apiManager = ApiManager.getInstance();
    long locationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, as the newInstance factories do. Without them this throws. A
        // missing id gives -1.
        locationId = getArguments().getLong(DATA_LOCATION_ID, -1);
    }

    public abstract void loadDataForLocation(long locationId);

    /**
     * Reloads whatever id was last stored, including one set through setLocationId after creation.
     */
    public final void refreshData() {
        loadDataForLocation(locationId);
    }

    protected void setIsRefreshing(boolean isRefreshing){
        // Only a MainActivity host shows the refresh indicator. With another host or no host, the
        // call does nothing.
        if (getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).setIsRefreshing(isRefreshing);
        }
    }

    /**
     * Only stores the id. Nothing is loaded until refreshData or loadDataForLocation runs.
     */
    public void setLocationId(long locationId) {
        this.locationId = locationId;
        // onCreate and onCreateView read the id from the arguments, so it is kept there too.
        if (getArguments() != null) {
            getArguments().putLong(DATA_LOCATION_ID, locationId);
        }
    }
}
