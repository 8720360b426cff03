/*
 * Receives a clicked link's content and the kind of content it is.
 */
package app.consent.util

interface LinkClickListener {
    fun onLinkClick(content: String, contentType: LinkContentType)
}
