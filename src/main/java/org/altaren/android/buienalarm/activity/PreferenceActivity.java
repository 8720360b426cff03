/*
 * Fills the whole content area with MainPreferenceFragment through the framework fragment manager.
 */
package org.altaren.android.buienalarm.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.altaren.android.buienalarm.fragment.MainPreferenceFragment;

/**
 * The app's general settings screen, holding the framework MainPreferenceFragment.
 */
public class PreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on a fresh start; after recreation the restored fragment is reused instead of
        // a second one being stacked.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, MainPreferenceFragment.newInstance())
                    .commit();
        }
    }
}
