package response

/**
 * The support chat that is open for the customer.
 */
data class ChatResponse(
    val chatId: Int? = null,
    val status: String? = null
)
