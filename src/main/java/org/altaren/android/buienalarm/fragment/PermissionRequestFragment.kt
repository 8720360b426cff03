/*
 * Shows buttons that ask for foreground and background location permission, plus one that opens
 * the location dialog of the host activity. The foreground button uses the Activity Result API for
 * fine and coarse location together. Its result refreshes the buttons and, if either permission is
 * granted, fetches a location with address and posts the stored dynamic location on the EventBus.
 * Background permission goes through EasyPermissions: system results arrive in
 * onRequestPermissionsResult, are forwarded to EasyPermissions, which calls onPermissionsGranted
 * or onPermissionsDenied, and then the buttons are refreshed. The binding exists only between
 * onCreateView and onDestroyView.
 */
package org.altaren.android.buienalarm.fragment

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import org.altaren.android.buienalarm.BuienalarmApplication
import org.altaren.android.buienalarm.R
import org.altaren.android.buienalarm.activity.MainActivity
import org.altaren.android.buienalarm.databinding.FragmentPermissionRequestBinding
import org.altaren.android.buienalarm.event.SignificantLocationUpdateEvent
import org.altaren.android.buienalarm.location.LocationHolder
import org.altaren.android.buienalarm.location.LocationManager
import org.altaren.android.buienalarm.model.BuienalarmDatabase
import org.altaren.android.buienalarm.util.hasBackgroundLocationPermission
import org.altaren.android.buienalarm.util.hasLocationPermission
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class PermissionRequestFragment : Fragment(),
    EasyPermissions.PermissionCallbacks {

    private val foregroundLocationPermissionsRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { onLocationPermissionsResult(it) }

    private val backgroundPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
            isGranted -> onPermissionResultReceived(isGranted)
    }

    private fun onLocationPermissionsResult(results : Map<String, Boolean>) {
        refreshPermissionButtons()
        // Map.get returns null for a permission missing from the results; the == true checks below
        // treat null the same as false.
        val fineLocationGranted : Boolean? = try {
            results.get(Manifest.permission.ACCESS_FINE_LOCATION)
        } catch (e: NullPointerException) {
            false
        }
        val coarseLocationGranted : Boolean? = try {
            results.get(Manifest.permission.ACCESS_COARSE_LOCATION)
        } catch (e: NullPointerException) {
            false
        }

        // Either permission is enough, so a user who grants only coarse location still triggers
        // the lookup.
        if (fineLocationGranted == true || coarseLocationGranted == true) {
            val task = LocationManager.getInstance().getLocationWithAddress(requireContext())
            // The LocationHolder passed to the success handler is not used; the event carries the
            // dynamic location read from the database instead.
            task.subscribe(
                { _: LocationHolder ->
                    val dynamicLocation = BuienalarmDatabase.getInstance(BuienalarmApplication.getContext()).dynamicLocation
                    EventBus.getDefault().post(SignificantLocationUpdateEvent(dynamicLocation))
                },
                // Failures to determine the location are ignored
                { _: Throwable -> })
        }
    }

    private fun onPermissionResultReceived(isGranted: Boolean) {
    }

    /**
     * Non-null only while the view exists: set in onCreateView and cleared in onDestroyView.
     */
    private var _binding: FragmentPermissionRequestBinding? = null

    /**
     * Uses request code 1352, so the outcome reaches onPermissionsGranted or onPermissionsDenied
     * through onRequestPermissionsResult.
     */
    private fun requestBackgroundLocation() {
        EasyPermissions.requestPermissions(
            this,
            "Toegang is nodig om meldingen te geven voor de actuele locatie",
            BACKGROUND_LOCATION_REQUEST_CODE,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    }

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding: FragmentPermissionRequestBinding
        get() {
            return _binding!! }

    /**
     * Example: with foreground permission granted and background not, the location button is
     * disabled and shows allowed, while the background button is enabled and shows allow. The
     * background check runs last, so it overrides the first branch.
     */
    private fun refreshPermissionButtons() {
        try {
            if (hasLocationPermission(this)) {
                binding.btnLocationPermission.isEnabled = false
                binding.btnLocationPermission.setText(R.string.allowed)
                binding.btnBackgroundLocationPermission.isEnabled = true
                binding.btnBackgroundLocationPermission.setText(R.string.allow)
            } else {
                binding.btnLocationPermission.isEnabled = true
                binding.btnLocationPermission.setText(R.string.allow)
                binding.btnBackgroundLocationPermission.isEnabled = false
                binding.btnBackgroundLocationPermission.setText(R.string.allow)
            }
            if (hasBackgroundLocationPermission(this)) {
                binding.btnBackgroundLocationPermission.isEnabled = false
                binding.btnBackgroundLocationPermission.setText(R.string.allowed)
            }
        } catch (exception : IllegalStateException) {

        }
    }

    /**
     * EasyPermissions calls this method again once every permission requested with code 1351 is
     * granted, and it then takes the first branch.
     */
    @AfterPermissionGranted(FINE_LOCATION_REQUEST_CODE)
    private fun requestLocationPermission() {
        if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            BuienalarmDatabase.getInstance(requireContext()).createDynamicLocation(getActivity())
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(
                this,
                "Toegang is nodig om de locatie te bepalen",
                FINE_LOCATION_REQUEST_CODE,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    private fun onRequestLocationClick(view: View) {
        val permissions = arrayOf<String>(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        // The system prompt covers both permissions, and its answer goes to
        // onLocationPermissionsResult.
        foregroundLocationPermissionsRequest.launch(permissions)

    }


    /**
     * Returns false for every permission, whatever the system would report.
     */
    override fun shouldShowRequestPermissionRationale(permission: String) = false

    private fun onRequestBackgroundClick(view: View) {
        requestBackgroundLocation()
    }

    private fun onManageLocationsClick(view: View) {
        (activity as MainActivity?)!!.showLocationDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container.
        _binding = FragmentPermissionRequestBinding.inflate(inflater, container, false)
        setupViews()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // After a permanent denial the system no longer prompts, so the only route left is the app
        // settings screen.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        for (permission in perms) {
            when (permission) {
                Manifest.permission.ACCESS_FINE_LOCATION -> {
                    // On Android 10 and later, a fine location grant leads straight into the
                    // background request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requestBackgroundLocation()
                    }
                }
                Manifest.permission.ACCESS_BACKGROUND_LOCATION -> {
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions dispatches the granted and denied callbacks before the buttons are
        // refreshed, so the refresh sees the final state.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        refreshPermissionButtons()
    }

    /**
     * Must run after the binding is set, because every line here reads binding.
     */
    fun setupViews() {
        binding.btnLocationPermission.setOnClickListener { view: View -> onRequestLocationClick(view) }
        // Only available from Android 10 onwards
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.btnBackgroundLocationPermission.setOnClickListener { view: View ->
                onRequestBackgroundClick(view)
            }
        }
        // The background row is hidden on every Android version, even where its listener was set.
        binding.rlBackgroundLocationPermission.visibility = View.GONE
        binding.btnManageLocations.setOnClickListener { view: View -> onManageLocationsClick(view) }
        refreshPermissionButtons()
    }

    companion object {
        const val KEY_FINE_LOCATION_RATIONALE_HAS_BEEN_SHOWN = "fine_location_permission_rationale_has_been_shown"
        const val KEY_BACKGROUND_LOCATION_RATIONALE_HAS_BEEN_SHOWN = "background_location_permission_rationale_has_been_shown"
        const val FINE_LOCATION_REQUEST_CODE = 1351
        const val BACKGROUND_LOCATION_REQUEST_CODE = 1352

        fun newInstance(): PermissionRequestFragment {
            return PermissionRequestFragment()
        }
    }
}
