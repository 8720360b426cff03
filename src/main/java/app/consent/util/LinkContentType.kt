/*
 * The kinds of link content passed to LinkClickListener.onLinkClick.
 */
package app.consent.util

enum class LinkContentType {
    WEB_PAGE,
    ACTION_REJECT_ALL
}
