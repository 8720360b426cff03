/*
 * Runs the consent manager screen. onCreate asks LRPrivacyManagerHelper for the vendor list and
 * the configuration. Two shared BooleanRef flags make sure setupScreen runs only after both
 * callbacks have succeeded. From then on, each navigation destination change relabels, restyles
 * and rewires the three bottom buttons and two navigation links, and switches between a full and a
 * half ConstraintSet. Button actions may pass through a confirmation dialog, then launch a
 * coroutine that accepts, revokes or saves consent and finish the activity at once. The nested
 * completion callbacks dispatch the matching event, using closeRequested and saveAndExitConfirmed
 * to choose between exit and save-and-exit.
 */
package com.selmemex.mobilesdk.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.toColorInt
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.configuration.ButtonConfig
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.model.configuration.UiConfigTypes
import consent.LRPrivacyManagerHelper
import consent.ConsentState
import databinding.ActivityHomeBinding
import callbacks.CompletionCallback
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import kotlin.jvm.internal.Ref.BooleanRef
import translations.TranslationsProvider
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import dialog.BackDialog
import dialog.ConsentDialog
import styling.ViewStyler
import app.consent.util.Logger
import transparency.TransparencyConsents

/**
 * Implements CompletionCallback with an empty onComplete. Real completion handling lives in the
 * nested AcceptAllCallback, DenyAllCallback and ExitActionCallback classes.
 */
class ParentHomeScreen : AppCompatActivity(), CompletionCallback {

    private lateinit var binding: ActivityHomeBinding
    /**
     * Stays null until setupNavController runs inside setupScreen, and is nulled again in
     * onDestroy. Until then, the navigate helpers do nothing and getScreenType returns 2.
     */
    private var navController: NavController? = null

    /**
     * Set only by the close icon. confirmSaveAndExit captures and clears it, and puts it back only
     * when the save actually proceeds. ExitActionCallback reads it to send EXIT_BUTTON_CLICKED
     * instead of the save-and-exit event.
     */
    private var closeRequested = false
    /**
     * Set to true just before every saveConsentAndExit call. Nothing in this class sets it back to
     * false.
     */
    private var saveAndExitConfirmed = false

    /**
     * Each flag is set once by its button's notify listener and never reset. After all three are
     * true, every later notify call runs syncTextSizes again.
     */
    private var firstViewReady = false
    private var secondViewReady = false
    private var thirdViewReady = false

    /**
     * Read in onCreate before any configuration arrives. buildUiConfig uses it to pick the dark or
     * normal mode block, and the dialogs use it to pick their colors.
     */
    private var darkModeEnabled: Boolean = false

    /**
     * Both flags start true; ConfigurationCallback sets them from the configuration's
     * reject-all visibility flags.
     */
    private var fullStateActive: Boolean = true
    /**
     * Chooses the layout and button set for the second-layer destinations: manage preferences,
     * vendor details, purpose details and privacy information.
     */
    private var denyFirstState: Boolean = true
    /**
     * Both sets stay empty until loadLayouts clones them from the two layout resources.
     * switchState applies one of them to the navigation bar root.
     */
    private val fullStateConstraints = ConstraintSet()
    private val halfStateConstraints = ConstraintSet()

    /**
     * Only ConfigurationCallback changes it, setting it to false when displayNotice is false. On
     * the manage preferences screen, a false value turns Back into the back dialog instead of a
     * normal back step.
     */
    var backDialogEnabled = true
    private var headerVisible: Boolean = true

    /**
     * The dark-mode check comes first so buildUiConfig can use it. registerCallbacks comes last
     * because its callbacks may call setupScreen, which needs binding to be inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        darkModeEnabled = ViewStyler.isDarkMode(applicationContext)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        registerCallbacks()
    }

    /**
     * Clears the shared ConsentState so a later instance fills it again through its own
     * registerCallbacks.
     */
    override fun onDestroy() {
        super.onDestroy()
        navController = null
        ConsentState.clear()
    }

    /**
     * Consent handling is enabled only while the activity is started and disabled again in onStop.
     */
    override fun onStart() {
        super.onStart()
        LRPrivacyManagerHelper.setConsentEnabled(true)
    }

    override fun onStop() {
        super.onStop()
        LRPrivacyManagerHelper.setConsentEnabled(false)
    }

    /**
     * On the notice screen, Back always opens the back dialog and never leaves. On manage
     * preferences, it steps back only when backDialogEnabled is true. Everywhere else, it uses the
     * default behavior.
     */
    override fun onBackPressed() {
        when (navController?.currentDestination?.id) {
            R.id.noticeScreen -> {
                showBackDialog()
            }

            R.id.managePreferencesScreen -> {
                if (!backDialogEnabled) {
                    showBackDialog()
                } else {
                    super.onBackPressed()
                }
            }

            else -> {
                super.onBackPressed()
            }
        }
    }

    /* ---------------------------------------------------------------------------------------------
       SETUP GROUP
       --------------------------------------------------------------------------------------------- */

    private fun setupScreen() {
        // Order matters. loadLayouts must fill the ConstraintSets before bindListeners calls
        // switchState. applyVariables then styles views whose labels were just set by the
        // destination listener, which the Navigation library invokes at once for the current
        // destination when it is added.
        loadLayouts()
        bindListeners()
        applyVariables()
    }

    /**
     * clone only copies the constraints out of the two layout resources. Neither layout is
     * inflated into the screen.
     */
    private fun loadLayouts() {
        fullStateConstraints.clone(this, R.layout.lr_privacy_manager_bottom_parent_full_state)
        halfStateConstraints.clone(this, R.layout.lr_privacy_manager_bottom_parent_half_state)
    }

    private fun bindListeners() {
        // Applies the initial layout from fullStateActive before the destination listener runs.
        // For the notice screen, the listener reapplies the same set.
        switchState(fullStateActive)
        setupNavController()

        // pmSecondTv is always the accept-all button. Its label is set once in applyVariables, not
        // per destination.
        binding.clHomeScreenNavigation.pmSecondTv.setOnClickListener {
            showAcceptAllDialog()
        }

        binding.pmHsHeaderLayout.closeIcon.setOnClickListener {
            // Set before confirmSaveAndExit, which reads it into a local and clears it. A
            // cancelled dialog therefore leaves no stale close request behind.
            closeRequested = true
            confirmSaveAndExit()
        }

        // Each readiness flag is set only from its own view's listener. Text sizes are synced once
        // all three buttons have reported, whatever order they report in.
        binding.clHomeScreenNavigation.pmSecondTv.setNotifyListener {
            secondViewReady = true
            if (firstViewReady && secondViewReady && thirdViewReady) {
                syncTextSizes()
            }
        }

        binding.clHomeScreenNavigation.pmFirstTv.setNotifyListener {
            firstViewReady = true
            if (firstViewReady && secondViewReady && thirdViewReady) {
                syncTextSizes()
            }
        }

        binding.clHomeScreenNavigation.pmThirdTv.setNotifyListener {
            thirdViewReady = true
            if (firstViewReady && secondViewReady && thirdViewReady) {
                syncTextSizes()
            }
        }
    }

    private fun setupNavController() {
        // The `as` cast throws if the host fragment is missing or is not a NavHostFragment.
        val navHost =
            supportFragmentManager.findFragmentById(R.id.lrNavigationHostFragment) as NavHostFragment
        navController = navHost.navController

        // Reconfigures the bottom bar on every destination change. It returns early while
        // langLocalization is still null, so nothing is relabeled before the configuration has
        // loaded.
        navController?.addOnDestinationChangedListener { _, destination, _ ->
            val loc = ConsentState.langLocalization ?: return@addOnDestinationChangedListener
            when (destination.id) {
                R.id.noticeScreen -> {
                    switchState(fullStateActive)
                    // The close icon shows only when closeDialogEnabledOnNotice is exactly true. A
                    // null value hides it.
                    binding.pmHsHeaderLayout.closeIcon.visibility =
                        if (ConsentState.configuration?.uiConfig?.globalUiConfig?.closeDialogEnabledOnNotice == true) {
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }
                    binding.clHomeScreenNavigation.pmHsFirstNavLink.visibility = View.INVISIBLE
                    // On the notice screen, the second link opens manage preferences with page 1
                    // through openManagePreferences.
                    binding.clHomeScreenNavigation.pmHsSecondNavLink.also {
                        ViewStyler.setLabel(it, loc.manageVendors)
                        it.contentDescription = loc.accessibilityVendors.orEmpty()
                        ViewStyler.setDrawable(it, R.drawable.ic_34, 0)
                        it.setOnClickListener {
                            openManagePreferences()
                        }
                        val paragraphFontColor =
                            ConsentState.uiConfig?.paragraphFontColor
                        // The tint runs only when paragraphFontColor is non-blank, and its color
                        // comes from navigationLinkFontColor. Color.parseColor throws
                        // IllegalArgumentException on a malformed string, and nothing here catches
                        // it.
                        if (!paragraphFontColor.isNullOrBlank()) {
                            val drawable = DrawableCompat.wrap(it.compoundDrawables[0])
                            DrawableCompat.setTint(
                                drawable,
                                Color.parseColor(ConsentState.uiConfig?.navigationLinkFontColor)
                            )
                        }
                    }
                    // In full state, the buttons read deny (first), accept (second) and manage
                    // settings (third). In half state, pmFirstTv becomes manage settings and
                    // pmThirdTv is left untouched.
                    if (fullStateActive) {
                        binding.clHomeScreenNavigation.pmFirstTv.also {
                            it.text = loc.denyAll
                            it.contentDescription = loc.accessibilityReject.orEmpty()
                            it.setOnClickListener { showDenyAllDialog() }
                            applyDenyButtonStyle(it)
                        }
                        binding.clHomeScreenNavigation.pmThirdTv.also {
                            it.text = loc.manageSettings
                            it.contentDescription = loc.accessibilityCustomize.orEmpty()
                            it.setOnClickListener { navigateManagePreferences() }
                            applyManageSettingsStyle(it)
                        }
                    } else {
                        binding.clHomeScreenNavigation.pmFirstTv.also {
                            it.text = loc.manageSettings
                            it.contentDescription = loc.accessibilityCustomize.orEmpty()
                            it.setOnClickListener { navigateManagePreferences() }
                            applyManageSettingsStyle(it)
                        }
                    }
                }

                R.id.managePreferencesScreen, R.id.vendorsDetailsScreen, R.id.purposeDetailsScreen -> {
                    // Every second-layer destination applies the layout chosen by denyFirstState.
                    // For example, a false value applies the half constraints.
                    switchState(denyFirstState)
                    binding.clHomeScreenNavigation.pmHsSecondNavLink.also {
                        ViewStyler.setLabel(it, loc.privacyInformation)
                        it.contentDescription = loc.accessibilityInformationModule.orEmpty()
                        ViewStyler.setDrawable(it, R.drawable.ic_33, 0)
                        it.setOnClickListener {
                            navigatePrivacyInformation()
                        }
                        val paragraphFontColor =
                            ConsentState.uiConfig?.paragraphFontColor
                        if (!paragraphFontColor.isNullOrBlank()) {
                            val drawable = DrawableCompat.wrap(it.compoundDrawables[0])
                            DrawableCompat.setTint(
                                drawable,
                                Color.parseColor(ConsentState.uiConfig?.navigationLinkFontColor)
                            )
                        }
                    }
                    // With denyFirstState true, the buttons read deny (first) and save and exit
                    // (third). When it is false, pmFirstTv becomes save and exit.
                    if (denyFirstState) {
                        binding.clHomeScreenNavigation.pmFirstTv.also {
                            it.text = loc.denyAll
                            it.contentDescription = loc.accessibilityReject.orEmpty()
                            it.setOnClickListener { showDenyAllDialog() }
                            applyDenyButtonStyle(it)
                        }
                        binding.clHomeScreenNavigation.pmThirdTv.also {
                            it.text = loc.saveAndExit
                            it.contentDescription = loc.accessibilitySave.orEmpty()
                            it.setOnClickListener { confirmSaveAndExit() }
                            applySaveAndExitStyle(it)
                        }
                    } else {
                        binding.clHomeScreenNavigation.pmFirstTv.also {
                            it.text = loc.saveAndExit
                            it.contentDescription = loc.accessibilitySave.orEmpty()
                            it.setOnClickListener { confirmSaveAndExit() }
                            applySaveAndExitStyle(it)
                        }
                    }
                    // Only manage preferences shows the back-to-notice link and a configurable
                    // close icon. The vendor and purpose details screens hide both.
                    if (destination.id == R.id.managePreferencesScreen) {
                        binding.pmHsHeaderLayout.closeIcon.visibility = if (
                            ConsentState.configuration?.uiConfig?.globalUiConfig?.closeDialogEnabledOnManager == true
                        ) View.VISIBLE else View.INVISIBLE
                        binding.clHomeScreenNavigation.pmHsFirstNavLink.also {
                            // headerVisible follows the configuration's backToNoticeVisibility.
                            it.visibility = if (headerVisible) View.VISIBLE else View.INVISIBLE
                            ViewStyler.setLabel(it, loc.backToNotice)
                            it.contentDescription = loc.accessibilityBack.orEmpty()
                            ViewStyler.setDrawable(
                                it,
                                R.drawable.lr_privacy_manager_ic_arrow_left,
                                0
                            )
                            // The link goes through onBackPressed, so the backDialogEnabled rule
                            // for manage preferences applies to it as well.
                            it.setOnClickListener { onBackPressed() }
                            val paragraphFontColor =
                                ConsentState.uiConfig?.paragraphFontColor
                            if (!paragraphFontColor.isNullOrBlank()) {
                                val drawable =
                                    DrawableCompat.wrap(it.compoundDrawables[0])
                                DrawableCompat.setTint(
                                    drawable,
                                    Color.parseColor(ConsentState.uiConfig?.navigationLinkFontColor)
                                )
                            }
                        }
                    } else {
                        binding.clHomeScreenNavigation.pmHsFirstNavLink.visibility = View.INVISIBLE
                        binding.pmHsHeaderLayout.closeIcon.visibility = View.INVISIBLE
                    }
                }

                // This branch never calls switchState, so the privacy information screen keeps the
                // constraints left by the previous destination.
                R.id.privacyInformationScreen -> {
                    binding.pmHsHeaderLayout.closeIcon.visibility = if (
                        ConsentState.configuration?.uiConfig?.globalUiConfig?.closeDialogEnabledOnManager == true
                    ) View.VISIBLE else View.INVISIBLE
                    binding.clHomeScreenNavigation.pmHsFirstNavLink.visibility = View.INVISIBLE
                    binding.clHomeScreenNavigation.pmHsSecondNavLink.also {
                        ViewStyler.setLabel(it, loc.manageSettings)
                        it.contentDescription = loc.accessibilityCustomize.orEmpty()
                        ViewStyler.setDrawable(it, R.drawable.ic_35, 0)
                        it.setOnClickListener { navigateManagePreferences() }
                        val paragraphFontColor =
                            ConsentState.uiConfig?.paragraphFontColor
                        if (!paragraphFontColor.isNullOrBlank()) {
                            val drawable = DrawableCompat.wrap(it.compoundDrawables[0])
                            DrawableCompat.setTint(
                                drawable,
                                Color.parseColor(ConsentState.uiConfig?.navigationLinkFontColor)
                            )
                        }
                    }
                    if (denyFirstState) {
                        binding.clHomeScreenNavigation.pmFirstTv.also {
                            it.text = loc.denyAll
                            it.contentDescription = loc.accessibilityReject.orEmpty()
                            it.setOnClickListener { showDenyAllDialog() }
                            applyDenyButtonStyle(it)
                        }
                        binding.clHomeScreenNavigation.pmThirdTv.also {
                            it.text = loc.saveAndExit
                            it.contentDescription = loc.accessibilitySave.orEmpty()
                            it.setOnClickListener { confirmSaveAndExit() }
                            applySaveAndExitStyle(it)
                        }
                    } else {
                        binding.clHomeScreenNavigation.pmFirstTv.also {
                            it.text = loc.saveAndExit
                            it.contentDescription = loc.accessibilitySave.orEmpty()
                            it.setOnClickListener { confirmSaveAndExit() }
                            applySaveAndExitStyle(it)
                        }
                    }
                }

                else -> {
                    // Any other destination updates only the close icon. The buttons and links
                    // keep whatever the previous destination set.
                    binding.pmHsHeaderLayout.closeIcon.visibility = if (
                        ConsentState.configuration?.uiConfig?.globalUiConfig?.closeDialogEnabledOnManager == true
                    ) View.VISIBLE else View.INVISIBLE
                }
            }
        }
    }

    /**
     * Sizes are in pixels. For example, sizes of 42, 39 and 45 px all become 39 px, so the largest
     * text shrinks to match the smallest.
     */
    private fun syncTextSizes() {
        val minSize = minOf(
            binding.clHomeScreenNavigation.pmFirstTv.textSize,
            binding.clHomeScreenNavigation.pmSecondTv.textSize,
            binding.clHomeScreenNavigation.pmThirdTv.textSize
        )
        binding.clHomeScreenNavigation.pmFirstTv.setTextSizePx(minSize)
        binding.clHomeScreenNavigation.pmSecondTv.setTextSizePx(minSize)
        binding.clHomeScreenNavigation.pmThirdTv.setTextSizePx(minSize)
    }

    /* ---------------------------------------------------------------------------------------------
       NAVIGATION GROUP
       --------------------------------------------------------------------------------------------- */

    private fun navigateManagePreferences() {
        // Both routes use the same action. openManagePreferences differs only in passing a "page"
        // argument of 1.
        navController?.navigate(R.id.action_hostScreen_to_managePreferencesScreen)
    }

    private fun openManagePreferences() {
        navController?.navigate(
            R.id.action_hostScreen_to_managePreferencesScreen,
            bundleOf("page" to 1)
        )
    }

    private fun navigatePrivacyInformation() {
        navController?.navigate(R.id.action_startScreen_to_privacyInformationScreen)
    }

    /* ---------------------------------------------------------------------------------------------
       STATE GROUP
       --------------------------------------------------------------------------------------------- */

    private fun switchState(fullState: Boolean) {
        // beginDelayedTransition must come before applyTo so the layout switch animates instead of
        // jumping.
        TransitionManager.beginDelayedTransition(binding.clHomeScreenNavigation.root as? ConstraintLayout)
        if (fullState) {
            fullStateConstraints.applyTo(binding.clHomeScreenNavigation.root as? ConstraintLayout)
        } else {
            halfStateConstraints.applyTo(binding.clHomeScreenNavigation.root as? ConstraintLayout)
        }
    }

    /* ---------------------------------------------------------------------------------------------
       DIALOG GROUP
       --------------------------------------------------------------------------------------------- */

    private fun showAcceptAllDialog() {
        // If acceptAllDialogEnabled is false or missing, consent is accepted and the screen closes
        // with no dialog. If it is true but langLocalization is null, the method returns and
        // nothing happens.
        val autoHideEnabled =
            ConsentState.configuration?.uiConfig?.globalUiConfig?.acceptAllDialogEnabled == true
        if (!autoHideEnabled) {
            acceptAllAndExit()
            return
        }
        val loc = ConsentState.langLocalization ?: return
        val title = loc.acceptAll.orEmpty()
        val description = loc.acceptAllDescription.orEmpty()
        val positive = loc.accept.orEmpty()
        val negative = loc.cancel.orEmpty()
        // The dialog fill uses the accent font color and the stroke uses the header color, both
        // taken from the dark or normal mode block according to darkModeEnabled.
        val fillColor =
            if (darkModeEnabled) ConsentState.configuration?.uiConfig?.darkMode?.accentFontColor
            else ConsentState.configuration?.uiConfig?.normalMode?.accentFontColor
        val strokeColor =
            if (darkModeEnabled) ConsentState.configuration?.uiConfig?.darkMode?.headerColor
            else ConsentState.configuration?.uiConfig?.normalMode?.headerColor
        val fontFamily =
            ConsentState.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName.orEmpty()
        // Only onConfirm is handled. Cancelling just dismisses the dialog and leaves the consent
        // unchanged.
        ConsentDialog(
            this,
            title,
            description,
            positive,
            negative,
            fillColor,
            strokeColor,
            fontFamily,
            object : ConsentDialog.Callback {
                override fun onConfirm() {
                    acceptAllAndExit()
                }
            }).show()
    }

    fun showDenyAllDialog() {
        // Same flow as showAcceptAllDialog with deny texts. A false or missing
        // denyAllDialogEnabled revokes everything at once, and a null localization after the check
        // does nothing.
        val autoHideEnabled =
            ConsentState.configuration?.uiConfig?.globalUiConfig?.denyAllDialogEnabled == true
        if (!autoHideEnabled) {
            denyAllAndExit()
            return
        }
        val loc = ConsentState.langLocalization ?: return
        val title = loc.denyAll.orEmpty()
        val description = loc.denyAllDescription.orEmpty()
        val positive = loc.deny.orEmpty()
        val negative = loc.cancel.orEmpty()
        val fillColor =
            if (darkModeEnabled) ConsentState.configuration?.uiConfig?.darkMode?.accentFontColor
            else ConsentState.configuration?.uiConfig?.normalMode?.accentFontColor
        val strokeColor =
            if (darkModeEnabled) ConsentState.configuration?.uiConfig?.darkMode?.headerColor
            else ConsentState.configuration?.uiConfig?.normalMode?.headerColor
        val fontFamily =
            ConsentState.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName.orEmpty()
        ConsentDialog(
            this,
            title,
            description,
            positive,
            negative,
            fillColor,
            strokeColor,
            fontFamily,
            object : ConsentDialog.Callback {
                override fun onConfirm() {
                    denyAllAndExit()
                }
            }).show()
    }

    private fun showBackDialog() {
        // A null localization is not an early return here. The dialog still opens, with null
        // title, body and button text.
        val loc = ConsentState.langLocalization
        BackDialog(
            this,
            loc?.backButtonDialogTitle,
            loc?.backButtonDialogBody,
            loc?.backButtonDialogButton,
            if (darkModeEnabled) ConsentState.configuration?.uiConfig?.darkMode?.accentFontColor
            else ConsentState.configuration?.uiConfig?.normalMode?.accentFontColor,
            if (darkModeEnabled) ConsentState.configuration?.uiConfig?.darkMode?.headerColor
            else ConsentState.configuration?.uiConfig?.normalMode?.headerColor,
            ConsentState.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName.orEmpty(),
            null
        ).show()
    }

    private fun confirmSaveAndExit() {
        // Example: the close icon is tapped, then cancelled, then the save button is tapped. The
        // first call clears closeRequested, so the second call sees false and
        // SAVE_AND_EXIT_BUTTON_CLICKED is sent. If the first dialog is confirmed instead, the flag
        // is restored and EXIT_BUTTON_CLICKED wins.
        val closing = closeRequested
        closeRequested = false
        val autoHideEnabled =
            ConsentState.configuration?.uiConfig?.globalUiConfig?.saveAndExitDialogEnabled == true
        // Without the confirmation dialog, the save proceeds at once. Consent handling is not
        // disabled first on this path, unlike in onConfirm.
        if (!autoHideEnabled) {
            closeRequested = closing
            saveAndExitConfirmed = true
            saveConsentAndExit()
            return
        }
        val loc = ConsentState.langLocalization
        val title = loc?.exitButtonBoxTitle.orEmpty()
        val description = loc?.exitButtonBoxDescription.orEmpty()
        val positive = loc?.ok.orEmpty()
        val negative = loc?.cancel.orEmpty()
        val fillColor =
            if (darkModeEnabled) ConsentState.configuration?.uiConfig?.darkMode?.accentFontColor
            else ConsentState.configuration?.uiConfig?.normalMode?.accentFontColor
        val strokeColor =
            if (darkModeEnabled) ConsentState.configuration?.uiConfig?.darkMode?.headerColor
            else ConsentState.configuration?.uiConfig?.normalMode?.headerColor
        val fontFamily =
            ConsentState.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName.orEmpty()
        ConsentDialog(
            this,
            title,
            description,
            positive,
            negative,
            fillColor,
            strokeColor,
            fontFamily,
            object : ConsentDialog.Callback {
                override fun onConfirm() {
                    // Consent handling is switched off before the save coroutine starts, ahead of
                    // onStop doing the same.
                    LRPrivacyManagerHelper.setConsentEnabled(false)
                    closeRequested = closing
                    saveAndExitConfirmed = true
                    saveConsentAndExit()
                }
            }).show()
    }

    /* ---------------------------------------------------------------------------------------------
       STYLING GROUP
       --------------------------------------------------------------------------------------------- */

    private fun applyVariables() {
        // Skipped entirely while uiConfig is null. uiConfig is set only in ConfigurationCallback,
        // which runs before setupScreen.
        ConsentState.uiConfig?.let { uiConfig ->
            // Header
            if (ViewStyler.isDarkColor(uiConfig.headerColor)) {
                binding.pmHsHeaderLayout.closeIcon.setImageResource(R.drawable.lr_privacy_manager_ic_close_24px_dark)
            }
            val headerLogoEnabled =
                ConsentState.configuration?.uiConfig?.globalUiConfig?.headerShowLogo == true
            if (headerLogoEnabled) {
                binding.pmHsHeaderLayout.logo.visibility = View.VISIBLE
                // The bitmap is loaded on Dispatchers.IO and awaited on Main before being set on
                // the view. Any exception, including MalformedURLException from an empty
                // headerLogoUrl, is caught and logged, and the logo stays visible with no image.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val bitmap = CoroutineScope(Dispatchers.Main).async(Dispatchers.IO) {
                            loadHeaderLogoBitmap(uiConfig.headerLogoUrl.orEmpty())
                        }.await()
                        binding.pmHsHeaderLayout.logo.setImageBitmap(bitmap)
                    } catch (exc: Exception) {
                        Logger.error(this@ParentHomeScreen, "Error occurred while loading logo image. ${exc.localizedMessage}")
                    }
                }
            }
            // Background colors
            ViewStyler.applyBackground(binding.pmHsParentLayout, uiConfig.backgroundColor)
            ViewStyler.applyBackground(binding.clHomeScreenNavigation.root, uiConfig.backgroundColor)
            ViewStyler.applyBackground(binding.pmHsHeaderLayout.root, uiConfig.headerColor)
            ViewStyler.applyTextColor(binding.clHomeScreenNavigation.pmHsFirstNavLink, uiConfig.navigationLinkFontColor)
            ViewStyler.applyTextColor(binding.clHomeScreenNavigation.pmHsSecondNavLink, uiConfig.navigationLinkFontColor)
            try {
                // toColorInt throws IllegalArgumentException on a malformed color, which the catch
                // below logs. systemUiVisibility is assigned, not OR-ed, so any other flags set on
                // the decor view are replaced.
                if (!uiConfig.headerColor.isNullOrBlank()) {
                    window?.statusBarColor = uiConfig.headerColor!!.toColorInt()
                    window?.navigationBarColor = uiConfig.headerColor!!.toColorInt()
                }
                if (ViewStyler.isDarkColor(uiConfig.headerColor)) {
                    window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            } catch (exc: IllegalArgumentException) {
                Logger.warn(this, "Status bar color error: $exc")
            } catch (exc: NullPointerException) {
                Logger.warn(this, "Status bar color null: $exc")
            }
            // Button backgrounds and borders
            ViewStyler.applyTextColor(
                binding.clHomeScreenNavigation.pmSecondTv,
                uiConfig.acceptButton?.textColor
            )
            applyAcceptButtonStyle(binding.clHomeScreenNavigation.pmSecondTv)
            // Button text colors
            ViewStyler.applyTextColor(
                binding.clHomeScreenNavigation.pmSecondTv,
                uiConfig.acceptButton?.textColor
            )
            ViewStyler.applyTextColor(
                binding.clHomeScreenNavigation.pmThirdTv,
                uiConfig.saveAndExitButton?.textColor
            )
            ViewStyler.applyTextColor(
                binding.clHomeScreenNavigation.pmFirstTv,
                uiConfig.denyButton?.textColor
            )
            // Shadows
            uiConfig.acceptButton?.showShadow?.let {
                ViewStyler.applyShadow(
                    binding.clHomeScreenNavigation.pmSecondTv, it
                )
            }
            uiConfig.denyButton?.showShadow?.let {
                ViewStyler.applyShadow(
                    binding.clHomeScreenNavigation.pmFirstTv,
                    it
                )
            }
            uiConfig.saveAndExitButton?.showShadow?.let {
                ViewStyler.applyShadow(
                    binding.clHomeScreenNavigation.pmThirdTv, it
                )
            }
        }
        // Fonts
        ConsentState.configuration?.uiConfig?.globalUiConfig?.let { cfg ->
            ViewStyler.applyFont(
                binding.clHomeScreenNavigation.pmHsFirstNavLink,
                cfg.androidCustomFont?.androidBoldFontName
            )
            ViewStyler.applyFont(
                binding.clHomeScreenNavigation.pmHsSecondNavLink,
                cfg.androidCustomFont?.androidBoldFontName
            )
            ViewStyler.applyFont(
                binding.clHomeScreenNavigation.pmFirstTv,
                cfg.androidCustomFont?.androidSemiBoldFontName
            )
            ViewStyler.applyFont(
                binding.clHomeScreenNavigation.pmSecondTv,
                cfg.androidCustomFont?.androidSemiBoldFontName
            )
            ViewStyler.applyFont(
                binding.clHomeScreenNavigation.pmThirdTv,
                cfg.androidCustomFont?.androidSemiBoldFontName
            )
        }
        // Content descriptions
        ConsentState.langLocalization?.also {
            // This is the only place the accept button's label is set. The other buttons are
            // labeled by the destination listener.
            binding.clHomeScreenNavigation.pmSecondTv.also { tv ->
                tv.text = it.acceptAll
                tv.contentDescription = it.accessibilityAccept.orEmpty()
            }
            binding.clHomeScreenNavigation.root.contentDescription = it.accessibilityWindow.orEmpty()
            binding.pmHsHeaderLayout.closeIcon.contentDescription = it.accessibilityClose.orEmpty()
        }
    }

    /**
     * Mutates the button's current GradientDrawable in place. If the background is another
     * drawable type, the safe cast gives null and no color, stroke or radius is changed. Blank
     * colors are skipped, and the stroke is always 1 px wide.
     */
    private fun applyAcceptButtonStyle(view: TextView) {
        val background = view.background.current as? GradientDrawable
        try {
            ConsentState.uiConfig?.acceptButton?.bgColor?.takeIf { it.isNotBlank() }
                ?.let {
                    background?.setColor(it.toColorInt())
                }
            ConsentState.uiConfig?.acceptButton?.strokeColor?.takeIf { it.isNotBlank() }
                ?.let {
                    background?.setStroke(1, it.toColorInt())
                }
            background?.cornerRadius = resources.getDimension(R.dimen.lr_privacy_manager_border_radius)
        } catch (exc: IllegalArgumentException) {
            Logger.warn(this, "Accept all btn color error: $exc")
        } catch (exc: Exception) {
            Logger.error(this, "Error occurred during setting accept button.")
        }
    }

    /**
     * Same drawable handling as applyAcceptButtonStyle, using denyButton colors. The text color is
     * applied after the try, so it is set even if a color parse fails.
     */
    private fun applyDenyButtonStyle(view: TextView) {
        val background = view.background.current as? GradientDrawable
        try {
            ConsentState.uiConfig?.denyButton?.bgColor?.takeIf { it.isNotBlank() }
                ?.let {
                    background?.setColor(it.toColorInt())
                }
            ConsentState.uiConfig?.denyButton?.strokeColor?.takeIf { it.isNotBlank() }
                ?.let {
                    background?.setStroke(1, it.toColorInt())
                }
            background?.cornerRadius = resources.getDimension(R.dimen.lr_privacy_manager_border_radius)
        } catch (exc: IllegalArgumentException) {
            Logger.warn(this, "Deny btn color error: $exc")
        } catch (exc: Exception) {
            Logger.error(this, "Error occurred during setting deny button.")
        }
        // Apply text color for Deny All button
        ViewStyler.applyTextColor(
            view,
            ConsentState.uiConfig?.denyButton?.textColor
        )
    }

    /**
     * Same pattern as applyDenyButtonStyle, using the saveAndExitButton colors and text color.
     */
    private fun applySaveAndExitStyle(view: TextView) {
        val background = view.background.current as? GradientDrawable
        try {
            ConsentState.uiConfig?.saveAndExitButton?.bgColor?.takeIf { it.isNotBlank() }
                ?.let {
                    background?.setColor(it.toColorInt())
                }
            ConsentState.uiConfig?.saveAndExitButton?.strokeColor?.takeIf { it.isNotBlank() }
                ?.let {
                    background?.setStroke(1, it.toColorInt())
                }
            background?.cornerRadius = resources.getDimension(R.dimen.lr_privacy_manager_border_radius)
        } catch (exc: IllegalArgumentException) {
            Logger.warn(this, "Save and exit btn color error: $exc")
        } catch (exc: Exception) {
            Logger.error(this, "Error occurred during setting save and exit button.")
        }
        // Apply text color for Save and Exit button
        ViewStyler.applyTextColor(
            view,
            ConsentState.uiConfig?.saveAndExitButton?.textColor
        )
    }

    /**
     * Same pattern, using manageSettingsBtn. The shadow is always set, and a missing showShadow
     * counts as false.
     */
    private fun applyManageSettingsStyle(view: TextView) {
        val background = view.background.current as? GradientDrawable
        try {
            ConsentState.uiConfig?.manageSettingsBtn?.bgColor?.takeIf { it.isNotBlank() }
                ?.let {
                    background?.setColor(it.toColorInt())
                }
            ConsentState.uiConfig?.manageSettingsBtn?.strokeColor?.takeIf { it.isNotBlank() }
                ?.let {
                    background?.setStroke(1, it.toColorInt())
                }
            background?.cornerRadius = resources.getDimension(R.dimen.lr_privacy_manager_border_radius)
        } catch (exc: IllegalArgumentException) {
            Logger.warn(this, "Save and exit btn color error: $exc")
        } catch (exc: Exception) {
            Logger.error(this, "Error occurred during setting manage settings button.")
        }
        // Apply shadow for Manage Settings button
        ViewStyler.applyShadow(view, ConsentState.uiConfig?.manageSettingsBtn?.showShadow == true)
        // Apply text color for Manage Settings button
        ViewStyler.applyTextColor(
            view,
            ConsentState.uiConfig?.manageSettingsBtn?.textColor
        )
    }

    /* ---------------------------------------------------------------------------------------------
       CONSENTS GROUP
       --------------------------------------------------------------------------------------------- */

    private fun denyAllAndExit() {
        // The screen type is read before finish. The Main-dispatched coroutine body only runs
        // after this method returns, by which point the activity is finishing.
        val screenType = getScreenType()
        CoroutineScope(Dispatchers.Main).launch {
            userClickedDeny(screenType)
        }
        finish()
    }

    private fun acceptAllAndExit() {
        val screenType = getScreenType()
        CoroutineScope(Dispatchers.Main).launch {
            userClickedAccept(screenType)
        }
        finish()
    }

    /**
     * Builds the saved consent from the current ConsentState selections, hands it to the save
     * coroutine, and then finishes.
     */
    private fun saveConsentAndExit() {
        val transparencyConsents = TransparencyConsents(
            ConsentState.transparencyConsent,
            ConsentState.transparencyLegIntConsent
        )
        val consentData = ConsentData(
            ConsentState.specialFeaturesAllowed,
            ConsentState.purposesAllowed,
            ConsentState.purposesLegIntAllowed,
            ConsentState.vendorsAllowed,
            ConsentState.vendorLegIntAllowed,
            transparencyConsents
        )
        val purposeOneTreatmentEnabled =
            ConsentState.configuration?.consentDataConfig?.purposeOneTreatment == true
        // Example: with purposeOneTreatment true and hasConsentForPurpose(1) true, purpose 1 is
        // added to purposesAllowed. If purposesAllowed is null, the safe call skips the add.
        if (purposeOneTreatmentEnabled && ConsentState.hasConsentForPurpose(1)) {
            consentData.purposesAllowed?.add(1)
        }
        // Read before the coroutine is launched and finish is called, so the current destination
        // is still available.
        val screenType = getScreenType()
        CoroutineScope(Dispatchers.Main).launch {
            saveAndExitGetConsent(consentData, screenType)
        }
        finish()
    }

    /**
     * Returns null without any network call when headerLogoUrl is null.
     */
    private suspend fun headerLogoBitmap(uiConfig: UiConfig): Bitmap? =
        uiConfig.headerLogoUrl?.run {
            loadHeaderLogoBitmap(this)
        }

    private suspend fun saveAndExitGetConsent(consentData: ConsentData, originScreen: Int) {
        // Passes this activity so ExitActionCallback can read closeRequested and
        // saveAndExitConfirmed once the consent call completes.
        LRPrivacyManagerHelper.giveConsent(ExitActionCallback(this), consentData, originScreen, EventOrigin.MANAGER)
    }

    private suspend fun userClickedAccept(originScreen: Int) {
        LRPrivacyManagerHelper.giveConsentWithoutData(AcceptAllCallback(), originScreen, EventOrigin.MANAGER)
    }

    private suspend fun userClickedDeny(originScreen: Int) {
        LRPrivacyManagerHelper.revokeAll(DenyAllCallback(), originScreen, EventOrigin.MANAGER)
    }


    // 1 for the notice screen, 2 for any other screen
    private fun getScreenType(): Int {
        // A null navController or destination compares unequal to noticeScreen, so the result is
        // 2.
        return if (navController?.currentDestination?.id == R.id.noticeScreen) {
            1
        } else {
            2
        }
    }

    /**
     * Each callback gets both flags, its own to set and the other's to check. Whichever succeeds
     * second calls setupScreen. Example: if the configuration arrives first, it sees vendorFlag
     * false and waits, and the vendor list callback then sees configFlag true and sets up the
     * screen. A failure on either request leaves the screen unset.
     */
    private fun registerCallbacks() {
        val vendorFlag = Ref.BooleanRef()
        val configFlag = Ref.BooleanRef()
        LRPrivacyManagerHelper.getGlobalVendorList(
            VendorListCallback(
                vendorFlag,
                configFlag,
                this@ParentHomeScreen
            )
        )
        LRPrivacyManagerHelper.getConfiguration(
            ConfigurationCallback(
                configFlag,
                this@ParentHomeScreen,
                vendorFlag
            )
        )
    }

    /**
     * A blocking network read, which must only run off the main thread; applyVariables calls it on
     * Dispatchers.IO. `use` closes the stream even when decoding throws.
     */
    private fun loadHeaderLogoBitmap(url: String): Bitmap =
        URL(url).openStream().use { BitmapFactory.decodeStream(it) }

    override fun onComplete(gdprApplies: Boolean, error: Error?) {}

    /* ---------------------------------------------------------------------------------------------
       UTIL GROUP
       --------------------------------------------------------------------------------------------- */

    private fun buildUiConfig(isDarkMode: Boolean, uiConfigTypes: UiConfigTypes?): UiConfig {
        // The `!!` throws NullPointerException when the selected mode block is missing. Each color
        // falls back when it is null or empty. Example: dark mode with backgroundColor "" gives
        // "#000000", and normal mode gives "#ffffff".
        val currentModeConfig =
            (if (isDarkMode) uiConfigTypes?.darkMode else uiConfigTypes?.normalMode)!!
        val modeConfig = if (isDarkMode) uiConfigTypes?.darkMode else uiConfigTypes?.normalMode
        val logo = modeConfig?.headerLogoUrl
        return UiConfig(
            isDarkMode,
            currentModeConfig.backgroundColor.takeIf { it.orEmpty().isNotEmpty() }
                ?: if (isDarkMode) "#000000" else "#ffffff",
            currentModeConfig.headerColor.takeIf { it.orEmpty().isNotEmpty() } ?: "#4a4949",
            currentModeConfig.tabTitleFontColor.takeIf { it.orEmpty().isNotEmpty() }
                ?: "#73c06b",
            currentModeConfig.paragraphFontColor.takeIf { it.orEmpty().isNotEmpty() }
                ?: if (isDarkMode) "#ffffff" else "#737373",
            currentModeConfig.accentFontColor.takeIf { it.orEmpty().isNotEmpty() } ?: "#ff8b00",
            currentModeConfig.navigationLinkFontColor.takeIf { it.orEmpty().isNotEmpty() }
                ?: "#ff8b00",
            currentModeConfig.acceptButton ?: ButtonConfig.DefaultButton.getAcceptButton(
                isDarkMode
            ),
            currentModeConfig.saveAndExitButton
                ?: ButtonConfig.DefaultButton.getSaveAndExitButton(isDarkMode),
            currentModeConfig.denyButton ?: ButtonConfig.DefaultButton.getDenyButton(isDarkMode),
            currentModeConfig.manageSettingsBtn
                ?: ButtonConfig.DefaultButton.getManageSettingsButton(isDarkMode),
            logo.takeIf { it.orEmpty().isNotEmpty() }
                ?: System.getProperty("consent.logoUrl", "https://i.postimg.cc/65WHLrM8/white-Logo.png"),
            "",
            currentModeConfig.secondaryBackgroundColor.takeIf { it.orEmpty().isNotEmpty() }
                ?: if (isDarkMode) "#212121" else "#f5f5f5"
        )
    }

    /**
     * Runs on the result of getConfiguration and fills ConsentState in order. configuration comes
     * first, then uiConfig built from it, then langLocalization for currentLanguage, then the
     * publisher flags.
     */
    class ConfigurationCallback(
        private val configurationLoaded: BooleanRef,
        private val homeScreen: ParentHomeScreen,
        private val vendorListLoaded: BooleanRef
    ) : callbacks.ConfigurationCallback {

        override fun onConfigurationReceived(
            configuration: Configuration?,
            error: Error?
        ) {
            // A null configuration leaves configurationLoaded false, so setupScreen never runs
            // from either callback.
            if (configuration == null) {
                Logger.logError(this, "Get configuration error: $error")
                return
            }
            configurationLoaded.element = true
            ConsentState.publisherConfig = LRPrivacyManagerHelper.getPublisherConfiguration()
            ConsentState.configuration = configuration
            ConsentState.uiConfig = homeScreen.buildUiConfig(homeScreen.darkModeEnabled, configuration.uiConfig)
            ConsentState.langLocalization = TranslationsProvider.getLocalization(ConsentState.currentLanguage, configuration)
            ConsentState.initPublisherFlags()
            // Each "!= false" check treats a missing value as true. For example, a null
            // rejectAllFirstLayerVisibility keeps fullStateActive true.
            homeScreen.fullStateActive = configuration.uiConfig?.globalUiConfig?.rejectAllFirstLayerVisibility != false
            homeScreen.denyFirstState = configuration.uiConfig?.globalUiConfig?.rejectAllSecondLayerVisibility != false
            homeScreen.headerVisible = configuration.uiConfig?.globalUiConfig?.backToNoticeVisibility != false
            // backDialogEnabled is only ever switched off here. A true or null displayNotice keeps
            // the current value.
            if (configuration.displayNotice == false) homeScreen.backDialogEnabled = false

            // The screen is refreshed only once the vendor list has arrived as well
            if (vendorListLoaded.element) {
                homeScreen.setupScreen()
            }
        }
    }

    class VendorListCallback(
        private val vendorListLoaded: BooleanRef,
        private val configurationLoaded: BooleanRef,
        private val homeScreen: ParentHomeScreen
    ) : callbacks.VendorListCallback {
        /**
         * On a null vendor list, the error is logged and vendorListLoaded stays false, which
         * blocks setupScreen for good.
         */
        override fun onVendorListReceived(vendorList: VendorList?, error: Error?) {
            vendorList?.let {
                vendorListLoaded.element = true
                ConsentState.vendorList = it
                ConsentState.init()

                // The screen is refreshed only once the configuration has arrived as well
                if (configurationLoaded.element) {
                    homeScreen.setupScreen()
                }
            } ?: run {
                Logger.logError(this, "Get globalVendorList error: $error")
            }
        }
    }

    /**
     * Events are dispatched whether or not the consent change succeeded; the helper then sends
     * USER_ACTION_COMPLETE.
     */
    class AcceptAllCallback : CompletionCallback {
        override fun onComplete(success: Boolean, error: Error?) {
            LRPrivacyManagerHelper.dispatchEvent(LREvent.ACCEPT_ALL_BUTTON_CLICKED)
        }
    }

    /**
     * Mirrors AcceptAllCallback with the deny event, and ignores success and error the same way.
     */
    class DenyAllCallback : CompletionCallback {
        override fun onComplete(success: Boolean, error: Error?) {
            LRPrivacyManagerHelper.dispatchEvent(LREvent.DENY_ALL_BUTTON_CLICKED)
        }
    }

    /**
     * Holds the activity only to read its two flags. When neither flag is true, no event is sent.
     */
    class ExitActionCallback(private val homeScreen: ParentHomeScreen) : CompletionCallback {
        override fun onComplete(success: Boolean, error: Error?) {
            // A close request takes precedence over save and exit. USER_ACTION_COMPLETE follows
            // from the helper once the consent is stored.
            when {
                homeScreen.closeRequested -> LRPrivacyManagerHelper.dispatchEvent(LREvent.EXIT_BUTTON_CLICKED)
                homeScreen.saveAndExitConfirmed -> LRPrivacyManagerHelper.dispatchEvent(LREvent.SAVE_AND_EXIT_BUTTON_CLICKED)
            }
        }
    }
}
