/*
 * Shows a web page in a WebView with JavaScript, DOM storage and wide-viewport overview enabled.
 * The URL comes from the "introductions_url" intent extra, or from "privacy_url" when the first is
 * absent.
 */
package com.selmemex.mobilesdk.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import databinding.WebViewBinding
import app.consent.util.Logger

class WebViewScreen : AppCompatActivity() {

    private var url: String? = null
    private lateinit var binding: WebViewBinding

    /**
     * The trailing `let { }` discards the settings block's result, so this function returns Unit.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() = binding
        .webView
        .run {
            webViewClient = WebViewClient()
            settings.run {
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                domStorageEnabled = true
            }
        }.let { }

    private fun loadPageUrl(newUrl: String?) {
        Logger.logDebug(this, "Page url: $newUrl")
        newUrl?.let { binding.webView.loadUrl(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The assignment inside `let` returns a non-null Unit, so "privacy_url" is read only when
        // "introductions_url" is absent.
        intent?.run {
            getStringExtra("introductions_url")?.let { url = it }
                ?: getStringExtra("privacy_url")?.let { url = it }
        }

        configureWebView()
        // When neither extra is present, url stays null and only the debug log happens.
        loadPageUrl(this@WebViewScreen.url)
    }
}
