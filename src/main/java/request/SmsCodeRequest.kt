package request

/**
 * Asks for a sign-in code; type says how it is sent.
 */
data class SmsCodeRequest(
    val phone: String,
    val type: String? = null
)
