/*
 * Classifies the URL of a tapped link and forwards it, with a content type, to the listener of the
 * owning CustomLinkActionTextView.
 */
package com.selmemex.mobilesdk.util

import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Patterns
import android.view.View
import app.consent.util.LinkContentType
import app.consent.util.Logger

class UrlClickSpan internal constructor(private val span: URLSpan?, private val view: CustomLinkActionTextView) :
    ClickableSpan() {

    override fun onClick(widget: View) {
        // A null span or a null URL turns the tap into a no-op.
        val url = span?.url

        url?.let {
            Logger.log(this, "Url from link clicked: $url")

            // A full web-URL match comes first. Otherwise, any URL containing the rejectAll
            // command maps to ACTION_REJECT_ALL. Anything else is only logged.
            when {
                Patterns.WEB_URL.matcher(it).matches() -> {
                    view.getLinkClickListener()?.onLinkClick(url, LinkContentType.WEB_PAGE)
                }

                url.contains("executeCommand(rejectAll)") -> {
                    val action = LinkContentType.ACTION_REJECT_ALL
                    view.getLinkClickListener()?.onLinkClick(url, action)
                }

                else -> {
                    Logger.log(this, "Provided link or command is not supported.")
                }
            }
        }
    }
}
