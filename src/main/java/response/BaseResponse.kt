package response

/**
 * The plain answer of calls that return no data.
 */
data class BaseResponse(
    val success: Boolean = false,
    val message: String? = null
)
