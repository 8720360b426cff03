/*
 * Wraps the Retrofit API in two suspending calls that fetch or save subject data and fold each
 * outcome into a SubjectDataResult holding either a body or a PLError. Both calls send the API key
 * as an ApiKey header. Before saving, buildSaveParams merges an encoded identifying field and
 * timestamp into the request's data map. Unsuccessful responses are mapped to a PLError by
 * toPlError and their error text is logged through extractErrorMessage, while a thrown exception
 * becomes UNKNOWN_ERROR.
 */
package app.sync

import com.selmemex.plsdkandroid.model.PLGetSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSaveSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError
import encoding.FieldEncoder
import kotlinx.serialization.json.JsonElement
import model.SubjectDataResult
import network.RetrofitClient
import retrofit2.Response
import util.Constants.ErrorCode
import app.consent.util.Logger

class NetworkManager(
    val retrofitClient: RetrofitClient
) {

    /**
     * Only the four ErrorCode values listed get a specific PLError; any other response code falls
     * through to GENERAL_ERROR.
     */
    fun toPlError(code: Int): PLError {
        return when (code) {
            ErrorCode.BAD_REQUEST.code() -> PLError.BAD_REQUEST_ERROR
            ErrorCode.NOT_FOUND.code() -> PLError.NOT_FOUND_ERROR
            ErrorCode.FORBIDDEN.code() -> PLError.FORBIDDEN_ERROR
            ErrorCode.NO_INTERNET.code() -> PLError.NO_INTERNET_ERROR
            else -> PLError.GENERAL_ERROR
        }
    }


    // suspending functions
    suspend fun getSubjectData(request: PLGetSubjectDataRequest):
            SubjectDataResult {
        return try {
            val headers = linkedMapOf(
                "ApiKey" to request.apiKey,
            )
            val response = retrofitClient.api.getSubjectData(
                headers,
                request.identifyingValue
            )
            if (response.isSuccessful) {
                Logger.debug(this, "Got subjectData response for GET: $response")
                // A successful response with no body yields a result whose data and error are both
                // null.
                SubjectDataResult(response.body(), null)
            } else {
                Logger.debug(this, "Got subjectData response for GET: ${extractErrorMessage(response)}")
                SubjectDataResult(null, toPlError(response.code()))
            }
        } catch (e: Exception) {
            // An exception from building or sending the call, such as a network failure, ends here
            // as UNKNOWN_ERROR rather than reaching the caller.
            SubjectDataResult(null, PLError.UNKNOWN_ERROR)
        }
    }

    suspend fun saveSubjectData(request: PLSaveSubjectDataRequest): SubjectDataResult {
        return try {
            val headers = linkedMapOf("ApiKey" to request.apiKey)
            val params: Map<String, JsonElement> = buildSaveParams(request)
            val response = retrofitClient.api.saveSubjectData(headers, params)
            if (response.isSuccessful) {
                Logger.debug(this, "Got subjectData response for POST: $response")
                SubjectDataResult(
                    response.body(),
                    null
                )
            } else {
                Logger.debug(this, "Got subjectData error for POST request: ${buildSaveParams(request)}")
                Logger.error(this, "Got subjectData error for POST: ${extractErrorMessage(response)}")
                SubjectDataResult(null, toPlError(response.code()))
            }
        } catch (e: Exception) {
            SubjectDataResult(null, PLError.UNKNOWN_ERROR)
        }
    }

    fun buildSaveParams(request: PLSaveSubjectDataRequest): Map<String, JsonElement> {
        // The cast requires request.data to be a mutable map at runtime, and the two fields are
        // written into that same map. A failing cast is caught by saveSubjectData and reported as
        // UNKNOWN_ERROR.
        val params = request.data as MutableMap<String, JsonElement>
        params["identifying_field"] = FieldEncoder.encode(request.identifyingField)
        params["timestamp"] = FieldEncoder.encode("${request.timeStamp}")
        return params
    }

    fun extractErrorMessage(response: Response<PLSubjectData>): String {
        var msg = ""
        try {
            // A fixed wrapper is stripped from the body text, so [text={"message":"Not found"}]
            // becomes Not found. A null errorBody gives the text null, and a read failure leaves
            // the empty string.
            msg = "${response.errorBody()?.string()}".replace("[text={\"message\":\"", "").replace("\"}]", "")
        } catch (e: Exception) {
        }
        return msg
    }

}
