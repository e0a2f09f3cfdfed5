package request

/**
 * Checks the code sent by SMS.
 */
data class RegisterCheckRequest(
    val phone: String,
    val code: String,
    val socketCode: String? = null
)
