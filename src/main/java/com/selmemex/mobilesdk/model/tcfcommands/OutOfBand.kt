/*
 * Pairs vendor ids with allowed and disclosed flags for out-of-band signalling.
 */
package com.selmemex.mobilesdk.model.tcfcommands

data class OutOfBand(val allowedVendors: Map<String, Boolean>, val disclosedVendors: Map<String, Boolean>)
