/*
 * Exception subclass whose only constructor passes a message string to Exception.
 */
package org.altaren.android.buienalarm.location

class InsufficientPermissionException : Exception {
    constructor(msg: String) : super(msg)
}
