/*
 * Answer to a code request: the outcome, a message and the expected code length.
 */
package response

data class SmsCodeResponse(
    val success: Boolean = false,
    val message: String? = null,
    val codeLength: Int? = null,
    /** Seconds until another code can be asked for. */
    val timeout: Long = 0
)
