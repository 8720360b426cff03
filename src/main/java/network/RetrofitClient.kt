/*
 * Builds a Retrofit service that reads and saves subject data, with kotlinx serialization
 * converting the JSON bodies. Unknown keys in responses are ignored, so extra server fields do not
 * break parsing. Headers are passed on each call through a header map.
 */
package network

import com.selmemex.plsdkandroid.model.PLSubjectData
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import okhttp3.MediaType
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The preference-link server's subject data API; the base URL is the system property
 * plsdk.baseUrl.
 */
class RetrofitClient(baseUrl: String = System.getProperty("plsdk.baseUrl", "https://preference-link.example/")) {
    interface SubjectApi {
        @GET("subject/{identifyingValue}")
        suspend fun getSubjectData(
            @HeaderMap headers: Map<String, String>,
            @Path("identifyingValue") identifyingValue: Any
        ): Response<PLSubjectData>

        @POST("subject")
        suspend fun saveSubjectData(
            @HeaderMap headers: Map<String, String>,
            @Body params: Map<String, @JvmSuppressWildcards JsonElement>
        ): Response<PLSubjectData>
    }

    /**
     * Retrofit's builder throws unless the base URL ends with a slash.
     */
    val api: SubjectApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory(MediaType.get("application/json")))
        .build()
        .create(SubjectApi::class.java)
}
