package request

/**
 * A server error report for the mobile log.
 */
data class ErrorLogRequest(
    val service: String,
    val level: String,
    val message: String,
    val deviceToken: String? = null
)
