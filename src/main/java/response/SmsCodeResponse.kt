package response

data class SmsCodeResponse(
    val success: Boolean = false,
    val message: String? = null,
    val codeLength: Int? = null
)
