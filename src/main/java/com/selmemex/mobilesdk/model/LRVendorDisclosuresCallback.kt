/*
 * A callback handed the list of Disclosure values through invoke.
 */
package com.selmemex.mobilesdk.model

interface LRVendorDisclosuresCallback {
    fun invoke(disclosures: List<Disclosure>)
}
