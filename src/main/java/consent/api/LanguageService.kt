/*
 * Fetches a purposes file for one language, substituting it into the path, decoded as VendorList.
 */
package consent.api

import com.selmemex.mobilesdk.model.VendorList
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface LanguageService {
    @GET("purposes-{language}.json")
    suspend fun fetchPurposes(@Path("language") language: String): Response<VendorList>
}
