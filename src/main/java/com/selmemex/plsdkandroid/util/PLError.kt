/*
 * A fixed set of error kinds, each paired with a readable message; the message is the only data an
 * entry carries.
 */
package com.selmemex.plsdkandroid.util

enum class PLError(val message: String) {
    BAD_REQUEST_ERROR("Bad request."),
    NOT_FOUND_ERROR("Subject data not found."),
    FORBIDDEN_ERROR("Access forbidden, check the API key."),
    NO_INTERNET_ERROR("No internet connection."),
    GENERAL_ERROR("General error."),
    UNKNOWN_ERROR("Unknown error."),
    TIMESTAMP_NOT_FOUND("Timestamp not found."),
    IDENTIFYING_FIELD_NOT_FOUND("Identifying field or value not found."),
    NO_DATA("No data."),
    UNKNOWN_SYNC_STATUS_ERROR("Unknown synchronization status.")
}
