/*
 * Shows a prompt for when no locations are stored; its button asks the hosting MainActivity to
 * open the location dialog.
 */
package org.altaren.android.buienalarm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.MainActivity;
import org.altaren.android.buienalarm.databinding.FragmentNoLocationsBinding;

public class NoLocationsPromptFragment extends Fragment {

    FragmentNoLocationsBinding binding;


    public static NoLocationsPromptFragment newInstance() {

        Bundle args = new Bundle();

        NoLocationsPromptFragment fragment = new NoLocationsPromptFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent and not attached; the fragment manager attaches the returned
        // root view.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_no_locations, null, false);

        // Casts the host to MainActivity, so this fragment works only inside that activity.
        binding.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showLocationDialog();
            }
        });


        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
