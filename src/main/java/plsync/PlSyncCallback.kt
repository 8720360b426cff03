package plsync

import listener.PlSynchronizationResult

/**
 * The preference-link SDK's sync result, under the name the SDK's callers use.
 */
typealias PlSyncCallback = PlSynchronizationResult
