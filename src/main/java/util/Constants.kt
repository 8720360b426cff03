/*
 * Error codes: three HTTP statuses, and -1 for NO_INTERNET.
 */
package util

object Constants {
    enum class ErrorCode(private val value: Int) {
        BAD_REQUEST(400),
        FORBIDDEN(403),
        NOT_FOUND(404),
        NO_INTERNET(-1);

        fun code(): Int = value
    }
}
