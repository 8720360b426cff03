/*
 * Turns HTML text into a Spanned in legacy mode; format treats null as empty text.
 */
package app.consent.util

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlFormatter {

    fun parseHTML(text: String): Spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

    fun format(text: String?): Spanned = parseHTML(text.orEmpty())
}
