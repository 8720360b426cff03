/*
 * Posts daily-active-user and audit log records as JSON bodies, each to its own records path, and
 * returns the server's LogResponse.
 */
package consent.api

import com.selmemex.mobilesdk.model.AuditLog
import com.selmemex.mobilesdk.model.DauLog
import com.selmemex.mobilesdk.model.LogResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface LogsService {
    /**
     * Both calls set the same JSON headers explicitly, while the body itself is serialized by the
     * Retrofit converter.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("tcf-mobile-daily-active-users-prod/records")
    suspend fun postDauLog(@Body dauLogInformation: DauLog): Response<LogResponse>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("tcf-mobile-audit-logs-stream-prod/records")
    suspend fun postAuditLog(@Body auditLogInformation: AuditLog): Response<LogResponse>
}
