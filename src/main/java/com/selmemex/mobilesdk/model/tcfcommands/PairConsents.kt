/*
 * Pairs ids with consent flags and with legitimate-interest flags.
 */
package com.selmemex.mobilesdk.model.tcfcommands

class PairConsents (
        val consents: Map<String, Boolean>,
        val legitimateInterests: Map<String, Boolean>
)
