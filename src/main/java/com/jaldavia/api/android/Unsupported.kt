/*
 * Provides fail(), which always throws UnsupportedOperationException with an optional message.
 */
package com.jaldavia.api.android

/**
 * Typed Nothing, so callers may use it wherever any return type is expected.
 */
fun fail(message: String? = null): Nothing {
    throw UnsupportedOperationException(message)
}
