/*
 * A search field sends the typed query to a place search service, and the results fill a list.
 * Tapping a result saves it, records it as the last location and closes the screen. The hits list
 * and the adapter's rows are kept in the same order, so a tapped list position picks the matching
 * hit. The request runs on the shared Volley queue, and its handlers either refill the list or
 * show a toast.
 */
package org.altaren.android.buienalarm.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.jaldavia.android.places.PlacesModel;

import java.util.ArrayList;
import java.util.List;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.StaticLocation;
import org.altaren.android.buienalarm.util.PreferencesHelper;
import org.altaren.android.buienalarm.util.VolleySingleton;

import places.PlaceHit;

/**
 * Adds a location: searches places by name, and saves the picked place as a static location,
 * which the main screen then shows.
 */
public class LocationPickerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * The place search; the setting buienalarm.places.url points it elsewhere.
     */
    private static final String PLACES_URL = "https://places.example/1/places/query";

    /**
     * Parallel to the adapter's rows, and refilled whole on each successful search response.
     */
    private final List<PlaceHit> hits = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView results = findViewById(R.id.results);
        results.setAdapter(adapter);
        results.setOnItemClickListener(this);
        EditText search = findViewById(R.id.search);
        // Every editor action starts a search, and returning true marks the action as handled.
        search.setOnEditorActionListener((view, actionId, event) -> {
            searchPlaces(view.getText().toString());
            return true;
        });
    }

    void searchPlaces(String query) {
        // The query is trimmed and percent-encoded, so a typed "New York " is sent as New%20York;
        // the place search URL setting replaces only the base, not the query part.
        String url = System.getProperty("buienalarm.places.url", PLACES_URL) + "?query=" + Uri.encode(query.trim());
        VolleySingleton.getInstance(this).addToRequestQueue(new StringRequest(Request.Method.GET, url,
                response -> {
                    PlacesModel.Places places = new Gson().fromJson(response, PlacesModel.Places.class);
                    // Old hits and rows are cleared before the new ones are added, so the list
                    // shows only this response.
                    hits.clear();
                    hits.addAll(places.getHits());
                    adapter.clear();
                    for (PlaceHit hit : hits) {
                        // A row reads "name, area" when the hit has an administrative area, and
                        // just the name otherwise.
                        adapter.add(hit.getAdministrativeArea() == null ? hit.getName()
                                : hit.getName() + ", " + hit.getAdministrativeArea());
                    }
                    // An empty result leaves the list empty and tells the user with a toast.
                    if (hits.isEmpty()) {
                        Toast.makeText(this, R.string.no_places_found, Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, R.string.place_search_failed, Toast.LENGTH_SHORT).show()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid because hits and the adapter rows share positions.
        PlaceHit hit = hits.get(position);
        StaticLocation location = new StaticLocation();
        location.setTitle(hit.getName());
        // Falls back to the place name when the hit has no city.
        location.setCity(hit.getCity() != null ? hit.getCity() : hit.getName());
        location.setAdministrativeArea(hit.getAdministrativeArea());
        location.setCountry(hit.getCountry());
        location.setCountryCode(hit.getCountryCode());
        location.setLatitude(hit.getLatitude());
        location.setLongitude(hit.getLongitude());
        // The id returned by the insert is stored as the last location id, so the picked place is
        // what gets recorded after finish.
        long locationId = BuienalarmDatabase.getInstance(this).putStaticLocation(location);
        PreferencesHelper.getInstance(this).setLastLocationId(locationId);
        finish();
    }
}
