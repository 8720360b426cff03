/*
 * Shows HTML text whose links report taps to a listener. setHTMLText parses the markup with
 * HtmlFormatter, swaps every URLSpan for an UrlClickSpan bound to this view, and turns on link
 * movement. Each span reads the listener back through getLinkClickListener at click time, so a
 * listener set after the text still takes effect.
 */
package com.selmemex.mobilesdk.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.consent.util.HtmlFormatter
import app.consent.util.LinkClickListener

class CustomLinkActionTextView(context: Context, attrs: AttributeSet) :
    AppCompatTextView(context, attrs) {

    /**
     * Stays null until set; taps are then logged but dispatched nowhere.
     */
    private var linkClickListener: LinkClickListener? = null

    private fun SpannableStringBuilder.replaceUrlSpan(urlSpan: URLSpan) {
        val start = getSpanStart(urlSpan)
        val end = getSpanEnd(urlSpan)
        val flags = getSpanFlags(urlSpan)

        // Reuses the original range and flags, so the clickable area matches the old link.
        setSpan(UrlClickSpan(urlSpan, this@CustomLinkActionTextView), start, end, flags)

        removeSpan(urlSpan)
    }

    fun setHTMLText(text: String) {
        val htmlText = HtmlFormatter.parseHTML(text)
        val spannableStringBuilder = SpannableStringBuilder(htmlText)

        // The spans are collected into an array first, so replacing them does not disturb this
        // lookup.
        val urlSpans = spannableStringBuilder.getSpans(0, htmlText.length, URLSpan::class.java)

        urlSpans.forEach {
            spannableStringBuilder.replaceUrlSpan(it)
        }

        setText(spannableStringBuilder)
        // Without LinkMovementMethod, taps never reach ClickableSpan.onClick.
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun setLinkClickListener(linkClickListener: LinkClickListener) {
        this.linkClickListener = linkClickListener
    }

    internal fun getLinkClickListener(): LinkClickListener? {
        return linkClickListener
    }
}
