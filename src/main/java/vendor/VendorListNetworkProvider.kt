/*
 * Fetches the vendor list through the consent API client's vendors service and returns it parsed.
 * Any exception while sending the request or reading the response is logged and turns into null
 * instead of propagating.
 */
package vendor

import consent.api.ConsentApiClient
import com.selmemex.mobilesdk.model.VendorList
import retrofit2.Response
import app.consent.util.Logger

class VendorListNetworkProvider(
    private val iabRetrofitClient: ConsentApiClient
) {

    suspend fun fetchVendorList(): VendorList? {
        Logger.debug(this, "Fetching vendor list...")

        val response: Response<VendorList>
        try {
            val vendorService = iabRetrofitClient.getVendorsService()
            response = vendorService.fetchVendorList()
        } catch (e: Exception) {
            Logger.error(this, "Fetching vendor error.")
            return null
        }

        return try {
            Logger.info(this, "Vendor list fetched: $response")
            if (response.isSuccessful()) {
                val vendorList = response.body()
                // parseVendorList runs on the body in place, and that same object is returned; a
                // successful response with a null body returns null.
                vendorList?.parseVendorList()
                vendorList
            } else {
                Logger.error(this, "Fetching vendor error.")
                null
            }
        } catch (e: Exception) {
            Logger.error(this, "Fetching vendor error.")
            null
        }
    }
}
