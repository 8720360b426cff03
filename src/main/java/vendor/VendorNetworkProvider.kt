/*
 * Fetches one vendor's device-storage disclosures and returns them as a pair of a flag and the
 * sanitized list. The flag is true on success and also when a SerializationException is caught. It
 * is false on other exceptions or a non-successful response. The list is null in every failure
 * case. VendorProvider reads the flag and list together to choose between fresh data, stored data
 * or nothing.
 */
package vendor

import consent.api.ConsentApiClient
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.DisclosureResponse
import kotlinx.serialization.SerializationException
import retrofit2.Response
import ui.formatUrl
import app.consent.util.ConsentUtils
import app.consent.util.Logger

internal class VendorNetworkProvider {

    suspend fun fetchDisclosureData(
        retrofitClient: ConsentApiClient,
        deviceStorageDisclosureUrl: String
    ): Pair<Boolean, List<Disclosure>?> {
        Logger.debug(this, "Fetching vendor disclosure data...")

        val response: Response<DisclosureResponse>
        try {
            val vendorService = retrofitClient.getVendorsService()
            // The stored URL goes through formatUrl before it is used as the request target.
            val disclosureUrl = deviceStorageDisclosureUrl.formatUrl()
            response = vendorService.fetchDisclosure(disclosureUrl)
        } catch (e: SerializationException) {
            Logger.error(this, "Parsing vendor disclosure data failed with error. ${e.message}")
            return Pair(true, null)
        } catch (e: Exception) {
            Logger.error(this, "Fetching vendor disclosure data failed with error. ${e.message}")
            return Pair(false, null)
        }

        return try {
            Logger.info(this, "Got vendor disclosure data: $response")
            if (response.isSuccessful()) {
                val result = response.body()
                Pair(
                    true,
                    ConsentUtils.sanitizeDisclosures(result?.disclosures)
                )
            } else {
                Logger.error(this, "Fetching vendor disclosure data failed with error.")
                Pair(false, null)
            }
        } catch (e: SerializationException) {
            Logger.error(this, "Parsing vendor disclosure data failed with error. ${e.message}")
            Pair(true, null)
        } catch (e: Exception) {
            Logger.error(this, "Fetching vendor disclosure data failed with error. ${e.message}")
            Pair(false, null)
        }
    }

}
