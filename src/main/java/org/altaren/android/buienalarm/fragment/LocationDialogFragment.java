/*
 * Shows a dialog listing the stored locations plus a dynamic-location entry, loaded from
 * BuienalarmDatabase in onCreateDialog, with the row index passed to newInstance highlighted.
 * Tapping a fixed location, or the dynamic entry while the database reports it enabled, reports
 * the row through OnLocationSelectedListener and dismisses the dialog. Tapping the dynamic entry
 * while it is disabled opens a confirmation dialog whose positive button runs
 * selectDynamicLocation. A long press shows the row's data in a toast, and the positive button of
 * the list dialog opens LocationPickerActivity to add a location. Taps do nothing until
 * setOnLocationSelectedListener has supplied a listener.
 */
package org.altaren.android.buienalarm.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.altaren.android.buienalarm.R;
import org.altaren.android.buienalarm.activity.LocationPickerActivity;
import org.altaren.android.buienalarm.adapter.LocationAdapter;
import org.altaren.android.buienalarm.event.RefreshFragmentsEvent;
import org.altaren.android.buienalarm.model.BuienalarmDatabase;
import org.altaren.android.buienalarm.model.DynamicLocation;
import org.altaren.android.buienalarm.model.Location;
import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

public class LocationDialogFragment extends DialogFragment implements
        AdapterView.OnItemClickListener, EasyPermissions.PermissionCallbacks,
        AdapterView.OnItemLongClickListener {

    /**
     * Stores the highlighted row under "selected_index" in the fragment arguments, which
     * onCreateDialog reads back; arguments survive fragment re-creation by the framework, unlike
     * constructor parameters.
     */
    public static LocationDialogFragment newInstance(int selected_position) {
        LocationDialogFragment f = new LocationDialogFragment();
        Bundle args = new Bundle();
        args.putInt("selected_index", selected_position);
        f.setArguments(args);
        return f;
    }

    /**
     * Stays null until setOnLocationSelectedListener is called, and onItemClick ignores every tap
     * while it is null.
     */
    private OnLocationSelectedListener listener = null;
    /**
     * Filled in onCreateDialog and handed to the adapter, so the adapter position received by the
     * click handlers indexes straight into this list.
     */
    private List<Location> locations;
    /**
     * The hosting activity, assigned in onCreateDialog and used for the database lookups in
     * onItemClick and selectDynamicLocation.
     */
    private Context context;
    private WeakReference<Context> contextRef = null;

    public interface OnLocationSelectedListener {
        public void onLocationSelected(int pos, Location location);
    }

    /**
     * Acts only when selected is true. It asks the database to create the dynamic location for the
     * activity, and posts a RefreshFragmentsEvent on the default EventBus only if fine or coarse
     * location permission is already granted. It then reports the new location to the listener at
     * position 0 whether or not a permission was granted.
     */
    private void selectDynamicLocation(boolean selected) {
        if (contextRef.get() == null) {
            contextRef = new WeakReference<>(context);
        }
        if (selected) {
                DynamicLocation dynamicLocation = BuienalarmDatabase.getInstance(context)
                                                             .createDynamicLocation(getActivity());

                // Either permission is enough to trigger the refresh event.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
                    EventBus.getDefault().post(new RefreshFragmentsEvent());
                }
                listener.onLocationSelected(0, dynamicLocation);
        }
    }

    /**
     * Returns false for every permission.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (contextRef == null) {
            contextRef = new WeakReference<>(this.context);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assigned first because contextRef and the later click handlers depend on it.
        context = getActivity();
        if (contextRef == null) {
            contextRef = new WeakReference<>(context);
        }

        // Inflate the layout for this fragment
        final View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_location_dialog, null);
        // Throws if the fragment was built without arguments, so instances should come from
        // newInstance.
        final int pos = getArguments().getInt("selected_index");

        // onItemClick recognises the dynamic entry in this list by its DynamicLocation type rather
        // than by its position.
        locations = BuienalarmDatabase.getInstance(getActivity())
                .getAllLocationsWithFakeDynamicLocation();
        final ListView listView = view
                .findViewById(R.id.listView);
        final LocationAdapter iAdapter = new LocationAdapter(getActivity(),
                locations);
        // The adapter highlights the row whose index came from newInstance.
        iAdapter.setSelection(pos);
        listView.setAdapter(iAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_a_location)
                .setPositiveButton(R.string.add_location, new DialogInterface.OnClickListener() {

                    // Opens the picker with the boolean extra keyed by the new_location_bool
                    // string resource set to true.
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(),
                                LocationPickerActivity.class);
                        intent.putExtra(
                                getString(R.string.new_location_bool),
                                true);
                        startActivity(intent);
                    }
                });
        builder.setView(view);
        return builder.create();
    }

    public void onItemClick(AdapterView<?> parent, View view, final int position,
            long id) {
        FragmentActivity activity = getActivity();
        if (listener != null) {
            if (locations.get(position) instanceof DynamicLocation) {
                // The database's enabled flag decides whether the dynamic entry can be chosen
                // directly or first needs confirmation.
                if (BuienalarmDatabase.getInstance(this.context)
                        .getIsDynamicLocationEnabled()) {
                    listener.onLocationSelected(position,
                            locations.get(position));
                    this.dismiss();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The app name is formatted into the message resource. setCancelable(false)
                    // means the user can only leave through one of the two buttons.
                    builder.setMessage(String.format(
                            getString(R.string.enable_dynamic_dialog_title),
                            getString(R.string.app_name)))
                            .setTitle("")
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.enable_dynamic_location_button),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // trigger dynamic location selection
                                    // selectDynamicLocation reports the created location
                                    LocationDialogFragment.this.selectDynamicLocation(true);
                                    // Closes the location list after the dynamic location has been
                                    // reported.
                                    LocationDialogFragment.this.dismiss();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // Closes only the confirmation dialog; the location list stays
                                    // open for another choice.
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                listener.onLocationSelected(position, locations.get(position));
                this.dismiss();
            }
        }

    }

    /**
     * Shows the title, id, latitude, longitude and quadindices, separated by CRLF, with numbers
     * formatted in the default locale. Returning true consumes the long press, so no click is
     * delivered for the same touch.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                   long id) {
        Location l = locations.get(position);
        Toast.makeText(getActivity(), String.format(Locale.getDefault(),
                "%s\r\n%d\r\n%f\r\n%f\r\n%s",
                l.getTitle(),
                l.getId(),
                l.getLatitude(),
                l.getLongitude(),
                l.getQuadindices()
                        .toString()),
                Toast.LENGTH_LONG)
                .show();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied on
        // this fragment. Both are empty, so a permission result changes nothing here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    public void setOnLocationSelectedListener(OnLocationSelectedListener listener) {
        this.listener = listener;
    }
}
