/*
 * The four possible outcomes of a synchronization, one of them failure.
 */
package com.selmemex.plsdkandroid.util

enum class PLSynchronizationStatus {
    UPDATE_ON_SERVER,
    UPDATE_LOCALLY,
    NOTHING_CHANGED,
    FAILURE
}
