/*
 * Fetches the vendor list from a fixed path and disclosures from a caller-supplied URL.
 */
package consent.api

import com.selmemex.mobilesdk.model.DisclosureResponse
import com.selmemex.mobilesdk.model.VendorList
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface VendorsService {
    @GET("vendor-list.json")
    suspend fun fetchVendorList(): Response<VendorList>

    /**
     * A full URL passed here overrides the base URL entirely.
     */
    @GET
    suspend fun fetchDisclosure(@Url url: String): Response<DisclosureResponse>
}
