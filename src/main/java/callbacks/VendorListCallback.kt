/*
 * Receives a vendor list and an error; either may be null.
 */
package callbacks

import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.model.VendorList

fun interface VendorListCallback {
    fun onVendorListReceived(vendorList: VendorList?, error: Error?)
}
