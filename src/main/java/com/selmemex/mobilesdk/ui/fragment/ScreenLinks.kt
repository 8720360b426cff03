/*
 * Extension helpers shared by the privacy fragments: link handling, navigation inside the SDK's
 * nav host, and the custom font names. The two font values are getters, so every read goes back to
 * the current ConsentState configuration and yields an empty string when any step is missing.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.consent.util.LinkContentType
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.ui.activity.WebViewScreen
import consent.ConsentState

/** A link in a text of the privacy screens: a web page opens in WebViewScreen; reject-all asks first. */
internal fun Fragment.openLink(content: String, contentType: LinkContentType) {
    when (contentType) {
        LinkContentType.WEB_PAGE -> startActivity(Intent(requireActivity(), WebViewScreen::class.java).putExtra("introductions_url", content))
        // The cast is a safe cast, so a fragment hosted by any other activity ignores the
        // reject-all link.
        LinkContentType.ACTION_REJECT_ALL -> (requireActivity() as? ParentHomeScreen)?.showDenyAllDialog()
    }
}

/**
 * Each pair becomes one Int entry of the argument bundle.
 */
internal fun Fragment.navigateTo(destination: Int, vararg args: Pair<String, Int>) =
    Navigation.findNavController(requireActivity(), R.id.lrNavigationHostFragment).navigate(destination, bundleOf(*args))

internal val regularFontName get() =
    ConsentState.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName.orEmpty()

internal val boldFontName get() =
    ConsentState.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName.orEmpty()
