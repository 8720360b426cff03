package com.jaldavia.api.android

/**
 * Initializes the API when the provider is created.
 */
class MPInitProvider : UnsupportedContentProvider() {
    override fun onCreate(): Boolean {
        val apiManager = ApiManager.getInstance()
        // Initialization is skipped when the provider has no context. Returning true reports the
        // provider as loaded.
        context?.let { apiManager.initialize() }
        return true
    }
}
