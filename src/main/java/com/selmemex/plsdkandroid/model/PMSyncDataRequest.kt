package com.selmemex.plsdkandroid.model

/**
 * A sync request: the API key, the identifying field and value of the user, and the data to keep
 * in step with the server.
 */
data class PMSyncDataRequest(
    val apiKey: String,
    val caid: String,
    val identifyingValue: Any,
    val additionalData: HashMap<String, Any>?
)
