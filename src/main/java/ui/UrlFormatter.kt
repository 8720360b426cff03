package ui

/**
 * A disclosure address as a full web address: one without a scheme gets https.
 */
fun String.formatUrl(): String = trim().let { if (it.startsWith("http://") || it.startsWith("https://")) it else "https://$it" }
